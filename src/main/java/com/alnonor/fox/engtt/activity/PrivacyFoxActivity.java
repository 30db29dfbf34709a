/*
 * Shows the privacy text from the privacy.txt asset under a title taken from R.string.privacy,
 * with a button and a bottom drag that both close the screen. onCreate runs initView, initData and
 * initEvent in that order, and initData reads the asset through initAssets, which in turn uses
 * getString.
 */
package com.alnonor.fox.engtt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnonor.fox.engtt.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;

public class PrivacyFoxActivity extends BaseActivity implements OnBottomDragListener, View.OnClickListener{
	private static final String TAG = "PrivacyActivity";

	//UI显示区(查找View，İnitView)，常规静态变量，非常规静态变量<<<<<<<<<<

	private TextView tvDetail;
	private TextView tvProtocolOrPrivacy;

	//跳转<<<<<<<<<<

	public static Intent createIntent(Context context) {
		return new Intent(context, PrivacyFoxActivity.class);
	}

	/**
	 * Reads the stream line by line and appends a newline after each line, so any non-empty result
	 * ends with a newline and CRLF line endings become plain newlines; an empty stream gives an
	 * empty string.
	 */
	public static String getString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch does not run in
			// practice.
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			// On a read error, the stack trace is printed and the text read so far is returned.
			e.printStackTrace();
		}
		return sb.toString();
	}


	//生命周期、onClick<<<<<<<<<<

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The read button is the only view whose click this handles; it closes the screen.
		case R.id.bt_read_protocol:
			finish();
			break;

		default:
			break;
		}
	}
	
	//Override<<<<<<<<<<
	
	@Override
	public void onDragBottom(boolean rightToLeft) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_and_privacy_activity_fox);

		// initData and initEvent rely on the views found by initView, so this order must be kept.
		initView();
		initData();
		initEvent();
	}
	
	@Override
	public void initView() {//必须调用
		tvDetail = findViewById(R.id.tv_protocol_detail);
		tvProtocolOrPrivacy = findViewById(R.id.tvProtocolOrPrivacy);
	}
	
	@Override
	public void initData() {//必须调用
		tvProtocolOrPrivacy.setText(R.string.privacy);
		String privacyText = initAssets("privacy.txt");
		tvDetail.setText(privacyText);
	}
	
	@Override
	public void initEvent() {//必须调用
		this.findViewById(R.id.bt_read_protocol).setOnClickListener(this);
	}
	
	/**
	 * 读取assets中的文本文件，失败时返回null
	 */
	public String initAssets(String filename) {
		String privacy = null;
		try {
			// The stream is closed only when reading finishes without an IOException; if opening
			// fails, privacy stays null and null is returned.
			InputStream is = this.getAssets().open(filename);
			privacy = PrivacyFoxActivity.getString(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return privacy;
	}

}
