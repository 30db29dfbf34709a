/*
 * Tests the start screen, the main screen and the runtime permission helper under Robolectric,
 * against AppHost's server. startSplash builds SplashFoxActivity and returns the first intent it
 * starts; the start tests set up a saved user and the permission state before the splash runs. The
 * main-screen test clicks each button in turn. The helper test requests permissions twice, answers
 * through the helper activity, and compares the listener callbacks in order.
 */
package com.alnonor.fox.engtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alnonor.fox.engtt.activity.BookFoxActivity;
import com.alnonor.fox.engtt.activity.MainFoxActivity;
import com.alnonor.fox.engtt.activity.MineFoxActivity;
import com.alnonor.fox.engtt.activity.MoreSourceActivity;
import com.alnonor.fox.engtt.activity.RequestPermissionsHelpFoxActivity;
import com.alnonor.fox.engtt.activity.RewardFoxActivity;
import com.alnonor.fox.engtt.activity.SplashFoxActivity;
import com.alnonor.fox.engtt.activity.WordPracticeFoxActivity;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.manager.DataFoxManager;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.util.AppPermissionUtil;
import com.alnonor.fox.engtt.util.CurrentBookNo;
import com.alnonor.fox.engtt.widget.BookFoxResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.util.DataKeeper;

/** J1 start, J2 main screen, J17 runtime permissions helper. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The two permissions the start screen and the helper request, in the order they ask for them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent startSplash() {
        Activity splash = Robolectric.buildActivity(SplashFoxActivity.class).setup().get();
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] next = new Intent[1];
        // Stores and checks in one step: getNextStartedActivity removes the intent it returns, so
        // the first non-null one must be kept.
        AppHost.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void startSavesDeviceKeepsAutoLoginFetchesBookThenOpensMain() {
        User user = AppHost.registerUser("13900000001", "secret1");
        // Saved as the current user, so the splash finds a user to log in automatically.
        XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
        // Granted up front, so the splash does not stop to ask.
        shadowOf(app).grantPermissions(PERMISSIONS);

        Intent next = startSplash();

        assertEquals(MainFoxActivity.class.getName(), next.getComponent().getClassName());
        // A device id is cached under DEVICE_INFO_CACHE once the splash has run.
        assertNotNull(DataKeeper.get("DEVICE_INFO_CACHE", "DEVICE_ID"));
        // Book 33's four pages are stored once the book fetch completes.
        AppHost.waitFor(() -> BookFoxResources.getPageCount(app) == 4);
        assertTrue(XiaoxueFoxApplication.getInstance().isLoggedIn());
        User stored = DataFoxManager.getInstance().getCurrentUser(); // what the next start reads
        // Token, phone and the auto-login flag are joined, so one assertion compares all three.
        assertEquals(user.getToken() + user.getPhone() + true, stored.getToken() + stored.getPhone() + stored.isAutoLogin());
    }

    @Test
    public void startLogsOutStaleOrNonAutoLoginUsersAndAsksForPermissions() {
        User stale = AppHost.registerUser("13900000002", "secret1");
        // A token the server does not know makes the splash log the user out.
        stale.setToken("stale");
        XiaoxueFoxApplication.getInstance().saveCurrentUser(stale);
        Activity splash = Robolectric.buildActivity(SplashFoxActivity.class).setup().get();
        AppHost.waitFor(() -> !XiaoxueFoxApplication.getInstance().isLoggedIn());

        // No permissions were granted, so the splash asked for both.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        // Denying both makes the splash show a toast and finish.
        splash.onRequestPermissionsResult(asked.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请赋予权限,重新进入APP", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());

        User manual = AppHost.registerUser("13900000003", "secret1");
        // With auto-login off, the saved user is not logged in right after the splash is set up,
        // with no waiting.
        manual.setAutoLogin(false);
        XiaoxueFoxApplication.getInstance().saveCurrentUser(manual);
        Robolectric.buildActivity(SplashFoxActivity.class).setup();
        assertFalse(XiaoxueFoxApplication.getInstance().isLoggedIn());
    }

    @Test
    public void mainOpensEachPartOnTheCurrentBook() {
        Activity main = Robolectric.buildActivity(MainFoxActivity.class).setup().get();
        // buttons[i] must open screens[i].
        int[] buttons = {R.id.btn_point_read, R.id.btn_word_practice, R.id.btn_mine, R.id.btn_more_source, R.id.btn_reward};
        Class<?>[] screens = {BookFoxActivity.class, WordPracticeFoxActivity.class, MineFoxActivity.class,
                MoreSourceActivity.class, RewardFoxActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // All of these screens run on book 33, the current book.
        assertEquals(33, CurrentBookNo.getBookNo());
    }

    @Test
    public void permissionHelperReportsGrantedAndDenied() {
        Activity main = Robolectric.buildActivity(MainFoxActivity.class).setup().get();
        List<String> results = new ArrayList<>();
        AppPermissionUtil.OnPermissionListener listener = new AppPermissionUtil.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                results.add("granted");
            }

            @Override
            public void onPermissionDenied() {
                results.add("denied");
            }
        };
        // All granted in the first round; in the second, one is denied, which must give
        // onPermissionDenied.
        int[][] answers = {{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED},
                {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}};
        for (int[] answer : answers) {
            // requestPermissions opens RequestPermissionsHelpFoxActivity, which makes the actual
            // request.
            AppPermissionUtil.requestPermissions(main, PERMISSIONS, listener);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(RequestPermissionsHelpFoxActivity.class.getName(), intent.getComponent().getClassName());
            Activity helper = Robolectric.buildActivity(RequestPermissionsHelpFoxActivity.class, intent).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(helper).getLastRequestedPermission();
            assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
            // Passing the answer to the helper calls the listener and finishes the helper.
            helper.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, answer);
            assertTrue(helper.isFinishing());
        }
        // One callback per round, in the order of the rounds.
        assertEquals(List.of("granted", "denied"), results);
    }
}
