/*
 * Feedback screen: the user types a suggestion and submits it to the server. The text is trimmed
 * and rejected when empty; otherwise the submit button is disabled and HttpRequest.sendSuggest is
 * called. On success the screen opens MineFoxActivity and broadcasts ACTION_EXIT_APP, and other
 * codes show a toast.
 */
package com.alnonor.fox.engtt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.HttpRequest;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**意见反馈
 */
public class SuggestFoxActivity extends BaseActivity implements OnBottomDragListener,View.OnClickListener {
	private static final String TAG = "SuggestActivity";

	/**
	 * A plain intent with no extras; the screen needs no input.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context,SuggestFoxActivity.class);
	}

	private EditText mEtSuggest;
	private Button mBtnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.suggest_activity_fox);

		initView();
		initData();
		initEvent();
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		// A bottom drag in either direction closes the screen without sending anything.
		finish();
	}

	@Override
	public void initView() {
		mEtSuggest = findViewById(R.id.et_suggest_detail);
		mBtnSubmit = findViewById(R.id.bt_suggest_submit);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.bt_suggest_submit:
				// Trimmed first, so text made only of spaces counts as empty and is never sent.
				String suggest = mEtSuggest.getText().toString().trim();
				if(StringUtil.isEmpty(suggest)) {
					showShortToast("请输入意见反馈");
					return;
				}

				// The button stays disabled while the request is pending, which stops duplicate
				// submissions. It is re-enabled on code 0, an unknown code or an unparsable response.
				// After success or code 11 it stays off.
				mBtnSubmit.setEnabled(false);

				HttpRequest.sendSuggest(suggest, Constant.REQUEST_CODE_SEND_SUGGEST, new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int requestCode, String resultJson, Exception e) {

						Log.i(TAG,"sendSuggest resultJson:"+resultJson);

						// Parsing may yield null, and that case shows a retry toast.
						ApiResultFox result = JSON.parseObject(resultJson,ApiResultFox.class);
						if(result == null ){
							showShortToast("提交失败，请再试一次");
							mBtnSubmit.setEnabled(true);
							return;
						}

						//客户端请求成功
						if(result.getCode() == Constant.API_RESULT_CODE_OK) {
							showShortToast("感谢您的反馈");

							//退出
							toActivity(MineFoxActivity.createIntent(context));
							// After MineFoxActivity is opened, an ACTION_EXIT_APP broadcast is
							// sent; this class registers no receiver for it.
							Intent intent = new Intent();
							intent.setAction("ACTION_EXIT_APP");
							sendBroadcast(intent);
						}
						//没有登录
						else if (result.getCode() == Constant.API_RESULT_CODE_NEED_LOGIN) {
							// The need-login code only shows a toast, and the button stays
							// disabled, so submitting again needs the screen to be reopened.
							showShortToast("请先登录");
						}
						//客户端请求失败
						else if (result.getCode() == Constant.API_RESULT_CODE_FAIL) {
							showShortToast(result.getMsg());
							mBtnSubmit.setEnabled(true);
						}
						//其它异常
						else {
							showShortToast("异常" + result.getCode());
							mBtnSubmit.setEnabled(true);
						}
					}
				});

				break;
		}
	}
}
