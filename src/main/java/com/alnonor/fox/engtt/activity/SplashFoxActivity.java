/*
 * Startup screen that prepares shared state and then forwards to MainFoxActivity. A worker thread
 * reconciles the device id between the local record and the DataKeeper cache. Meanwhile the main
 * thread refreshes or clears the stored login and asks the server for newer book data. It then
 * checks two runtime permissions. If any are missing on Android 6.0 or later it requests them and
 * continues only from onRequestPermissionsResult; otherwise it opens the main screen after one
 * second. Every finish of this screen uses a fade transition.
 */
package com.alnonor.fox.engtt.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.alnonor.fox.engtt.R;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.ApiResultFox;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.CurrentBookNo;
import com.alnonor.fox.engtt.util.GetFoxDeviceId;
import com.alnonor.fox.engtt.util.HttpRequest;
import com.alnonor.fox.engtt.widget.BookFoxResources;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;

/**开始界面
 */
public class SplashFoxActivity extends Activity {

	private String TAG = "SplashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on a separate thread so reading and writing the stored id does not block onCreate;
		// any exception is printed and dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String deviceId=GetFoxDeviceId.readDeviceID(SplashFoxActivity.this);
					//本地记录的标识符为空而缓存中有，则用缓存中的恢复
					String idInCache=DataKeeper.get(Constant.DEVICE_INFO_CACHE,Constant.DEVICE_ID);
					// Restores the local record from the cache only when the local id is empty and
					// the cached one is not. Example: the local record is empty and the cache
					// holds an id, so that id is written back and used. Afterwards the cache is
					// saved with this id, or with a new one from getDeviceId when both were empty.
					if(idInCache != null && StringUtil.isEmpty(deviceId) && !idInCache.equals(deviceId)
							&& !StringUtil.isEmpty(idInCache)){
						GetFoxDeviceId.saveDeviceID(idInCache,SplashFoxActivity.this);
						deviceId=idInCache;
					}
					//保存到缓存中
					DataKeeper.save(Constant.DEVICE_INFO_CACHE,Constant.DEVICE_ID,StringUtil.isEmpty(deviceId)? GetFoxDeviceId.getDeviceId(SplashFoxActivity.this):deviceId);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();

		//检查登录情况，如果是自动登录状态，则保留登录状态，否则退出
		User user=XiaoxueFoxApplication.getInstance().getCurrentUser();
		// Without a stored user nothing is done. An auto-login user is saved again and refreshed
		// with the server, and a failed or unparsable refresh logs out. A user without auto-login
		// is logged out at once.
		if(user != null) {
			if (user.isAutoLogin()) {
				XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
				HttpRequest.refreshLogin(Constant.REQUEST_CODE_REFRESH_LOGIN, new OnHttpResponseListener() {
					@Override
					public void onHttpResponse(int requestCode, String resultJson, Exception e) {
						Log.i(TAG, "refreshLogin resultJson:" + resultJson);

						ApiResultFox result = JSON.parseObject(resultJson,ApiResultFox.class);
						if(result == null || result.getCode() != Constant.API_RESULT_CODE_OK){
							XiaoxueFoxApplication.getInstance().logout();
						}
					}
				});
			} else {
				XiaoxueFoxApplication.getInstance().logout();
			}
		}

		// Sends the local book version with the current book number. On success, null data means
		// there is no newer version; otherwise the data is stored through BookFoxResources. Errors
		// are only logged, and the move to the main screen does not wait for this reply.
		int bookVersion = BookFoxResources.getBookVersion();
		HttpRequest.getBookData(Constant.REQUEST_CODE_GET_BOOK_DATA,
				CurrentBookNo.getBookNo(),
				bookVersion,
				new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception e) {
				Log.i(TAG,"getBookData resultJson:"+resultJson);

				ApiResultFox result = JSON.parseObject(resultJson,ApiResultFox.class);
				if(result == null || result.getCode() != Constant.API_RESULT_CODE_OK){
					Log.e(TAG,"getBookData err");
				}else{//获取成功
					if(result.getData() != null){
						BookFoxResources.storeBookInfo(SplashFoxActivity.this,result.getData());
					}else{
						Log.d(TAG,"no new book version");
					}
				}
			}
		});

		try {
			List<String> needPermissions = getPermissionList(this);
			// Below Android 6.0, runtime permissions are granted at install, so missing ones are
			// not requested and startup proceeds after the same one-second delay.
			if (needPermissions.size()>0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Request code 0x56 must match the check in onRequestPermissionsResult, which
					// is the only place startup continues from here.
					requestPermissions(needPermissions.toArray(new String[needPermissions.size()]), 0x56);
				} else {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							startActivity(MainFoxActivity.createIntent(SplashFoxActivity.this));
							finish();
						}
					},1000);
				}
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						startActivity(MainFoxActivity.createIntent(SplashFoxActivity.this));
						finish();
					}
				},1000);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first entry of grantResults decides whether startup continues. On denial a
		// toast asks for the permission and the screen closes without opening the main screen.
		if (requestCode==0x56) {
			if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){//用户已经同意该权限
				new Handler().postDelayed(new Runnable() {
					public void run() {
						startActivity(MainFoxActivity.createIntent(SplashFoxActivity.this));
						finish();
					}
				},1000);
			}else{
				Toast.makeText(this,"请赋予权限,重新进入APP",Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including after a permission denial, and replaces the default exit
		// animation.
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * Returns the listed permissions not yet granted, phone state before storage; an empty list
	 * means no request is needed.
	 */
	public List<String> getPermissionList(Activity activity) {
		List<String> permissionsList = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		return permissionsList;
	}
}
