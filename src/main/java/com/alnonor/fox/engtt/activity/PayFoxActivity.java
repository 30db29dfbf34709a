/*
 * Shows the checkout screen for the current book and runs payment through either the WeChat or the
 * Alipay SDK. onCreate finds the views, starts two server requests (book price and description,
 * then the enabled payment methods), and registers a receiver for the local pay-result broadcast.
 * Submitting sends the chosen method to the server, then passes the returned data either to
 * WeChat's sendReq or to Alipay's PayTask on a worker thread, whose result comes back through
 * mHandler. An Alipay status of 9000 sends the broadcast, and the receiver then refetches the
 * user's book numbers, saves them and closes the screen.
 */
package com.alnonor.fox.engtt.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.manager.DataFoxManager;
import com.alnonor.fox.engtt.manager.LoadingViewFoxManager;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.model.BookFox;
import com.alnonor.fox.engtt.model.PayResultFox;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.util.CurrentBookNo;
import com.alnonor.fox.engtt.util.HttpRequest;
import com.alnonor.fox.engtt.widget.BookFoxResources;

import java.util.List;
import java.util.Map;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.base.BaseBroadcastReceiver;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**
 * 支付界面
 * @use
 * PayFoxActivity.createIntent(...);
 *
 */
public class PayFoxActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "PayActivity";

    /**
     * Passed unchanged as the third argument of the single submitPay call.
     */
    private static final int PAY_MODE = 0;

    //UI显示区(查找View，İnitView)<<<<<<<<<<
    private TextView mTvPayAmount;
    private TextView mTvReferPrice;
    private TextView mTvBookDesc;
    private LinearLayout mLlWechatPay;
    private LinearLayout mLlAlipay;
    private TextView mTvPayMobile;
    private CheckBox mCbAlipay;
    private CheckBox mCbWechatPay;
    private Button mBtnPaySubmit;

    /**
     * Value of Message.what that marks an Alipay result posted from the pay thread; handleMessage
     * ignores any other what.
     */
    private static final int SDK_PAY_FLAG = 1;//支付宝支付结果消息

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2; the unchecked cast holds because the
                    // pay runnable is the only sender of SDK_PAY_FLAG.
                    PayResultFox payResultFox = new PayResultFox((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    Log.d(TAG,payResultFox.toString());
                    String resultInfo = payResultFox.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResultFox.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showShortToast("支付成功");
                        // Success is announced through this broadcast rather than handled here, so
                        // the receiver registered in onCreate does the book refresh and closes the
                        // screen.
                        Intent intent = new Intent();
                        intent.setAction("BROADCAST_ACTION_PAY_RESULT");
                        sendBroadcast(intent);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        // 错误状态码结合官方文档进行解读
                        //4000：订单支付失败
                        //6001：用户中途取消支付操作
                        //8000：支付结果确认中
                        if(resultStatus.equals("4000")){
                            showShortToast("支付失败");
                        }else if(resultStatus.equals("6001")){
                            showShortToast("取消支付");
                        }else if(resultStatus.equals("8000")){
                            showShortToast("支付结果确认中");
                        }else {
                            // Reached by any status other than the four checked above, including
                            // an empty or unknown code.
                            showShortToast("支付错误");
                        }

                    }
                    break;
                }
            }
        }
    };

    private TextView contentBookName;
    private TextView mTvNoticeStr;

    //跳转<<<<<<<<<<

    public static Intent createIntent(Context context) {
        // The intent carries no extras; initData takes the book from CurrentBookNo and
        // BookFoxResources instead.
        return new Intent(context, PayFoxActivity.class);
    }

    //生命周期、onClick<<<<<<<<<<


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_fox, this);

        // Order matters: initData and initEvent use the view fields that initView fills, so
        // calling either first would dereference null fields.
        initView();
        initData();
        initEvent();

        // 注册一个接收支付结果的广播
        BaseBroadcastReceiver.register(this, receiver, "BROADCAST_ACTION_PAY_RESULT");

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }


    @Override
    public void onClick(View view) {
        // The two row clicks check one box and clear the other; the checkbox listeners set in
        // initEvent keep the choice exclusive when a box itself is tapped.
        switch (view.getId()) {
            case R.id.ll_alipay:
                mCbAlipay.setChecked(true);
                mCbWechatPay.setChecked(false);
                break;
            case R.id.ll_wechat_pay:
                mCbWechatPay.setChecked(true);
                mCbAlipay.setChecked(false);
                break;
            case R.id.bt_pay_submit:
                //获取支付方式
                String paytype = "";
                // WeChat is tested first, so it wins if both boxes are checked; with neither
                // checked paytype stays empty and the submit is refused below.
                if(mCbWechatPay.isChecked()){
                    paytype = "wechatpay";
                } else if(mCbAlipay.isChecked()){
                    paytype = "alipay";
                }
                if("".equals(paytype)){
                    showShortToast("请选择支付方式");
                    return;
                }
                // A second variable is needed because paytype is reassigned above and so cannot be
                // captured by the anonymous listener, which needs an effectively final value.
                String payType = paytype;
                // Shows a half-transparent loading overlay; the response callback removes it.
                LoadingViewFoxManager.with(context)
                        .setHintText("支付请求中...")
                        .setOutsideAlpha(0.5f)
                        .build();

                // The response is parsed into ApiResultFox, where code 1 means success, 0 carries
                // a server message to show, and any other code is shown with its number.
                HttpRequest.submitPay(0, paytype, PAY_MODE, 10, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        Log.i(TAG, "submitPay resultJson:" + resultJson);
                        // Dismissed before any parsing, so every exit path below, including the
                        // early returns, removes the overlay.
                        LoadingViewFoxManager.dismiss();
                        ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);
                        // When parsing yields null, only a retry toast is shown and no SDK is
                        // called.
                        if (result == null) {
                            showShortToast( "支付失败，请再试一次");
                            return;
                        }
                        if (result.getCode() == 1) {
                            if(result.getData() == null) {
                                showShortToast("支付获取异常");
                                return;
                            }
                            // The data's keys are copied one by one into PayReq, so the server
                            // response must use exactly these key names, including the mixed-case
                            // signType.
                            if("wechatpay".equals(payType)){
                                JSONObject data = JSON.parseObject(result.getData());
                                IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                                PayReq request = new PayReq();
                                request.appId = data.getString("appid");
                                request.partnerId = data.getString("partnerid");
                                request.prepayId = data.getString("prepayid");
                                request.nonceStr = data.getString("noncestr");
                                request.timeStamp = data.getString("timestamp");
                                request.packageValue = data.getString("package");
                                request.signType = data.getString("signType");
                                request.sign = data.getString("sign");
                                // Hands the request to the WeChat app; nothing in this method
                                // waits for or reads its outcome.
                                msgApi.sendReq(request);
                            }else if("alipay".equals(payType)){
                                JSONObject data = JSON.parseObject(result.getData());
                                // The credential string is passed unchanged to payV2 as the order
                                // info.
                                final String orderInfo = data.getString("credential");   // 订单信息
                                // payV2 blocks until the Alipay flow ends, so it runs on a new
                                // thread and reports back through mHandler instead of touching
                                // views directly.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(PayFoxActivity.this);
                                        // The second argument true asks the SDK to show its own
                                        // loading indicator while the payment runs.
                                        Map<String, String> payResult = alipay.payV2(orderInfo, true);
                                        Log.i("msp", result.toString());
                                        // The result map travels in msg.obj with what set to
                                        // SDK_PAY_FLAG, so handleMessage on the main thread can
                                        // turn it into a PayResultFox.
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = payResult;
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                // 必须异步调用
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        }else if (result.getCode() == 0) {
                            showShortToast(result.getMsg());
                        } else {
                            // For example, a code of 2 shows the toast 异常2.
                            showShortToast("异常" + result.getCode());
                        }
                    }
                });
                break;
        }
    }


    //广播接收器<<<<<<<<<<

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent yields a null action and takes the same early return as an empty
            // action; isAlive stops work once the activity is no longer active.
            String action = intent == null ? null : intent.getAction();
            if (isAlive() == false || StringUtil.isNotEmpty(action, true) == false) {
                Log.e(TAG, "receiver.onReceive  isAlive() == false || StringUtil.isNotEmpty(action, true) == false >> return;");
                return;
            }
            // Only the pay-result action is handled; the book list request is asynchronous, so
            // finish below runs right after the request is sent, not after its response.
            if("BROADCAST_ACTION_PAY_RESULT".equals(action)){
                HttpRequest.getMyBooks(11, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        Log.i(TAG, "getMyBooks resultJson:" + resultJson);
                        ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);
                        if (result == null) {
                            return;
                        }
                        if (result.getCode() == 1) {
                            // The data field is turned back into JSON text and re-read as a list
                            // of Integer book numbers, each of which is added to the current user.
                            List<Integer> array  = JSON.parseArray(JSON.toJSONString(result.getData()), Integer.class);
                            if(array != null) {
                                User newUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
                                for(int i = 0; i < array.size(); i++) {
                                    newUser.addBookNo(array.get(i));
                                }
                                // The user is saved once, after every book number in the response
                                // has been added.
                                DataFoxManager.getInstance().saveUser(newUser);
                                //检查本次书籍是否已解锁
                                if (newUser.getBookNos() != null
                                        && newUser.getBookNos().contains(CurrentBookNo.getBookNo())) {
                                    showShortToast("解锁成功");
                                }
                            }
                        }else if (result.getCode() == 0) {
                            showShortToast(result.getMsg());
                        } else {
                            showShortToast("异常" + result.getCode());
                        }
                    }
                });

                // Closes the screen whether or not the refresh later succeeds.
                finish();
            }
        }
    };


    //Override<<<<<<<<<<

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the receiver registered in onCreate stops
        // getting the pay-result broadcast once the screen is gone.
        BaseBroadcastReceiver.unregister(this, receiver);
        super.onDestroy();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Dragging at the bottom of the screen closes it, in either direction.
        finish();
    }


    //UI显示区(查找View，初始化直接显示的View)<<<<<<<<<<
    
    @Override
    public void initView() {//必须调用
        mTvPayAmount = findViewById(R.id.tv_pay_amount);
        mTvReferPrice = findViewById(R.id.tv_refer_price);
        mTvBookDesc = findViewById(R.id.tv_book_desc);
        mLlWechatPay = findViewById(R.id.ll_wechat_pay);
        mLlAlipay = findViewById(R.id.ll_alipay);
        mTvPayMobile = findViewById(R.id.tv_pay_mobile);
        mCbAlipay = findViewById(R.id.cb_alipay);
        mCbWechatPay = findViewById(R.id.cb_wechat_pay);
        mBtnPaySubmit = findViewById(R.id.bt_pay_submit);

        mTvNoticeStr = findViewById(R.id.pay_notice_str);
        contentBookName = findViewById(R.id.txt_bookname);
    }
    
    @Override
    public void initData() {//必须调用
        // Local data is shown first: the notice uses the book name from BookFoxResources, falling
        // back to the layout's current title text when the name is null.
        BookFox book = BookFoxResources.getBook(this);
        //支付须知
        String str = "《" + (book.getName() == null ? contentBookName.getText() : book.getName()) + "》本册支付成功后将永久使用，不再收取该册其他费用，其他学期内容不包含在内";
        mTvNoticeStr.setText(str);

        //如果book有值，不用重新设置
        if(book.getName() != null && !"".equals(book.getName())) {
            contentBookName.setText(book.getName());
        }
        mTvPayMobile.setText(XiaoxueFoxApplication.getInstance().getCurrentUserPhone());

        // Only the success branch of this request enables the submit button, so paying depends on
        // the book data having loaded.
        HttpRequest.getBook(12, CurrentBookNo.getBookNo(), new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.i(TAG, "getBook resultJson:" + resultJson);
                ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);
                if (result == null) {
                    showShortToast("获取数据失败，请返回重试");
                    return;
                }
                if (result.getCode() == 1) {
                    JSONObject book = JSON.parseObject(result.getData());
                    mTvPayAmount.setText(book.getString("price"));

                    // The struck-through original price is shown only when referPrice differs from
                    // price; for example, price 9.9 with referPrice 19.9 shows 原价:19.9 crossed
                    // out, while equal values leave the view as laid out.
                    if(!book.getString("price").equals(book.getString("referPrice"))){
                        mTvReferPrice.setText("原价:" + book.getString("referPrice"));
                        mTvReferPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // A blank or missing description keeps whatever text the layout already has.
                    if(StringUtil.isNotEmpty(book.getString("desc"), true)){
                        mTvBookDesc.setText(book.getString("desc"));
                    }
                    // Enabled last, after the price and description are filled in.
                    mBtnPaySubmit.setEnabled(true);
                } else if (result.getCode() == 0) {
                    showShortToast(result.getMsg());
                } else {
                    showShortToast("异常" + result.getCode());
                }
            }
        });

        // Decides which payment rows are visible; rows the server does not list keep their layout
        // visibility.
        HttpRequest.getPayType(14, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                Log.i(TAG, "getPayType resultJson:" + resultJson);
                ApiResultFox result = JSON.parseObject(resultJson, ApiResultFox.class);
                if (result == null) {
                    showShortToast("获取数据失败，请返回重试");
                    return;
                }
                if (result.getCode() == 1) {
                    if (result.getData() != null) {
                        // Each row is shown by a substring test on the data's text; for example,
                        // data of ["alipay"] shows only the Alipay row, and data naming both shows
                        // both.
                        if(result.getData().toString().contains("wechatpay")){
                            mLlWechatPay.setVisibility(View.VISIBLE);
                        }
                        if(result.getData().toString().contains("alipay")){
                            mLlAlipay.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (result.getCode() == 0) {
                    showShortToast(result.getMsg());
                } else {
                    showShortToast("异常" + result.getCode());
                }
            }
        });
    }
    
    @Override
    public void initEvent() {//必须调用
        mLlAlipay.setOnClickListener(this);
        mLlWechatPay.setOnClickListener(this);
        mBtnPaySubmit.setOnClickListener(this);
        // Each checkbox clears the other when it becomes checked, so at most one method stays
        // selected; unchecking a box leaves the other unchanged.
        mCbWechatPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCbAlipay.setChecked(false);
                }
            }
        });
        mCbAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCbWechatPay.setChecked(false);
                }
            }
        });
    }



}
