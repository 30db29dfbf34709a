package zuo.biao.library.interfaces;

/**
 * Stand-in for ZBLibrary's OnHttpResponseListener (zuo.biao.library), which no Maven registry
 * serves; written from this app's calls.
 */
public interface OnHttpResponseListener {
    void onHttpResponse(int requestCode, String resultJson, Exception e);
}
