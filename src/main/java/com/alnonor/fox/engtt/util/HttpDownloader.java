/*
 * Fetches a URL over HTTP, either as text or into a file under Constant.SDPATH. download joins the
 * response lines and returns whatever was read, which is empty on failure. downloadFile skips
 * files that already exist, streams new ones through FileUtils.writeInputStream2SD, and throws
 * when storage is unmounted or no file results. Both methods store the last URL built in the url
 * field.
 */
package com.alnonor.fox.engtt.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import zuo.biao.library.util.Log;

/**
 * HTTP请求 
 */
public class HttpDownloader {
	
	//最近一次请求的URL对象
	private URL url = null;
	
	//下载文本返回结果
	public String download(String urlStr){
		StringBuffer sb = new StringBuffer();
		BufferedReader bufferedReader = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// The stream is decoded with the default charset, and readLine drops line breaks, so
			// "a\nb" comes back as "ab".
			bufferedReader = new BufferedReader( new InputStreamReader(urlConn.getInputStream()));
			String line = null;
			while((line = bufferedReader.readLine())!=null){
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				bufferedReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * 根据文件的URL,将文件下载到手机的SD卡中 
	 * @return 0:文件下载成功;1:文件已经存在;下载失败时抛出RuntimeException
	 */
	public int downloadFile(String urlStr, String path, String fileName){
		
		InputStream input = null;
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			FileUtils fileUtils = new FileUtils();
			
			// Only existence is checked: a file already at path+fileName returns 1 without
			// comparing size or content.
			if(fileUtils.isFileExist(path + fileName)){
				Log.i("ContentValues", fileName + "该文件已存在");
				return  1;
			}else{
				File resultFile = null;
				try {
					input = getInputStreamFromUrl(urlStr);
					resultFile = fileUtils.writeInputStream2SD(path, fileName, input);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("ContentValues", "下载失败：" + e);
				} finally{
					try {
						if(input != null){
							input.close();
						}
					} catch (Exception e) {
						Log.e("ContentValues", "关闭失败：" + e);
						throw new RuntimeException("下载失败");
					}
				}
				// writeInputStream2SD returns null after deleting a partial file, and a failed
				// connection also leaves this null, so both cases end in the same
				// RuntimeException.
				if(resultFile == null){
					throw new RuntimeException("下载失败");
				}
			}
		}else{
			Log.i("ContentValues", "手机SD卡不存在");
			throw new RuntimeException("手机SD卡不存在");
		}
		
		return 0;
	}
	
	/**
	 * 根据URL得到输入流 
	 */
	public InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException{
		Log.i("ContentValues", "课本请求路径请求路径：" + urlStr);
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setRequestMethod("GET");
		
		// For an HTTP error status, getInputStream throws IOException. The caller owns the
		// returned stream and must close it.
		InputStream inputStream = urlConn.getInputStream();
		return inputStream;
	}
}
