/*
 * Custom ImageView that draws a textbook page bitmap itself and lays clickable anchor boxes over
 * it. computeScale fits the bitmap into the parent area with one uniform factor, and both onDraw
 * and tap hit-testing map anchors through that factor, so the page and its boxes stay aligned.
 * Touches go to a GestureDetector; disposeEvent resolves a tap to the first anchor whose scaled
 * box contains it, and disposeFling turns a mostly horizontal swipe into a page turn.
 */
package com.alnonor.fox.engtt.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.TreeMap;

/**
 * 点读页面：显示课本页图片和它的锚点。
 * 图片按 setParentWidthHeight 给出的区域等比缩放，锚点（图片像素中的方框）随之缩放；
 * 点击锚点回调 OnAnchorClickListener，左右滑动回调 OnPageTurnListener（1 下一页，-1 上一页）。
 */
public class ReadImageView extends ImageView {

    public interface OnPageTurnListener {
        void onPageTurn(int direction);
    }

    public interface OnAnchorClickListener {
        void onAnchorClick(AnchorFox anchor, int sequence, float x, float y, float touchX, float touchY);
    }

    public interface OnDrawAnchorListener {
        void onDrawAnchor(AnchorFox anchor, RectF rect, Canvas canvas);
    }

    /**
     * Corner radius in pixels for both anchor shapes, set from 4 dp in init; it is read on every
     * draw, so a change shows at the next redraw.
     */
    public int drawRoundRectRadius;
    /**
     * While set, taps on anchors are ignored (see OnGestureListenerAnchor).
     */
    boolean isAnchorCutProcess = false;

    private Bitmap bitmap;
    /**
     * Keyed by Integer, so onDraw and disposeEvent visit anchors in ascending key order; where
     * boxes overlap, the lowest key wins the tap.
     */
    private TreeMap<Integer, AnchorFox> anchors = new TreeMap<Integer, AnchorFox>();
    private AnchorFox currentClickAnchor;
    private boolean iShowClickableAnchor;
    private int parentWidth;
    private int parentHeight;
    /**
     * Screen pixels per bitmap pixel; stays 1 until both a bitmap and a positive parent size are
     * known.
     */
    private float scale = 1f;

    private Paint paintAnchor;
    private Paint paintClick;
    private GestureDetector gestureDetector;

    private OnPageTurnListener onPageTurnListener;
    private OnAnchorClickListener onAnchorClickListener;
    private OnDrawAnchorListener onDrawAnchorListener;

    public ReadImageView(Context context) {
        super(context);
        init(context);
    }

    public ReadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        drawRoundRectRadius = dpToPx(4);
        gestureDetector = new GestureDetector(context, new OnGestureListenerAnchor(this));

        paintAnchor = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAnchor.setStyle(Paint.Style.STROKE);
        paintAnchor.setStrokeWidth(2);
        paintAnchor.setColor(Color.BLUE);

        // The clicked-anchor highlight is filled, while paintAnchor draws only the outline.
        paintClick = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintClick.setStyle(Paint.Style.FILL);
        paintClick.setColor(0x55FFC107);
    }

    public void setOnPageTurnListener(OnPageTurnListener onPageTurnListener) {
        this.onPageTurnListener = onPageTurnListener;
    }

    public void setOnAnchorClickListener(OnAnchorClickListener onAnchorClickListener) {
        this.onAnchorClickListener = onAnchorClickListener;
    }

    public void setOnDrawAnchorListener(OnDrawAnchorListener onDrawAnchorListener) {
        this.onDrawAnchorListener = onDrawAnchorListener;
    }

    /**
     * 设置图片可显示的区域，图片按这个区域等比缩放
     */
    public void setParentWidthHeight(int width, int height) {
        this.parentWidth = width;
        this.parentHeight = height;
        computeScale();
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        computeScale();
        invalidate();
    }

    public void setAnchors(TreeMap<Integer, AnchorFox> anchors) {
        this.anchors = anchors == null ? new TreeMap<Integer, AnchorFox>() : anchors;
        invalidate();
    }

    public TreeMap<Integer, AnchorFox> getAnchors() {
        return anchors;
    }

    public void setCurrentClickAnchor(AnchorFox anchor) {
        this.currentClickAnchor = anchor;
        // postInvalidate can be called from any thread, so the highlight can be set or cleared off
        // the UI thread.
        postInvalidate();
    }

    public void cleanCurrentClickAnchor() {
        this.currentClickAnchor = null;
        postInvalidate();
    }

    public void setIShowClickableAnchor(boolean show) {
        this.iShowClickableAnchor = show;
        invalidate();
    }

    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void computeScale() {
        if (bitmap == null || parentWidth <= 0 || parentHeight <= 0) {
            scale = 1f;
            return;
        }
        // The smaller ratio makes the whole page fit: a 1080x1600 parent with a 540x1000 bitmap
        // gives min(2.0, 1.6) = 1.6, so the page is drawn at 864x1600.
        scale = Math.min((float) parentWidth / bitmap.getWidth(), (float) parentHeight / bitmap.getHeight());
    }

    /**
     * 锚点在屏幕（本 View）上的位置
     */
    private RectF getAnchorRect(AnchorFox anchor) {
        // Anchor coordinates are bitmap pixels, so a left edge of 100 at scale 1.6 lands at 160 on
        // screen.
        return new RectF(anchor.left * scale, anchor.top * scale, anchor.right * scale, anchor.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // The page is drawn from the top-left corner rather than centered, which is why
            // getAnchorRect can map anchors by scaling alone.
            canvas.drawBitmap(bitmap, null, new RectF(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale), null);
        }
        for (AnchorFox anchor : anchors.values()) {
            RectF rect = getAnchorRect(anchor);
            // Fill, then outline, then the listener, so the outline and any custom drawing sit
            // above the highlight.
            if (anchor.equals(currentClickAnchor)) {
                canvas.drawRoundRect(rect, drawRoundRectRadius, drawRoundRectRadius, paintClick);
            }
            if (iShowClickableAnchor) {
                canvas.drawRoundRect(rect, drawRoundRectRadius, drawRoundRectRadius, paintAnchor);
            }
            if (onDrawAnchorListener != null) {
                onDrawAnchorListener.onDrawAnchor(anchor, rect, canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 点击：找到点中的锚点并回调
     */
    void disposeEvent(MotionEvent event) {
        for (AnchorFox anchor : anchors.values()) {
            // Only the first anchor that contains the point is reported, and a tap outside every
            // box does nothing.
            if (getAnchorRect(anchor).contains(event.getX(), event.getY())) {
                if (onAnchorClickListener != null) {
                    // Dividing by scale turns view coordinates back into bitmap pixels, so a tap
                    // at x 320 with scale 1.6 reports 200; raw screen coordinates are passed as
                    // well.
                    onAnchorClickListener.onAnchorClick(anchor, anchor.sequence, event.getX() / scale, event.getY() / scale,
                            event.getRawX(), event.getRawY());
                }
                return;
            }
        }
    }

    /**
     * 滑动翻页：从右向左为下一页，从左向右为上一页
     */
    void disposeFling(MotionEvent e1, MotionEvent e2) {
        if (e1 == null || e2 == null || onPageTurnListener == null) {
            return;
        }
        float dx = e2.getX() - e1.getX();
        // A swipe counts only if it moves at least 30 dp sideways and more sideways than
        // vertically; at density 3 that is 90 px, so dx -120 with dy 40 turns to the next page,
        // while dx 60 is ignored.
        if (Math.abs(dx) < dpToPx(30) || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
            return;
        }
        onPageTurnListener.onPageTurn(dx < 0 ? 1 : -1);
    }
}
