package com.alnonor.fox.engtt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.util.CurrentBookNo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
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
}
