/*
 * Holds shared constants: broadcast action names, cache keys, the default book number, payment
 * type names, request codes that tell network calls apart, and the result codes that mark server
 * outcomes.
 */
package com.alnonor.fox.engtt.util;

import android.os.Environment;

import zuo.biao.library.util.SettingUtil;

/**
 * 常量
 *
 */
public class Constant {

	public static final String BROADCAST_ACTION_SHOW_CHINESE = "BROADCAST_ACTION_SHOW_CHINESE";
	public static final String BROADCAST_ACTION_PLAY_STOP = "BROADCAST_ACTION_PLAY_STOP";
	public static final String BROADCAST_ACTION_PAY_RESULT = "BROADCAST_ACTION_PAY_RESULT";

	public static final String BOOK_CURRENT_VERSION = "BOOK_CURRENT_VERSION";

	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String DEVICE_INFO_CACHE = "DEVICE_INFO_CACHE";

	/**
	 * This is the starting value of CurrentBookNo's book number.
	 */
	public static final int CURRENT_BOOK_NO = 33;
	public static final String APP_NO = "x4b";
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Both paths are computed once, when the class first loads. A server address changed later
	 * through SettingUtil is not seen by APP_DOWNLOAD_WEBSITE, and SDPATH keeps the storage
	 * directory found at that moment.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.alnonor.fox.engtt";
	public static final String APP_DOWNLOAD_WEBSITE =  SettingUtil.getCurrentServerAddress() + "/i/a";

	public static final String APP_SHARE_WORD = "小学英语四年级下册，伴您学习，伴您成长。";

	public static final String PAY_TYPE_WECHAT_PAY = "wechatpay";
	public static final String PAY_TYPE_ALIPAY = "alipay";

	/**
	 * Request codes run from 1 to 14 with no value repeated, so any one code names a single
	 * request kind. A new code needs a value not already used.
	 */
	public static final int REQUEST_CODE_LOGIN = 1;//登录
	public static final int REQUEST_CODE_REGISTER = 2;//注册
	public static final int REQUEST_CODE_FORGET_PWD = 3;//忘记密码
	public static final int REQUEST_CODE_RESET_PWD = 4;//重置密码
	public static final int REQUEST_CODE_SEND_AUTH_CODE = 5;//忘记密码发送验证码
	public static final int REQUEST_CODE_REFRESH_LOGIN = 6;//刷新登录
	public static final int REQUEST_CODE_SEND_SUGGEST = 7;//整修意见
	public static final int REQUEST_CODE_LOGOUT = 8;//登出
	public static final int REQUEST_CODE_CHECK_UPDATE = 9;//检测更新
	public static final int REQUEST_CODE_SUBMIT_PAY = 10;//提交支付请求
	public static final int REQUEST_CODE_GET_MY_BOOKS = 11;//获取购买的书
	public static final int REQUEST_CODE_GET_BOOK = 12;//获取单本书信息
	public static final int REQUEST_CODE_GET_BOOK_DATA = 13;//获取书的锚点信息
	public static final int REQUEST_CODE_GET_PAY_TYPE = 14;//获取支持的支付平台


	/**
	 * All four result codes differ, so a test for API_RESULT_CODE_OK alone treats NEED_LOGIN and
	 * ERROR the same as FAIL.
	 */
	public static final int API_RESULT_CODE_OK = 1;
	public static final int API_RESULT_CODE_FAIL = 0;
	public static final int API_RESULT_CODE_NEED_LOGIN = 11;
	public static final int API_RESULT_CODE_ERROR = 21;
}
