/*
 * Darkens a pressed ImageView with a translucent overlay and removes it on release or cancel.
 */
package com.alvitia.wonderunse;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

//Buttons change color when pressed
public class ButtonDownTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView iv = (ImageView) view;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            iv.setColorFilter(0xAA111111, PorterDuff.Mode.SRC_OVER);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            iv.setColorFilter(0x00000000, PorterDuff.Mode.SRC_OVER);
        }

        // Returning false leaves the event unconsumed, so click listeners on the view still fire.
        return false;
    }
}
