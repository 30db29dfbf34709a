package com.alnonor.fox.engtt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.util.CurrentBookNo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.SettingUtil;

/**
 * The host's part, shared by the start (AppStart) and the tests: the backend stand-in on a loopback
 * port with the server-address setting pointing at it, the phone's decoder (a media info for every
 * source), mounted storage, and a fresh logged-out app on the current book.
 */
public final class AppHost {

    /** Started once per run: HttpRequest reads the server address once, when it loads. */
    public static BackendServer server;

    public static void setUp() {
        if (server == null) {
            server = BackendServer.start();
        }
        server.unavailable = false;
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingUtil.SETTING, Context.MODE_PRIVATE)
                .edit().putString(SettingUtil.KEY_SERVER_ADDRESS, server.getBaseUrl()).commit();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the app keeps these in statics, which outlive one test's application
        XiaoxueFoxApplication.getInstance().logout();
        CurrentBookNo.setBookNo(33);
    }

    /** Runs the main looper in real time (HTTP replies come from other threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account registered on the backend stand-in as the register screen makes it, as the app's User. */
    public static User registerUser(String mobile, String password) {
        call("/sendsmscode?mobile=" + mobile + "&mode=2", null);
        JSONObject body = new JSONObject();
        body.put("username", mobile);
        body.put("password", MD5Util.MD5(password));
        body.put("authCode", server.lastSmsCode(mobile, 2));
        JSONObject data = call("/api/reg", body).getJSONObject("data");
        User user = new User(data.getLongValue("id"), mobile);
        user.setToken(data.getString("token"));
        user.setAutoLogin(true);
        return user;
    }

    /** One request to the backend stand-in: GET, or POST with a JSON body. */
    public static JSONObject call(String path, JSONObject body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = conn.getInputStream()) {
                return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
