/*
 * Android Application subclass that keeps a static reference to itself, set in onCreate, and
 * caches the logged-in User in a static field loaded lazily from DataFoxManager. Saving a user
 * stores it, then asks the server for that user's book numbers and writes them back into the
 * stored user.
 */
package com.alnonor.fox.engtt.application;

import android.content.pm.PackageManager;
import android.util.Log;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.manager.DataFoxManager;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.util.HttpRequest;

import java.util.HashSet;
import java.util.List;

import zuo.biao.library.base.BaseApplication;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.StringUtil;

public class XiaoxueFoxApplication extends BaseApplication {

	private static final String TAG = "XiaoxueApplication";

	private static XiaoxueFoxApplication context;
	/**
	 * Returns the instance stored in onCreate, so it is null before onCreate runs.
	 */
	public static XiaoxueFoxApplication getInstance() {
		return context;
	}

	@Override
	public String getAppName() {
		return getResources().getString(R.string.app_name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
	@Override
	public String getAppVersion() {
		return getResources().getString(R.string.app_version);
	}

	private static User currentUser;
	/**
	 * Returns 0 only if getCurrentUser gives null; otherwise it returns the id of whatever User it
	 * gives back, even a fresh blank one.
	 */
	public long getCurrentUserId() {
		currentUser = getCurrentUser();
		Log.d(TAG,"getCurrentUserId  currentUserId = " +
				(currentUser == null ? "null" : currentUser.getId()));
		return currentUser == null ? 0 : currentUser.getId();
	}

	/**
	 * 获取当前登录用户的电话
	 */
	public String getCurrentUserPhone() {
		currentUser = getCurrentUser();
		return currentUser == null ? null : currentUser.getPhone();
	}

	/**
	 * Loads from DataFoxManager only while the cache is null; with nothing stored it returns a new
	 * unsaved User instead of null.
	 */
	public User getCurrentUser() {
		if (currentUser == null) {
			currentUser = DataFoxManager.getInstance().getCurrentUser();
		}
		if (currentUser == null) {
			return new User();
		}
		return currentUser;
	}
	/**
	 * Clears the cache and passes null to the manager's saveCurrentUser.
	 */
	public void logout() {
		currentUser = null;
		DataFoxManager.getInstance().saveCurrentUser(currentUser);
	}


	public boolean isCurrentUser(long userId) {
		return DataFoxManager.getInstance().isCurrentUser(userId);
	}

	/**
	 * @return true 成功登录; false 没有登录
	 */
	public boolean isLoggedIn() {
		// Logged in only when the id is above 0.
		return getCurrentUserId() > 0;
	}

	public int getLocalVersion() {
		// Stays 0 if the package lookup throws.
		int version = 0;
		try {
			version = context.getApplicationContext().getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public String getLocalVersionName() {
		// Stays empty if the package lookup throws.
		String version = "";
		try {

			version = context.getApplicationContext().getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**保存登录用户信息
	 * @param user
	 */
	public void saveCurrentUser(User user) {
		if (user == null) {
			Log.e(TAG, "saveCurrentUser  currentUser == null >> return;");
			return;
		}
		// Rejects a user with no positive id and no non-empty phone; for example, id 0 with a
		// phone set is accepted.
		if (user.getId() <= 0 && StringUtil.isNotEmpty(user.getPhone(), true) == false) {
			Log.e(TAG, "saveCurrentUser  user.getId() <= 0 && StringUtil.isNotEmpty(user.getPhone(), true) == false >> return;");
			return;
		}
		currentUser = user;
		DataFoxManager.getInstance().saveCurrentUser(currentUser);


		//同步当前用户的书本编号
		HttpRequest.getMyBooks(11, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception e) {

				zuo.biao.library.util.Log.i(TAG, "Application getMyBooks resultJson:"+resultJson);

				ApiResultFox applyResultFox = JSON.parseObject(resultJson, ApiResultFox.class);
				if (applyResultFox == null){
					return;
				}
				// Only code 1 is handled; data is turned back into JSON to parse it as a list of
				// integers.
				if (applyResultFox.getCode() == 1){
					List<Integer> bookNos = JSON.parseArray(
							JSON.toJSONString(applyResultFox.getData()), Integer.class);
					User user = XiaoxueFoxApplication.getInstance().getCurrentUser();
						// A non-empty list adds each number to the existing set; a null or empty
						// list replaces the set with an empty one.
						if (bookNos != null && bookNos.size() > 0){
							for (int i = 0; i < bookNos.size(); i++){
								user.addBookNo(bookNos.get(i));
							}
						} else {
							user.setBookNos(new HashSet<Integer>());
						}
						DataFoxManager.getInstance().saveUser(user);
				}
			}
		});
	}
}
