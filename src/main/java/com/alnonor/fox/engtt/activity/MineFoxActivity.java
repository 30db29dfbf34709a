/*
 * Shows the account screen: it masks and displays the logged-in user's phone number, and sends
 * taps on its rows to the about, share, feedback, login and logout actions. onCreate sets the
 * layout, a full-screen layout flag and status bar tinting, then calls initView, initData and
 * initEvent in that order, because initData writes into the TextView that initView looks up.
 * Logout first goes through a confirmation AlertDialog. Its request code 0 comes back in
 * onDialogButtonClick, which then clears the session and closes the screen.
 */
package com.alnonor.fox.engtt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.SystemBarTintManager;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.Log;

public class MineFoxActivity extends BaseActivity implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener, OnBottomDragListener {
    private static final String TAG = "MineActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, MineFoxActivity.class);
    }

    private TextView mTvMineUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_fox, this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);//通知栏所需颜色

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvMineUsername = findViewById(R.id.tv_mine_username);
    }

    @Override
    public void initData() {
        // When no one is logged in, the text view keeps whatever text the layout gives it.
        if (XiaoxueFoxApplication.getInstance().isLoggedIn()){
            User user = XiaoxueFoxApplication.getInstance().getCurrentUser();
            // Keeps the first three characters and everything from index 7 on, and replaces
            // indexes 3 to 6; e.g. 12345678901 becomes 123****8901. The phone string needs at
            // least seven characters or substring throws.
            String mobile = user.getPhone().substring(0, 3) + "****" + user.getPhone().substring(7);
            mTvMineUsername.setText(mobile);
        }
    }
    private void logout(){
        // The server call does not hold up the logout: its reply or error is only logged, and the
        // local session is cleared and the screen finished at once without waiting for it.
        HttpRequest.logout(Constant.REQUEST_CODE_LOGOUT, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.i(TAG,"logout resultJson:"+resultJson);
            }
        });
        XiaoxueFoxApplication.getInstance().logout();
        context.finish();
    }
    @Override
    public void initEvent() {
        findView(R.id.llMobile).setOnClickListener(this);
        findView(R.id.llSuggest).setOnClickListener(this);
        findView(R.id.llSettingAbout).setOnClickListener(this);
        findView(R.id.llSettingLogout).setOnClickListener(this);
        findView(R.id.llShare).setOnClickListener(this);
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        if (isPositive == false) {
            return;
        }

        // 0 is the request code given to the logout confirmation dialog in onClick, the only
        // dialog this screen opens.
        if (requestCode == 0) {
            logout();
        }
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // A bottom drag in either direction closes the screen.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llSettingAbout:
                toActivity(AboutActivityFox.createIntent(context));
                break;
            case R.id.llSettingLogout:
                // Asking to log out while already logged out shows a toast instead of the dialog.
                if(!XiaoxueFoxApplication.getInstance().isLoggedIn()){
                    showShortToast("您未登录");
                    return;
                }
                new AlertDialog(context, "退出登录", "确定退出登录？", true, 0, MineFoxActivity.this).show();
                break;
            case R.id.llShare:
                CommonUtil.shareInfo(context, Constant.APP_SHARE_WORD + "下载地址："+ Constant.APP_DOWNLOAD_WEBSITE);
                break;
            case R.id.llSuggest:
                // Feedback needs a session, so a logged-out user is sent to the login screen
                // instead.
                if(!XiaoxueFoxApplication.getInstance().isLoggedIn()){
                    showShortToast("请先登录");
                    toActivity(LoginFoxActivity.createIntent(context));
                    return;
                }
                toActivity(SuggestFoxActivity.createIntent(context));
                break;
            // For a logged-in user this tap does nothing; only a logged-out user is sent to login.
            case R.id.llMobile://屏蔽掉手机号点击事件
                if(!XiaoxueFoxApplication.getInstance().isLoggedIn()){
                    toActivity(LoginFoxActivity.createIntent(context));
                    return;
                }
                break;
            default:
                break;
        }
    }

}
