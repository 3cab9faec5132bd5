/*
 * Slides a panel sideways by the menu width over 250 milliseconds, starting as soon as it is
 * constructed, and then moves the panel for real by setting its margins.
 */
package com.alvitia.wonderunse.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

// 슬라이드 패널을 메뉴 폭만큼 옆으로 밀어 메뉴를 연다. 만들자마자 시작하고, 끝난 자리에 패널을 둔다.
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {
    private final View slidingLayout;
    private final int panelWidth;
    private final String side;

    public ExpandAnimation(View layout, int width, String side, int fromXType, float fromXValue, int toXType, float toXValue,
                           int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        slidingLayout = layout;
        panelWidth = width;
        this.side = side;
        setDuration(250);
        setAnimationListener(this);
        slidingLayout.startAnimation(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingLayout.getLayoutParams();
        // A translate animation only moves the drawing, so the margins fix the final position.
        // Side left shifts the panel right by panelWidth and any other side shifts it left, with
        // the right margin mirrored to keep the width.
        params.leftMargin = "left".equals(side) ? panelWidth : -panelWidth;
        params.rightMargin = -params.leftMargin;
        // The animation is cleared before the margins are applied so the panel is not drawn offset
        // twice.
        slidingLayout.clearAnimation();
        slidingLayout.setLayoutParams(params);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
