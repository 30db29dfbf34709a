/*
 * Builds the app's HTTP calls as static helpers. Each helper fills a parameter map, joins a path
 * (and for some calls, query parameters) onto URL_BASE, and passes both to the HttpManager
 * singleton with the caller's requestCode and listener, which receives the response. Calls made
 * for a signed-in user read the current User from the application singleton and put its id (as
 * mid) and its token into the URL, so a user must be logged in first. Passwords are MD5-hashed
 * through MD5Util before sending, and several parameter-name constants are shared across methods.
 */
package com.alnonor.fox.engtt.util;

import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.model.Parameter;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.SettingUtil;
import zuo.biao.library.util.StringUtil;

/**有关Http访问的配置信息
 */
public class HttpRequest {

	/**
	 * Read once when the class is initialized, because the field is static final, so a server
	 * address changed later through SettingUtil is not picked up by these requests.
	 */
	public static final String URL_BASE = SettingUtil.getCurrentServerAddress();

	/**翻译
	 * @param word
	 * @param requestCode
	 * @param onHttpResponseListener
	 */
	public static void translate(String word, int requestCode, OnHttpResponseListener onHttpResponseListener) {
		// This lookup goes as a GET to a fixed external translation endpoint instead of URL_BASE,
		// and the type and doctype entries ask for the reply in JSON data form.
		Map<String, Object> requestMap = new HashMap<String, Object>();

		requestMap.put("q", word);
		requestMap.put("keyfrom", "ZBLibrary");
		requestMap.put("key", "YOUR_API_KEY");
		requestMap.put("type", "data");
		requestMap.put("doctype", "json");
		requestMap.put("version", "1.1");

		HttpManager.getInstance().get(requestMap, "http://fanyi.youdao.com/openapi.do", requestCode, onHttpResponseListener);
	}

	/**
	 * Parameter names shared by the account methods below, so every form sends the same keys.
	 */
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String MOBILE = "mobile";
	public static final String AUTH_CODE = "authCode";
	public static final String DEVICE_ID = "deviceId";
	public static final String INVITE_CODE = "inviteCode";
	public static void register(String username, String password, String authCode
			, int requestCode, OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<>();

		requestMap.put(USERNAME, username);
		// Only the MD5 digest is sent, and login and resetPwd hash the same way, so a password set
		// here produces the same value at login.
		requestMap.put(PASSWORD, MD5Util.MD5(password));
		requestMap.put(AUTH_CODE, authCode);
		// The invite code is always sent as the fixed "0"; no argument supplies it.
		requestMap.put(INVITE_CODE, "0");

		HttpManager.getInstance().post(requestMap, URL_BASE + "/api/reg", true, requestCode, onHttpResponseListener);
	}

	/**登出
	 * @param requestCode
	 * @param onHttpResponseListener
	 */
	public static void logout(int requestCode, OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<String, Object>();

		// The map stays empty, and identity travels only in the query string as mid (user id) and
		// token, both taken from the current user.
		User currentUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
		HttpManager.getInstance().get(requestMap, URL_BASE + "/api/logout?mid=" + currentUser.getId()+"&token="+currentUser.getToken(), requestCode, onHttpResponseListener);
	}

	public static void login(String deviceId, String username, String password, int requestCode,
                             OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<>();

		requestMap.put(DEVICE_ID, deviceId);
		requestMap.put(USERNAME, username);
		requestMap.put(PASSWORD, MD5Util.MD5(password));

		HttpManager.getInstance().post(requestMap, URL_BASE + "/api/login", true, requestCode, onHttpResponseListener);
	}

	public static final String ID = "id";
	public static void resetPwd(int mode, String newPwd, String oldPwd
			, int requestCode, OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<>();

		requestMap.put("mode", mode);
		// Both the new and the old password are hashed, in the same digest form used by register
		// and login; mid and token come from the current user, as in logout.
		requestMap.put("newPwd", MD5Util.MD5(newPwd));
		requestMap.put("oldPwd", MD5Util.MD5(oldPwd));

        User currentUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        HttpManager.getInstance().post(requestMap, URL_BASE + "/api/changepwd?mid=" + currentUser.getId()+"&token="+currentUser.getToken(), true, requestCode, onHttpResponseListener);
	}

	public static void forgetPwd(String mobile, String authCode, int requestCode,
                                 OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<>();

		requestMap.put(MOBILE, mobile);
		requestMap.put(AUTH_CODE, authCode);

		HttpManager.getInstance().post(requestMap, URL_BASE + "/api/forgetpwd", true, requestCode, onHttpResponseListener);
	}

	public static void sendAuthCode(int mode, String mobile, int requestCode,
			OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<String, Object>();

		// The mobile number and mode go into the URL rather than the map, and unlike most calls
		// here this path has no /api prefix.
		HttpManager.getInstance().get(requestMap, URL_BASE + "/sendsmscode?mobile=" + mobile + "&mode=" + mode, requestCode, onHttpResponseListener);
	}

	public static void sendSuggest(String suggest, int requestCode,
			OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<String, Object>();

		requestMap.put("suggest", suggest);

        User currentUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        HttpManager.getInstance().post(requestMap, URL_BASE + "/api/suggest?mid=" + currentUser.getId()+"&token="+currentUser.getToken(), true, requestCode, onHttpResponseListener);
	}

	public static void refreshLogin(int requestCode,
			OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<String, Object>();

        User currentUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        // The body is an empty map, so the mid and token in the URL are all this request carries.
        HttpManager.getInstance().post(requestMap, URL_BASE + "/api/refreshlogin?mid=" + currentUser.getId()+"&token="+currentUser.getToken(), true, requestCode, onHttpResponseListener);
	}

	public static void checkUpdate(int requestCode,
			OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<String, Object>();

        int ver = XiaoxueFoxApplication.getInstance().getLocalVersion();
		// Sends the installed version number with a fixed os value and Constant.APP_NO, all in the
		// query string.
		HttpManager.getInstance().get(requestMap, URL_BASE + "/api/checkupdate?os=android&app=" + Constant.APP_NO + "&ver="+ver, requestCode, onHttpResponseListener);
	}

	public static void getMyBooks(int requestCode,
			OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<String, Object>();

        User currentUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        HttpManager.getInstance().get(requestMap, URL_BASE + "/api/getmybooks?mid=" + currentUser.getId()+"&token="+currentUser.getToken(), requestCode, onHttpResponseListener);
	}

	public static void getBook(int requestCode,int bookNo,
			OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<String, Object>();

		// Needs no signed-in user: only the book number is sent.
		HttpManager.getInstance().get(requestMap, URL_BASE + "/api/getbook?bno="+bookNo, requestCode, onHttpResponseListener);
	}

	public static void getPayType(int requestCode,
			OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<String, Object>();

		HttpManager.getInstance().get(requestMap, URL_BASE + "/api/getpaytype", requestCode, onHttpResponseListener);
	}

	public static void getBookData(int requestCode,int bookNo,int bookVersion,
			OnHttpResponseListener onHttpResponseListener) {
		Map<String, Object> requestMap = new HashMap<String, Object>();

		// Both the book number and the book version go in the query string, whereas getBook sends
		// only the number.
		HttpManager.getInstance().get(requestMap, URL_BASE + "/api/getbookdata?bno="+bookNo+"&bver="+bookVersion, requestCode, onHttpResponseListener);

	}

	public static final String CURRENT_USER_ID = "currentUserId";
	public static final String USER_ID = "userId";
	/**获取用户信息
	 * @param userId
	 * @param requestCode
	 * @param onHttpResponseListener
	 */
	public static void getUser(long userId, int requestCode, OnHttpResponseListener onHttpResponseListener) {
		Map<String,  Object> requestMap = new HashMap<>();

		// Unlike the mid/token calls, the /user endpoints send the current user id as a map
		// parameter and include no token.
		requestMap.put(CURRENT_USER_ID, XiaoxueFoxApplication.getInstance().getCurrentUserId());
		requestMap.put(USER_ID, userId);

		HttpManager.getInstance().get(requestMap, URL_BASE + "/user", requestCode, onHttpResponseListener);
	}

	public static final String RANGE = "range";

	/**获取所有用户
	 */
	public static final int USER_LIST_RANGE_ALL = 0;

	/**获取推荐用户
	 */
	public static final int USER_LIST_RANGE_RECOMMEND = 1;

	public static final String PAGE_NUM = "pageNum";
	/**获取用户列表
	 * @param range {@link #USER_LIST_RANGE_ALL}, {@link #USER_LIST_RANGE_RECOMMEND}
	 * @param pageNum 查询页数
	 * @param requestCode
	 * @param onHttpResponseListener
	 */
	public static void getUserList(int range, int pageNum, int requestCode, OnHttpResponseListener onHttpResponseListener) {
		Map<String,  Object> requestMap = new HashMap<>();

		requestMap.put(CURRENT_USER_ID, XiaoxueFoxApplication.getInstance().getCurrentUserId());
		// range is meant to be USER_LIST_RANGE_ALL (0) or USER_LIST_RANGE_RECOMMEND (1), but
		// neither range nor pageNum is checked before sending.
		requestMap.put(RANGE, range);
		requestMap.put(PAGE_NUM, pageNum);

		HttpManager.getInstance().get(requestMap, URL_BASE + "/user/list", requestCode, onHttpResponseListener);
	}

	public static void getUnlockBooks(int requestCode, OnHttpResponseListener onHttpResponseListener) {
		Map<String,  Object> requestMap = new HashMap<>();

		requestMap.put(CURRENT_USER_ID, XiaoxueFoxApplication.getInstance().getCurrentUserId());

		HttpManager.getInstance().get(requestMap, URL_BASE + "/user/books", requestCode, onHttpResponseListener);
	}


	/**添加存在的参数
	 * @param parameterList
	 * @param key
	 * @param value
	 * @deprecated
	 */
	@Deprecated
	public static void addExistParameter(List<Parameter> parameterList, String key, Object value) {
		if (parameterList == null) {
			parameterList = new ArrayList<Parameter>();
		}
		// A pair is added only when both key and value pass StringUtil.isNotEmpty with its true
		// flag; otherwise the list is left as it was.
		if (StringUtil.isNotEmpty(key, true) && StringUtil.isNotEmpty(value, true)) {
			parameterList.add(new Parameter(key, value));
		}
	}

	public static void submitPay(int payMode, String payType, int amount, int requestCode
			, OnHttpResponseListener onHttpResponseListener) {
		Map<String,  Object> requestMap = new HashMap<>();

		requestMap.put("os", "android");
		requestMap.put("payMode", payMode);
		requestMap.put("payType", payType);
		requestMap.put("amount", amount);
		// The book number comes from CurrentBookNo rather than an argument, so the book being paid
		// for must be set there before this call.
		requestMap.put("bookNo", CurrentBookNo.getBookNo());

        User currentUser = XiaoxueFoxApplication.getInstance().getCurrentUser();
        HttpManager.getInstance().post(requestMap, URL_BASE + "/api/submitpay?mid=" + currentUser.getId() + "&token=" + currentUser.getToken(), true, requestCode, onHttpResponseListener);
	}
}
