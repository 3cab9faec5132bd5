package com.alvitia.wonderunse.anim;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

// 열린 슬라이드 패널을 제자리로 돌려 메뉴를 닫는다: 패널은 바로 제자리에 두고, 열린 자리에서 미끄러져 오게 그린다.
public class CloseAnimation extends TranslateAnimation {

    public CloseAnimation(View layout, int width, int fromXType, float fromXValue, int toXType, float toXValue,
                          int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        layout.setLayoutParams(params);
        setDuration(250);
        layout.startAnimation(this);
    }
}
