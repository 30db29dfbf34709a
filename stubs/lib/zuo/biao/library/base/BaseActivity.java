/*
 * Keeps only what the app calls. onCreate registers a receiver that finishes the activity on the
 * exit broadcast. A horizontal fling that starts in the lowest quarter of the window is passed to
 * the OnBottomDragListener, with true when it moves leftward.
 */
package zuo.biao.library.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import zuo.biao.library.interfaces.OnBottomDragListener;

/**
 * Stand-in for ZBLibrary's BaseActivity (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls.
 */
public abstract class BaseActivity extends Activity {

    private static final String ACTION_EXIT_APP = "ACTION_EXIT_APP";

    protected BaseActivity context;
    protected int enterAnim, exitAnim;
    protected ProgressDialog progressDialog;

    private GestureDetector gestureDetector;

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            finish();
        }
    };

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BaseBroadcastReceiver.register(this, exitReceiver, ACTION_EXIT_APP);
    }

    public void setContentView(int layoutResID, final OnBottomDragListener listener) {
        setContentView(layoutResID);
        if (listener == null) {
            return;
        }
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                int height = getWindow().getDecorView().getHeight();
                if (Math.abs(dx) > Math.abs(dy) && e1.getY() > height * 3f / 4) {
                    listener.onDragBottom(e1.getX() > e2.getX());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    public <V extends View> V findView(int id, View.OnClickListener l) {
        V v = findView(id);
        v.setOnClickListener(l);
        return v;
    }

    public void showShortToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void toActivity(Intent intent) {
        startActivity(intent);
    }

    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    public void showProgressDialog(String title, String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        if (enterAnim != 0 || exitAnim != 0) {
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @Override
    protected void onDestroy() {
        BaseBroadcastReceiver.unregister(this, exitReceiver);
        super.onDestroy();
    }
}
