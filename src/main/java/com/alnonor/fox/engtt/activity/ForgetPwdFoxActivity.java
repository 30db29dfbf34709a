/*
 * Password recovery: the user enters a phone number, asks for an SMS code, then submits the number
 * and the code. Sending the code starts a countdown on the send view and calls the auth-code
 * request. A successful submit maps the reply onto a User, saves it as the current auto-login
 * user, opens ResetPwdFoxActivity and sends the ACTION_EXIT_APP broadcast. The activity is the
 * click, focus and text listener for every control. Its focus and text callbacks highlight the
 * active input row, show or hide the delete icon, and restyle the submit button.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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

public class ForgetPwdFoxActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener
													 , View.OnFocusChangeListener, TextWatcher   {
	private static final String TAG = "ForgetPwdActivity";

	//Resource
	private LinearLayout mLlUsername;
	private LinearLayout mLlAuthCode;
	private EditText etAuthCode;
	private EditText etUsername;
	private TextView tvRetrieveSmsCall;
	private ImageView ivRetrieveTelDel;
	private Button btRetrieveSubmit;

	/**
	 * Created in initView and started by the send click, so initView must run before any click can
	 * reach it.
	 */
	private CountFoxDownTime mTime;

	public static Intent createIntent(Context context) {
		return new Intent(context, ForgetPwdFoxActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_retrieve_pwd_fox);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		finish();
	}

	@Override
	public void initView() {
		mLlUsername = findViewById(R.id.ll_retrieve_tel);
		mLlAuthCode = findViewById(R.id.ll_retrieve_code);
		etUsername = findViewById(R.id.et_retrieve_tel);
		etAuthCode = findViewById(R.id.et_retrieve_code_input);
		tvRetrieveSmsCall = findViewById(R.id.retrieve_sms_call);
		ivRetrieveTelDel = findViewById(R.id.iv_retrieve_tel_del);
		btRetrieveSubmit = findViewById(R.id.bt_retrieve_submit);

		// Runs 60000 ms in 1000 ms steps, that is 60 one-second ticks, on the send-code view.
		mTime = new CountFoxDownTime(tvRetrieveSmsCall, 60000, 1000);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		// Both input fields also take click listeners, so that tapping one moves focus to it
		// explicitly; see onClick.
		etUsername.setOnClickListener(this);
		etAuthCode.setOnClickListener(this);
		tvRetrieveSmsCall.setOnClickListener(this);
		ivRetrieveTelDel.setOnClickListener(this);
		btRetrieveSubmit.setOnClickListener(this);

		etUsername.setOnFocusChangeListener(this);
		etUsername.addTextChangedListener(this);
		etAuthCode.setOnFocusChangeListener(this);
		etAuthCode.addTextChangedListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only a field gaining focus changes the highlight. Losing focus alone does nothing, so a
		// row stays activated until the other field takes focus.
		switch (v.getId()){
			case R.id.et_retrieve_tel :
				if (hasFocus) {
					mLlUsername.setActivated(true);
					mLlAuthCode.setActivated(false);
				}
				break;
			case R.id.et_retrieve_code_input :
				if (hasFocus) {
					mLlUsername.setActivated(false);
					mLlAuthCode.setActivated(true);
				}
				break;
			default :
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.et_retrieve_tel:
				// The other field's focus is cleared first, so the row highlight set in
				// onFocusChange follows the tapped field.
				etAuthCode.clearFocus();
				etUsername.setFocusableInTouchMode(true);
				etUsername.requestFocus();
				break;
			case R.id.iv_retrieve_tel_del:
				// Clearing the text fires afterTextChanged, which hides this delete icon again and
				// restyles the submit button.
				etUsername.setText(null);
				break;
			case R.id.et_retrieve_code_input:
				etUsername.clearFocus();
				etAuthCode.setFocusableInTouchMode(true);
				etAuthCode.requestFocus();
				break;
			case R.id.retrieve_sms_call:
				// An invalid phone number stops here, before the countdown starts or any request
				// is sent. Validation mode 3 is the same one used for the phone at submit.
				if (!EditTextUtil.isInputedCorrect(context, etUsername, 3)) {
					return;
				}
				etAuthCode.requestFocus();
				final String phone = etUsername.getText().toString().trim();
				// The countdown starts before the request goes out, and nothing in the response
				// handling stops it, even when sending fails.
				mTime.start();
				HttpRequest.sendAuthCode(1, phone, Constant.REQUEST_CODE_SEND_AUTH_CODE, new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int requestCode, String resultJson, Exception e) {
						Log.i(TAG, "sendAuthCode resultJson:" + resultJson);
						ApiResultFox apiResult = JSON.parseObject(resultJson, ApiResultFox.class);
						if (apiResult == null) {
							showShortToast("发送失败，请重试");
						}else if (apiResult.getCode() == Constant.API_RESULT_CODE_OK) {
							showShortToast("验证码已发送");
						}else if(apiResult.getCode() == Constant.API_RESULT_CODE_FAIL){
							showShortToast(apiResult.getMsg());
						}else{
							showShortToast("异常"+apiResult.getCode());
						}
					}
				});
				break;
			case R.id.bt_retrieve_submit:
				// The phone is checked before the code, and the first failure ends the click, so
				// at most one field's error is reported.
				if(!EditTextUtil.isInputedCorrect(context,etUsername,3)){
					return;
				}else if (!EditTextUtil.isInputedCorrect(context,etAuthCode,1)) {
					return ;
				}
				final String username = etUsername.getText().toString().trim();
				final String code = etAuthCode.getText().toString().trim();
				HttpRequest.forgetPwd(username,code,Constant.REQUEST_CODE_FORGET_PWD,new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int requestCode, String resultJson, Exception e) {
						Log.i(TAG, "forgetPwd resultJson:" + resultJson);
						ApiResultFox apiResult = JSON.parseObject(resultJson, ApiResultFox.class);
						if( apiResult == null ){
							showShortToast("失败，请重试");
							return;
						}else if( apiResult.getCode() == Constant.API_RESULT_CODE_OK) {
							JSONObject dataJson = JSON.parseObject(apiResult.getData());
							// The entered number overwrites the user's phone, and auto-login is
							// set before the user is saved as the current one.
							User user = JSON.parseObject(dataJson, User.class);
							user.setPhone(username);
							//保存用户信息
							user.setAutoLogin(true);
							XiaoxueFoxApplication.getInstance().saveCurrentUser(user);

							// The reset screen is started before the exit broadcast is sent.
							toActivity(ResetPwdFoxActivity.createIntent(context));
							//发广播，关闭所有页面
							Intent intent = new Intent();
							intent.setAction("ACTION_EXIT_APP");
							sendBroadcast(intent);
						}else if(apiResult.getCode() == Constant.API_RESULT_CODE_FAIL ){
							showShortToast(apiResult.getMsg());
						}else{
							showShortToast("异常"+apiResult.getCode());
						}
					}
				});
			default:
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// One watcher serves both fields, so both are read on every edit, whichever field changed.
		String username,code;
		username = etUsername.getText().toString().trim();
		code = etAuthCode.getText().toString().trim();
		if (username.length() > 0){
			ivRetrieveTelDel.setVisibility(View.VISIBLE);
		} else {
			ivRetrieveTelDel.setVisibility(View.INVISIBLE);
		}

		// Only the button's look changes here. Clicks still reach onClick, which validates the
		// fields itself.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(code)) {
			btRetrieveSubmit.setBackgroundResource(R.drawable.bg_login_submit);
			btRetrieveSubmit.setTextColor(getResources().getColor(R.color.white));
		}else {
			btRetrieveSubmit.setBackgroundResource(R.drawable.bg_login_submit_lock);
			btRetrieveSubmit.setTextColor(getResources().getColor(R.color.account_lock_font_color));
		}
	}
}
