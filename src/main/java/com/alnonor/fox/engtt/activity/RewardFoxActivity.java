/*
 * Lets the user pick a tip amount and a payment channel, then starts a WeChat or Alipay payment.
 * On creation it registers the app with WeChat and asks the server which pay types are offered,
 * making the matching option rows visible. Preset buttons fill the amount field, and the two
 * checkboxes are kept from both being checked. Submitting sends the pay type and amount to the
 * server, and the returned data becomes either a WeChat PayReq or an Alipay credential. Alipay
 * runs on a worker thread, and its result map comes back through mHandler, which shows the outcome
 * toast.
 */
package com.alnonor.fox.engtt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.manager.LoadingViewFoxManager;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.model.PayResultFox;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.HttpRequest;

import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;

/**赏金
 */
public class RewardFoxActivity extends BaseActivity implements View.OnClickListener,OnBottomDragListener {
	private static final String TAG = "RewardActivity";

	/**
	 * Only the target class is set and no extras are added, so the screen needs no input from the
	 * caller.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context,RewardFoxActivity.class);
	}

	private LinearLayout mLlWechatPay,mLlAlipay;
	private CheckBox mCbAlipay,mCbWechatPay;
	private EditText mEtAmount;
	private Button mBtnPaySubmit;

	/**
	 * Message.what that tags the Alipay result posted from the worker thread to mHandler;
	 * handleMessage ignores any other value.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Mode value passed as the first argument of HttpRequest.submitPay from the submit button.
	 */
	private static final int PAY_MODE=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reward_activity, this);
		initView();
		initData();
		initEvent();

		// Registers the app id with WeChat before any payment; the WeChat branch of submit later
		// creates another IWXAPI with the same id and sends the PayReq through it.
		IWXAPI iwxapi= WXAPIFactory.createWXAPI(context,Constant.APP_ID,false);
		iwxapi.registerApp(Constant.APP_ID);
	}

	@Override
	public void initView() {
		mLlWechatPay = findViewById(R.id.ll_wechat_pay);
		mLlAlipay = findViewById(R.id.ll_alipay);
		mCbAlipay = findViewById(R.id.cb_alipay);
		mCbWechatPay = findViewById(R.id.cb_wechat_pay);
		mEtAmount = findViewById(R.id.et_reward_amount);
		mBtnPaySubmit = findViewById(R.id.bt_reward_submit);
	}

	@Override
	public void initData() {
		// Asks the server which pay types are enabled. A row is made visible when the string form
		// of the returned data contains that type's constant, so a reply naming both shows both;
		// this method never hides a row.
		HttpRequest.getPayType(Constant.REQUEST_CODE_GET_PAY_TYPE,new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception e) {
				Log.i(TAG,"getPayType resultJson:"+resultJson);

				ApiResultFox result = JSON.parseObject(resultJson,ApiResultFox.class);
				// When parsing yields null, a toast is shown and neither row is touched.
				if(result == null){
					showShortToast("获取数据失败，请返回重试");
					return;
				}

				//客户端请求成功
				if(result.getCode() == Constant.API_RESULT_CODE_OK) {
					if (result.getData() != null) {
						if(result.getData().toString().contains(Constant.PAY_TYPE_WECHAT_PAY)) {
							mLlWechatPay.setVisibility(View.VISIBLE);
						}
						if(result.getData().toString().contains(Constant.PAY_TYPE_ALIPAY)) {
							mLlAlipay.setVisibility(View.VISIBLE);
						}
					}
				}
				//客户端请求失败
				else if (result.getCode() == Constant.API_RESULT_CODE_FAIL) {
					showShortToast(result.getMsg());
				}
				//其它异常
				else {
					showShortToast("异常" + result.getCode());
				}
			}
		});
	}

	@Override
	public void initEvent() {
		// Each preset button writes a fixed value into the amount field through onClick; the user
		// can still edit the field afterwards.
		findViewById(R.id.bt_amount_20).setOnClickListener(this);
		findViewById(R.id.bt_amount_50).setOnClickListener(this);
		findViewById(R.id.bt_amount_100).setOnClickListener(this);
		findViewById(R.id.bt_amount_200).setOnClickListener(this);
		mLlAlipay.setOnClickListener(this);
		mLlWechatPay.setOnClickListener(this);
		mBtnPaySubmit.setOnClickListener(this);

		// Checking one box unchecks the other, so at most one stays checked; unchecking does
		// nothing, so both can end up unchecked, which submit rejects.
		mCbWechatPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if(isChecked)mCbAlipay.setChecked(false);
			}
		});
		mCbAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if(isChecked)mCbWechatPay.setChecked(false);
			}
		});
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		// A bottom drag in either direction closes the screen.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.bt_amount_20:
				mEtAmount.setText("5");
				break;
			case R.id.bt_amount_50:
				mEtAmount.setText("10");
				break;
			case R.id.bt_amount_100:
				mEtAmount.setText("20");
				break;
			case R.id.bt_amount_200:
				mEtAmount.setText("50");
				break;

			// Tapping a whole row selects its checkbox; the explicit uncheck of the other box does
			// the same as the change listener already does.
			case R.id.ll_alipay:
				mCbAlipay.setChecked(true);
				mCbWechatPay.setChecked(false);
				break;
			case R.id.ll_wechat_pay:
				mCbWechatPay.setChecked(true);
				mCbAlipay.setChecked(false);
				break;

			case R.id.bt_reward_submit:

				String payType="";
				// WeChat is tested first, so it wins if both were checked; payType stays empty
				// when neither is.
				if(mCbWechatPay.isChecked())payType=Constant.PAY_TYPE_WECHAT_PAY;
				else if(mCbAlipay.isChecked())payType=Constant.PAY_TYPE_ALIPAY;
				if("".equals(payType)){
					showShortToast("请选择打赏方式");
					return;
				}

				// The field holds a decimal amount; it is sent as an int in hundredths, so "5"
				// becomes 500 and "12.5" becomes 1250. Anything past two places is dropped:
				// "1.239" becomes 123. The decimal is shifted exactly, so "4.35" gives 435.
				int amount = new java.math.BigDecimal(mEtAmount.getText().toString().trim()).movePointRight(2).intValue();

				// A loading overlay covers the screen during the request; the callback dismisses
				// it first, whatever the outcome.
				LoadingViewFoxManager.with(context)
						.setHintText("支付请求中...")//设置提示文字
						.setOutsideAlpha(.5f)//设置半透明
						.build();

				// Copied to a final local so the anonymous callback can read it; it also picks
				// which SDK handles the returned data.
				final String finalPayType = payType;
				HttpRequest.submitPay(PAY_MODE, finalPayType, amount, Constant.REQUEST_CODE_SUBMIT_PAY, new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int requestCode, String resultJson, Exception e) {
						Log.i(TAG, "submitPay resultJson:" + resultJson);
						LoadingViewFoxManager.dismiss();

						final ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);
						if (result == null) {
							showShortToast("支付失败，请再试一次");
							return;
						}

						//客户端请求成功
						if (result.getCode() == Constant.API_RESULT_CODE_OK) {
							// A success code without data cannot be turned into a payment request,
							// so it is reported and nothing is launched.
							if(result.getData() == null){
								showShortToast("支付获取异常");
								return;
							}

							if (Constant.PAY_TYPE_WECHAT_PAY.equals(finalPayType)) {
								// The data is read as a JSON object whose keys are copied one for
								// one into the PayReq fields, for example "prepayid" into prepayId
								// and "package" into packageValue.
								JSONObject jsonObject = JSON.parseObject(result.getData());
								IWXAPI iwxapi = WXAPIFactory.createWXAPI(context,Constant.APP_ID);
								PayReq req = new PayReq();
								req.appId =jsonObject.getString("appid");
								req.partnerId = jsonObject.getString("partnerid");
								req.prepayId = jsonObject.getString("prepayid");
								//随机字符串
								req.nonceStr = jsonObject.getString("noncestr");
								req.timeStamp = jsonObject.getString("timestamp");
								req.packageValue = jsonObject.getString("package");
								req.signType = jsonObject.getString("signType");
								req.sign = jsonObject.getString("sign");
								//发送请求到微信
								if(!iwxapi.sendReq(req)) {
									// A false return from sendReq is treated as WeChat being
									// unavailable; on a true return nothing more is shown here.
									showShortToast("请确认是否已安装微信");
								}
							}else if(Constant.PAY_TYPE_ALIPAY.equals(finalPayType)) {
								JSONObject jsonObject = JSON.parseObject(result.getData());
								// Only the credential string is used; it is passed unchanged to
								// PayTask.payV2.
								final String credential =jsonObject.getString("credential");
								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										// PayTask runs on this new thread instead of the UI
										// thread; its result map is posted as a Message so the
										// toast is shown on mHandler's thread.
										PayTask alipay = new PayTask(RewardFoxActivity.this);
										Map<String,String> payResultMap = alipay.payV2(credential,true);
										Log.i("msp", result.toString());

										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = payResultMap;
										mHandler.sendMessage(msg);
									}
								};
								new Thread(payRunnable).start();
							}
						}
						//客户端请求失败
						else if (result.getCode() == Constant.API_RESULT_CODE_FAIL) {
							// The FAIL code shows the server's own message; any other code is
							// shown as a number after the 异常 prefix.
							showShortToast(result.getMsg());
						}
						//其它异常
						else {
							showShortToast("异常" + result.getCode());
						}
					}
				});

				break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// msg.obj is the map returned by payV2, and PayResultFox reads the status code
					// from it. Known codes map to their own toasts, and any other status falls to
					// the generic error toast.
					PayResultFox payResult = new PayResultFox((Map<String, String>) msg.obj);
					Log.d(TAG,payResult.toString());
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (resultStatus.equals("9000")) {
						showShortToast("感谢您的打赏，您的支持就是我们最大的动力！");
					} else {
						//判断resultStatus 为非“9000”则代表可能支付失败
						if (resultStatus.equals("4000")) {
							showShortToast("支付失败");
						} else if (resultStatus.equals("6001")) {
							showShortToast("取消支付");
						} else if (resultStatus.equals("8000")) {
							showShortToast("支付结果确认中");
						} else {
							showShortToast("支付错误");
						}
					}
					break;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
