/*
 * Phone-and-password login screen. The submit button runs login(), which checks both fields and
 * sends them with the device id through HttpRequest.login. The reply is handled in the listener:
 * on success it becomes a User, is stored as the current user with auto-login on, and is followed
 * by opening the main screen and broadcasting ACTION_EXIT_APP. The register and forgot-password
 * links only open their own screens.
 */
package com.alnonor.fox.engtt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.GetFoxDeviceId;
import com.alnonor.fox.engtt.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**登录(手机号密码登录)
 */
public class LoginFoxActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener {
    private static final String TAG = "LoginActivity";

    //启动方法和启动返回<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    public static Intent createIntent(Context context) {
        return new Intent(context, LoginFoxActivity.class);
    }

    //上下文、类的声明、初始化和对象的创建<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    private EditText etUsername;
    private EditText etPwd;
    private Button mBtSubmit;

    //Activity生命周期<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity_fox);

        // initView must run before initEvent, because initEvent attaches the click listener to
        // mBtSubmit, which stays null until initView looks it up in the layout set just above.
        initView();
        initData();
        initEvent();
    }

    //拖拽关闭<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Any bottom drag closes the screen, whichever direction rightToLeft reports.
        finish();
    }

    //UI显示区(操作UI)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void initView() {
        etUsername = findViewById(R.id.et_login_username);
        etPwd = findViewById(R.id.et_login_pwd);
        mBtSubmit = findViewById(R.id.bt_login_submit);
    }

    @Override
    public void initData() {//获取数据，初始化数据区
        //有需要可重写，这里暂无
    }

    @Override
    public void initEvent() {
        mBtSubmit.setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        findViewById(R.id.tv_login_forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_register://注册
                toActivity(RegisterFoxActivity.createIntent(context));
                break;
            case R.id.tv_login_forget_pwd://忘记密码
                toActivity(ForgetPwdFoxActivity.createIntent(context));
                break;
            case R.id.bt_login_submit://登录
                login();
                break;
            default:
                break;
        }
    }

    //功能归类分区方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    private void login() {
        // Each field check returns early on failure, so no request is sent until both the username
        // and the password pass EditTextUtil's checks.
        if (!EditTextUtil.isInputedCorrect(context, etUsername, 3)) {
            return;
        }
        if (!EditTextUtil.isInputedCorrect(context, etPwd, 2)) {
            return;
        }
        // The trimmed username is final so the callback can copy it into the saved user's phone
        // field.
        final String username = etUsername.getText().toString().trim();
        HttpRequest.login(GetFoxDeviceId.getDeviceId(context), username, etPwd.getText().toString().trim()
                , Constant.REQUEST_CODE_LOGIN, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.i(TAG, "login resultJson:" + resultJson);
                // The outcome is judged only by what parses from resultJson; a null result shows
                // the generic retry toast.
                ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);

                if (result == null) {
                    showShortToast("登录失败，请重试");
                } else if (result.getCode() == Constant.API_RESULT_CODE_OK) {
                    // data is first parsed into a JSON object and then mapped onto User; a null
                    // user ends the callback with the same retry toast, so nothing is saved.
                    User user = JSON.parseObject(JSON.parseObject(result.getData()), User.class);
                    if (user == null) {
                        showShortToast("登录失败，请重试");
                        return;
                    }
                    showShortToast("登录成功");
                    // The phone field is overwritten with the username as typed, whatever the
                    // server sent.
                    user.setPhone(username);
                    //加入自动登录
                    user.setAutoLogin(true);
                    // The user is stored before the main screen is requested, so it is already
                    // saved when that screen starts.
                    XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
                    toActivity(MainFoxActivity.createIntent(context));
                    //Activity退出
                    Intent intent = new Intent();
                    // The exit broadcast goes out only after the main screen has been requested,
                    // so receivers registered for ACTION_EXIT_APP close the old screens once the
                    // new one is already on its way.
                    intent.setAction("ACTION_EXIT_APP");
                    sendBroadcast(intent);
                } else if (result.getCode() == Constant.API_RESULT_CODE_FAIL) {
                    showShortToast(result.getMsg());
                } else {
                    // Any code other than the OK and FAIL constants is shown with its number
                    // appended, so a code of 11 reads 登录异常11.
                    showShortToast("登录异常" + result.getCode());
                }
            }
        });
    }
}
