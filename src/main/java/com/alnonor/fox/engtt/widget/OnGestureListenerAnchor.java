package com.alnonor.fox.engtt.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Forwards taps and flings to the ReadImageView it was created with.
 */
class OnGestureListenerAnchor implements GestureDetector.OnGestureListener {
    private ReadImageView anchorImageView;

    OnGestureListenerAnchor(ReadImageView anchorImageView) {
        this.anchorImageView = anchorImageView;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        //手指按下门页面的时候触发
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Taps are ignored while isAnchorCutProcess is set.
        if (!anchorImageView.isAnchorCutProcess) {
            anchorImageView.disposeEvent(event);
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        //点击一次不松手的时候触发
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float v, float v1) {
        //滑动的时候触发
        anchorImageView.disposeFling(event, event1);


        return false;
    }
}
