/*
 * Lets a user create an account from a phone number, an SMS code and a password. onCreate looks up
 * the views and then makes this activity the click, focus and text listener for them, so all input
 * arrives through onClick, onFocusChange and afterTextChanged. afterTextChanged restyles the
 * delete icons and the submit button from the three fields. onClick either requests a code and
 * starts the countdown, or runs register(), which checks the fields and the protocol box before
 * posting. On an OK response it opens the login or main screen and then sends an exit broadcast.
 */
package com.alnonor.fox.engtt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.CountFoxDownTime;
import com.alnonor.fox.engtt.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**注册(手机号验证码注册)
 */
public class RegisterFoxActivity extends BaseActivity implements OnBottomDragListener
        , View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    /**
     * Log tag used by both response callbacks to record the raw JSON.
     */
    private static final String TAG = "RegisterActivity";

    //启动方法和启动返回<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    public static Intent createIntent(Context context) {
        return new Intent(context, RegisterFoxActivity.class);
    }

    //上下文、类的声明、初始化和对象的创建<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    private LinearLayout mLlUsername;
    private LinearLayout mLlAuthCode;
    private LinearLayout mLlPwd;
    private EditText etUsername;
    private EditText etPwd;
    private EditText etAuthCode;
    private TextView tvRegisterSmsCall;//验证码
    private ImageView mIvUsernameDel;
    private ImageView mIvPwdDel;
    private Button mBtSubmit;
    /**
     * Built in initView over the code TextView with 60000L and 1000L, and started in onClick each
     * time a code is requested and the username check passes.
     */
    private CountFoxDownTime mTime;//计时器
    /**
     * Read only in register(), after the three field checks; if it is unchecked, a toast naming
     * both documents stops the request.
     */
    private CheckBox mCbProtocol;//隐私协议

    //Activity生命周期<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_register_2_fox);

        // initEvent must follow initView, because it registers listeners on views that initView
        // assigns; in the other order it would throw a NullPointerException.
        initView();
        initData();
        initEvent();
    }

    //拖拽关闭<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    //UI显示区(操作UI)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void initView() {
        mCbProtocol = findViewById(R.id.cb_protocol);

        mLlUsername = findViewById(R.id.ll_register_phone);
        mLlAuthCode = findViewById(R.id.ll_register_sms_code);
        mLlPwd = findViewById(R.id.ll_register_two_pwd);

        tvRegisterSmsCall = findViewById(R.id.tv_register_sms_call);//验证码

        mIvUsernameDel = findViewById(R.id.iv_register_username_del);
        mIvPwdDel = findViewById(R.id.iv_register_pwd_del);

        etUsername = findViewById(R.id.et_register_username);
        etPwd = findViewById(R.id.et_register_pwd_input);
        etAuthCode = findViewById(R.id.et_register_auth_code);

        mBtSubmit = findViewById(R.id.bt_register_submit);

        // One instance per activity, so every code request starts this same object.
        mTime = new CountFoxDownTime(tvRegisterSmsCall, 60000L, 1000L);
    }

    @Override
    public void initEvent() {
        // Only views given a listener here reach onClick; the protocol checkbox has none, so its
        // state matters only at submit.
        tvRegisterSmsCall.setOnClickListener(this);

        etUsername.setOnClickListener(this);
        mIvUsernameDel.setOnClickListener(this);
        mBtSubmit.setOnClickListener(this);

        etPwd.setOnClickListener(this);
        mIvPwdDel.setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);

        // The same TextWatcher sits on all three fields, so an edit in any one of them
        // re-evaluates the whole form in afterTextChanged.
        etUsername.setOnFocusChangeListener(this);
        etUsername.addTextChangedListener(this);
        etPwd.setOnFocusChangeListener(this);
        etPwd.addTextChangedListener(this);
        etAuthCode.setOnFocusChangeListener(this);
        etAuthCode.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads all three fields rather than the changed Editable, since the styling depends on
        // the whole form; trimming makes input of spaces alone count as empty.
        String username=etUsername.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String code = etAuthCode.getText().toString().trim();

        //账号密码删除
        if (username.length() > 0) {
            mIvUsernameDel.setVisibility(View.VISIBLE);
        } else {
            mIvUsernameDel.setVisibility(View.INVISIBLE);
        }

        if (pwd.length() > 0) {
            mIvPwdDel.setVisibility(View.VISIBLE);
        } else {
            mIvPwdDel.setVisibility(View.INVISIBLE);
        }

        //提交样式改变
        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(code)) {
            mBtSubmit.setBackgroundResource(R.drawable.bg_login_submit);
            mBtSubmit.setTextColor(getResources().getColor(R.color.white));
        } else {
            mBtSubmit.setBackgroundResource(R.drawable.bg_login_submit_lock);
            mBtSubmit.setTextColor(getResources().getColor(R.color.account_lock_font_color));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void initData() {//获取数据，初始化数据区
        //有需要可重写，这里暂无
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // When a field gains focus, its row is activated and the other two are deactivated; a loss
        // of focus changes nothing here.
        switch (view.getId()) {
            case R.id.et_register_username:
                if (hasFocus) {
                    mLlUsername.setActivated(true);
                    mLlPwd.setActivated(false);
                    mLlAuthCode.setActivated(false);
                }
                break;
            case R.id.et_register_pwd_input:
                if (hasFocus) {
                    mLlUsername.setActivated(false);
                    mLlPwd.setActivated(true);
                    mLlAuthCode.setActivated(false);
                }
                break;
            case R.id.et_register_auth_code:
                if (hasFocus) {
                    mLlUsername.setActivated(false);
                    mLlPwd.setActivated(false);
                    mLlAuthCode.setActivated(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        String username;
        switch (v.getId()) {

            case R.id.tv_protocol://协议
                toActivity(ProtocolFoxActivity.createIntent(context));
                break;
            case R.id.tv_privacy://隐私条款
                toActivity(PrivacyFoxActivity.createIntent(context));
                break;
            case R.id.iv_register_username_del:
                // Setting null text fires afterTextChanged, which hides this icon and switches the
                // submit button back to the locked style.
                etUsername.setText(null);
                break;
            case R.id.iv_register_pwd_del:
                etPwd.setText(null);
                break;
            case R.id.et_register_username:
                // The other two fields drop focus before this one requests it, so onFocusChange
                // fires for the new field and only its row stays activated.
                etPwd.clearFocus();
                etAuthCode.clearFocus();
                etUsername.setFocusableInTouchMode(true);
                etUsername.requestFocus();
                break;
            case R.id.et_register_auth_code:
                etUsername.clearFocus();
                etPwd.clearFocus();
                etAuthCode.setFocusableInTouchMode(true);
                etAuthCode.requestFocus();
                break;
            case R.id.et_register_pwd_input:
                etUsername.clearFocus();
                etAuthCode.clearFocus();
                etPwd.setFocusableInTouchMode(true);
                etPwd.requestFocus();
                break;
            case R.id.tv_register_sms_call://验证码
                // If the username fails the check, the method returns here, so no countdown starts
                // and no request is sent.
                if (!EditTextUtil.isInputedCorrect(context, etUsername, 3)) {
                    return;
                }
                // Requesting focus goes through onFocusChange, which activates the code row.
                etAuthCode.requestFocus();//验证码获取时，默认光标定位到验证码输入框

                username = etUsername.getText().toString().trim();
                // The countdown starts before the request is sent and is not stopped by any branch
                // of the callback.
                mTime.start();
                HttpRequest.sendAuthCode(2, username, Constant.REQUEST_CODE_SEND_AUTH_CODE, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        Log.i(TAG, "sendAuthCode resultJson:" + resultJson);
                        // Only the parsed result decides the outcome: null shows a retry toast,
                        // the OK code confirms the send, the FAIL code shows the server message,
                        // and any other code is shown after a fixed prefix.
                        ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);
                        if (result == null) {
                            showShortToast("发送失败，请重试");
                        } else {
                            if (result.getCode() == Constant.API_RESULT_CODE_OK) {
                                showShortToast("验证码已发送");
                            } else if (result.getCode() == Constant.API_RESULT_CODE_FAIL) {
                                showShortToast(result.getMsg());
                            } else {
                                showShortToast("异常" + result.getCode());
                            }
                        }
                    }
                });
                break;
            case R.id.bt_register_submit://注册
                register();
                break;
            default:
                break;
        }
    }

    //功能归类分区方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    private void register() {
        // The checks run in the order username, password, code and stop at the first failure; the
        // protocol box is checked only after all three pass.
        if (!EditTextUtil.isInputedCorrect(context, etUsername, 3)) {
            return;
        }
        if (!EditTextUtil.isInputedCorrect(context, etPwd, 2)) {
            return;
        }
        if (!EditTextUtil.isInputedCorrect(context, etAuthCode, 1)) {
            return;
        }
        if (!mCbProtocol.isChecked()) {//协议
            showShortToast("请阅读并同意" + getResources().getString(R.string.protocol) + "和" + getResources().getString(R.string.privacy));
            return;
        }
        // Final, so the callback can set it as the saved user's phone.
        final String username=etUsername.getText().toString().trim();
        // All three values are trimmed the same way afterTextChanged trims them, so what the
        // styling judged is what gets sent.
        HttpRequest.register(username, etPwd.getText().toString().trim(), etAuthCode.getText().toString().trim(), Constant.REQUEST_CODE_REGISTER, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.i(TAG, "register resultJson:" + resultJson);
                ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);

                if (result == null) {
                    showShortToast("注册失败，请重试");
                } else {
                    if (result.getCode() == Constant.API_RESULT_CODE_OK) {
                        // The data string is parsed first into a JSON object and then into User. A
                        // null user still counts as success and leads to the login screen;
                        // otherwise the user is stored and the main screen opens.
                        User user = JSON.parseObject(JSON.parseObject(result.getData()), User.class);

                        if (user == null) {
                            showShortToast("注册成功，请登录");
                            toActivity(LoginFoxActivity.createIntent(context));
                            //Activity退出
                            Intent intent = new Intent();
                            // Sent after the login screen is requested, so receivers of this
                            // action run after the next screen has been launched.
                            intent.setAction("ACTION_EXIT_APP");
                            sendBroadcast(intent);
                        } else {
                            showShortToast("注册成功");
                            // The phone comes from the typed username, not from the response.
                            // Auto-login is set before saving, so the stored user carries both
                            // values.
                            user.setPhone(username);
                            user.setAutoLogin(true);
                            //加入自动登录
                            XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
                            toActivity(MainFoxActivity.createIntent(context));
                            //Activity退出
                            Intent intent = new Intent();
                            // Same exit broadcast as the null-user branch, again sent after the
                            // next screen is requested.
                            intent.setAction("ACTION_EXIT_APP");
                            sendBroadcast(intent);
                        }
                    } else if (result.getCode() == Constant.API_RESULT_CODE_FAIL) {
                        // On FAIL, or any other code, the user stays on this screen with the
                        // fields intact and can submit again.
                        showShortToast(result.getMsg());
                    } else {
                        showShortToast("注册异常" + result.getCode());
                    }
                }
            }
        });
    }
}
