/*
 * Lets the user set a new password from a single field. onCreate binds the views and makes this
 * activity the click, focus and text listener for that field. afterTextChanged toggles the delete
 * icon and the submit style from the trimmed password, and onClick clears the field, focuses it or
 * calls resetPwd(). resetPwd() checks the input and posts it; on an OK code it opens the login
 * screen and sends an exit broadcast, and other codes show a toast and leave the user here.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**重置密码
 */
public class ResetPwdFoxActivity extends BaseActivity implements OnBottomDragListener
        , View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private static final String TAG = "ResetPwdActivity";

    //启动方法和启动返回<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    public static Intent createIntent(Context context) {
        return new Intent(context, ResetPwdFoxActivity.class);
    }

    //上下文、类的声明、初始化和对象的创建<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    private LinearLayout mLlPwd;
    private EditText etPwd;
    private ImageView ivPwdDel;
    private Button btResetSubmit;

    //Activity生命周期<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_reset_pwd_fox);

        // initEvent relies on the views that initView assigns, so this order must hold.
        initView();
        initData();
        initEvent();
    }

    //拖拽关闭<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }

    //UI显示区(操作UI)<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void initView() {
        mLlPwd = findViewById(R.id.ll_reset_pwd);
        etPwd = findViewById(R.id.et_reset_pwd);
        ivPwdDel = findViewById(R.id.iv_reset_pwd_del);

        btResetSubmit = findViewById(R.id.bt_reset_submit);
    }

    @Override
    public void initEvent() {
        etPwd.setOnClickListener(this);
        ivPwdDel.setOnClickListener(this);
        btResetSubmit.setOnClickListener(this);

        // Only etPwd gets focus and text listeners, so afterTextChanged and onFocusChange react to
        // this field alone.
        etPwd.setOnFocusChangeListener(this);
        etPwd.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so input of spaces alone counts as empty: the delete icon hides and
        // the locked style is used.
        String pwd = etPwd.getText().toString().trim();

        if (pwd.length() > 0) {
            ivPwdDel.setVisibility(View.VISIBLE);
        } else {
            ivPwdDel.setVisibility(View.INVISIBLE);
        }

        // This changes the style only. The button keeps its click listener, and resetPwd() repeats
        // the validation.
        if (!TextUtils.isEmpty(pwd)) {
            btResetSubmit.setBackgroundResource(R.drawable.bg_login_submit);
            btResetSubmit.setTextColor(getResources().getColor(R.color.white));
        } else {
            btResetSubmit.setBackgroundResource(R.drawable.bg_login_submit_lock);
            btResetSubmit.setTextColor(getResources().getColor(R.color.account_lock_font_color));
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
        int id = view.getId();
        // The row is deactivated first and re-activated only when the password field gains focus,
        // so a loss of focus leaves it inactive.
        mLlPwd.setActivated(false);
        if (id == R.id.et_reset_pwd) {
            if (hasFocus) {
                mLlPwd.setActivated(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_reset_pwd_del) {
            // Null text triggers afterTextChanged, which hides this icon and restores the locked
            // submit style.
            etPwd.setText(null);
        } else if (id == R.id.et_reset_pwd) {
            etPwd.setFocusableInTouchMode(true);
            etPwd.requestFocus();
        } else if (id == R.id.bt_reset_submit) {
            resetPwd();
        }
    }

    //功能归类分区方法<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    private void resetPwd() {
        // If the check fails, the method returns before any request is built.
        if (!EditTextUtil.isInputedCorrect(context, etPwd, 2)) {
            return;
        }
        // The password is trimmed, the same as in afterTextChanged, so leading and trailing spaces
        // are not sent.
        HttpRequest.resetPwd(2, etPwd.getText().toString().trim(), "", Constant.REQUEST_CODE_RESET_PWD, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.i(TAG, "resetPwd resultJson:" + resultJson);
                // A null result shows a retry toast; OK opens the login screen and sends the
                // broadcast; FAIL shows the server message; any other code is shown after a fixed
                // prefix.
                ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);
                if (result == null) {
                    showShortToast("失败，请重试");
                } else {
                    if (result.getCode() == Constant.API_RESULT_CODE_OK) {
                        showShortToast("修改成功，请重新登录");
                        toActivity(LoginFoxActivity.createIntent(context));
                        //Activity退出
                        Intent intent = new Intent();
                        // Sent after the login screen is requested, matching the order used on the
                        // register screen.
                        intent.setAction("ACTION_EXIT_APP");
                        sendBroadcast(intent);
                    } else if (result.getCode() == Constant.API_RESULT_CODE_FAIL) {
                        showShortToast(result.getMsg());
                    } else {
                        showShortToast("异常" + result.getCode());
                    }
                }
            }
        });
    }
}
