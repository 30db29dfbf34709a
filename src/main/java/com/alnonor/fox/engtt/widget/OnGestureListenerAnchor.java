/*
 * Passes gestures from an Android GestureDetector to a ReadImageView. Single taps go to
 * disposeEvent unless the view's isAnchorCutProcess flag is set, and every fling goes to
 * disposeFling. Scrolls, long presses and show-press are ignored.
 */
package com.alnonor.fox.engtt.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class OnGestureListenerAnchor implements GestureDetector.OnGestureListener {
    private ReadImageView anchorImageView;

    OnGestureListenerAnchor(ReadImageView anchorImageView) {
        this.anchorImageView = anchorImageView;
    }

    /**
     * GestureDetector.onTouchEvent returns this value for the down event, so returning true lets a
     * caller that passes it on keep receiving the rest of the gesture.
     */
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
        // While isAnchorCutProcess is set, taps are dropped instead of reaching disposeEvent.
        if (!anchorImageView.isAnchorCutProcess) {
            anchorImageView.disposeEvent(event);
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        //点击一次不松手的时候触发
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //滑动的时候触发
        anchorImageView.disposeFling(e1, e2);


        return false;
    }
}
