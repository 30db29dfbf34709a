package zuo.biao.library.manager;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zuo.biao.library.interfaces.OnHttpResponseListener;

/**
 * Stand-in for ZBLibrary's HttpManager (zuo.biao.library), which no Maven registry serves;
 * written from this app's calls. Plain HttpURLConnection on a background thread; the listener
 * is called on the main thread.
 */
public class HttpManager {

    private static final int TIMEOUT = 15000;
    private static final HttpManager INSTANCE = new HttpManager();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public void get(Map<String, Object> request, String url, int requestCode,
            OnHttpResponseListener listener) {
        String query = encode(request);
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        execute(fullUrl, null, null, requestCode, listener);
    }

    public void post(Map<String, Object> request, String url, boolean isJson, int requestCode,
            OnHttpResponseListener listener) {
        if (isJson) {
            execute(url, JSON.toJSONString(request), "application/json;charset=UTF-8",
                    requestCode, listener);
        } else {
            execute(url, encode(request), "application/x-www-form-urlencoded;charset=UTF-8",
                    requestCode, listener);
        }
    }

    private static String encode(Map<String, Object> request) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : request.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private void execute(final String url, final String body, final String contentType,
            final int requestCode, final OnHttpResponseListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    result = request(url, body, contentType);
                } catch (Exception e) {
                    error = e;
                }
                final String r = result;
                final Exception e = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onHttpResponse(requestCode, r, e);
                    }
                });
            }
        });
    }

    private static String request(String url, String body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
