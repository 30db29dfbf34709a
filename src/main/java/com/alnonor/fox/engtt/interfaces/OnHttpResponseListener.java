/*
 * Callbacks for an HTTP reply, split into success and error.
 */
package com.alnonor.fox.engtt.interfaces;

public interface OnHttpResponseListener {

	void onHttpSuccess(int requestCode, int resultCode, String resultJson);
	void onHttpError(int requestCode, Exception e);
}
