/*
 * Drives the account, Me, suggestion and About screens end to end under Robolectric against the
 * local BackendServer that AppHost starts, and checks both what the UI shows (toasts, started
 * activities, dialogs, clipboard) and what the server stored. Each test builds a screen with
 * open(), fills fields with type() and presses views with click(). It then uses next() or
 * AppHost.waitFor to pump the main looper until the HTTP reply, which arrives on another thread,
 * has produced a toast or a started activity. Reads of the server's users or suggestions hold the
 * lock on AppHost.server. Server switches that setUp does not reset are restored in finally,
 * because one server serves the whole run.
 */
package com.alnonor.fox.engtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alnonor.fox.engtt.activity.AboutActivityFox;
import com.alnonor.fox.engtt.activity.LoginFoxActivity;
import com.alnonor.fox.engtt.activity.MainFoxActivity;
import com.alnonor.fox.engtt.activity.MineFoxActivity;
import com.alnonor.fox.engtt.activity.PrivacyFoxActivity;
import com.alnonor.fox.engtt.activity.ProtocolFoxActivity;
import com.alnonor.fox.engtt.activity.RegisterFoxActivity;
import com.alnonor.fox.engtt.activity.ResetPwdFoxActivity;
import com.alnonor.fox.engtt.activity.SuggestFoxActivity;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import zuo.biao.library.util.MD5Util;

@RunWith(RobolectricTestRunner.class)
public class AccountAndMeJobsTest {

    /**
     * Every screen in these tests runs in this application instance, so its current user is the
     * state the assertions read after a login, registration or logout.
     */
    private static XiaoxueFoxApplication app() {
        return XiaoxueFoxApplication.getInstance();
    }

    @Before
    public void setUp() {
        // Must run before any screen opens: it points the server-address setting at the backend
        // and logs the app out, so no test inherits the user an earlier test saved.
        AppHost.setUp();
    }

    /** J3: from login's link, phone -> SMS code (countdown), register -> account, user saved, main. */
    @Test
    public void registerCreatesAccountAndOpensMain() {
        // The login screen is opened only to follow its register link; the returned intent is then
        // built into the register screen itself.
        Activity reg = open(fromScreen(LoginFoxActivity.createIntent(app()), R.id.tv_login_register));
        String phone = "13900000301";
        type(reg, R.id.et_register_username, phone);
        click(reg, R.id.tv_register_sms_call);
        // The SMS request is asynchronous, so waiting on the toast pumps the main looper until the
        // server's reply has been handled.
        AppHost.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView smsButton = reg.findViewById(R.id.tv_register_sms_call);
        // While the countdown runs, the button shows digits followed by "s" and ignores taps.
        assertTrue(smsButton.getText().toString().matches("\\d+s") && !smsButton.isClickable());
        type(reg, R.id.et_register_pwd_input, "secret1");
        // Mode 2 is the mode AppHost.registerUser also requests; the code is read back from the
        // server's record instead of from a real SMS.
        type(reg, R.id.et_register_auth_code, AppHost.server.lastSmsCode(phone, 2));
        ((CheckBox) reg.findViewById(R.id.cb_protocol)).setChecked(true);
        click(reg, R.id.bt_register_submit);

        // nextScreen blocks until the register reply has started the main screen, so the checks
        // below see the state the reply saved.
        assertEquals(MainFoxActivity.class.getName(), nextScreen(reg));
        BackendServer.User onServer = serverUser(phone);
        // The server holds the MD5 of the password, so the screen must hash it before sending.
        assertEquals(MD5Util.MD5("secret1"), onServer.password);
        User saved = app().getCurrentUser();
        // Joining the three values checks id, token and phone in one assertion; a mismatch in any
        // of them makes the two strings differ.
        assertEquals(onServer.id + onServer.token + phone, saved.getId() + saved.getToken() + saved.getPhone());
        assertTrue(saved.isAutoLogin());
    }

    /** J3 rules: phone, password, code, agreement box in that order; a wrong code: server's msg, no user. */
    @Test
    public void registerChecksInOrderAndShowsServerRefusal() {
        Activity reg = open(RegisterFoxActivity.createIntent(app()));
        String phone = "13900000302";
        // Round 0 types nothing, so submit meets an empty phone; round 1 adds the phone and the
        // toast moves to the password; round 2 adds the password and the toast asks for the code.
        String[] fields = {null, phone, "secret1"};
        int[] ids = {0, R.id.et_register_username, R.id.et_register_pwd_input};
        String[] toasts = {"请输入手机号", "请输入密码", "请输入验证码"};
        for (int i = 0; i < 3; i++) {
            if (fields[i] != null) {
                type(reg, ids[i], fields[i]);
            }
            click(reg, R.id.bt_register_submit);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // A real code is fetched so that the only thing still missing is the agreement box.
        click(reg, R.id.tv_register_sms_call);
        AppHost.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = AppHost.server.lastSmsCode(phone, 2);
        type(reg, R.id.et_register_auth_code, code);
        click(reg, R.id.bt_register_submit);
        assertEquals("请阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());

        ((CheckBox) reg.findViewById(R.id.cb_protocol)).setChecked(true);
        // Picks a six-digit code that differs from the real one whichever value it had, so the
        // server is sure to refuse it.
        type(reg, R.id.et_register_auth_code, code.equals("123456") ? "654321" : "123456");
        click(reg, R.id.bt_register_submit);
        AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // serverUser gives null when no user has this phone, which proves the refused attempt left
        // no account.
        assertNull(serverUser(phone));
        assertFalse(app().isLoggedIn());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    /** J4: phone + password -> user with id, token (the server's), auto-login saved; device id sent; main. */
    @Test
    public void loginSavesUserAndOpensMain() {
        String phone = "13900000401";
        // The account is made through the API, so only the login screen's own path is exercised.
        createAccount(phone, "secret1");
        Activity login = open(LoginFoxActivity.createIntent(app()));
        login(login, phone, "secret1");

        assertEquals(MainFoxActivity.class.getName(), nextScreen(login));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        BackendServer.User onServer = serverUser(phone);
        User saved = app().getCurrentUser();
        assertEquals(onServer.id + onServer.token, saved.getId() + saved.getToken());
        assertTrue(saved.isAutoLogin());
        // The login request must carry a device id, which the server keeps on the user.
        assertTrue(onServer.deviceId != null && !onServer.deviceId.isEmpty());
    }

    /** J5: login's link -> mode-1 code -> reset -> login screen; the new password works, the old one fails. */
    @Test
    public void forgotAndResetPassword() {
        String phone = "13900000501";
        createAccount(phone, "oldpass1");
        Activity forget = open(fromScreen(LoginFoxActivity.createIntent(app()), R.id.tv_login_forget_pwd));
        type(forget, R.id.et_retrieve_tel, phone);
        click(forget, R.id.retrieve_sms_call);
        // Mode 1 is the retrieval code; the wait is on the server's record, not on a toast.
        AppHost.waitFor(() -> AppHost.server.lastSmsCode(phone, 1) != null);
        type(forget, R.id.et_retrieve_code_input, AppHost.server.lastSmsCode(phone, 1));
        click(forget, R.id.bt_retrieve_submit);
        Intent resetIntent = next(forget);
        assertEquals(ResetPwdFoxActivity.class.getName(), resetIntent.getComponent().getClassName());
        assertEquals(serverUser(phone).id, app().getCurrentUserId()); // saved, so the reset carries its token

        Activity reset = open(resetIntent);
        type(reset, R.id.et_reset_pwd, "newpass1");
        click(reset, R.id.bt_reset_submit);
        Intent loginIntent = next(reset);
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginFoxActivity.class.getName(), loginIntent.getComponent().getClassName());
        assertEquals(MD5Util.MD5("newpass1"), serverUser(phone).password);

        Activity login = open(loginIntent);
        login(login, phone, "oldpass1");
        // The old password must now be refused with a toast and no screen opened.
        AppHost.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        login(login, phone, "newpass1");
        assertEquals(MainFoxActivity.class.getName(), nextScreen(login));
        // The token the app keeps must be the one the server holds after this last login.
        assertEquals(serverUser(phone).token, app().getCurrentUser().getToken());
    }

    /** J6: register's links open protocol / privacy: title from strings, body from assets; read button closes. */
    @Test
    public void protocolAndPrivacyShowAssetText() throws Exception {
        Activity reg = open(RegisterFoxActivity.createIntent(app()));
        int[] links = {R.id.tv_protocol, R.id.tv_privacy};
        int[] titles = {R.string.protocol, R.string.privacy};
        String[] assets = {"protocol.txt", "privacy.txt"};
        Class<?>[] screens = {ProtocolFoxActivity.class, PrivacyFoxActivity.class};
        // Each round follows one link, compares the title with the string resource and the body
        // with the asset file, then presses the read button.
        for (int i = 0; i < 2; i++) {
            click(reg, links[i]);
            Intent intent = shadowOf(reg).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity page = open(intent);
            assertEquals(page.getString(titles[i]), text(page, R.id.tvProtocolOrPrivacy));
            String expected;
            try (InputStream in = page.getAssets().open(assets[i])) {
                // Line endings are normalised and both sides trimmed, so CRLF in the asset or
                // outer whitespace cannot fail the compare.
                expected = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n").trim();
            }
            assertEquals(expected, text(page, R.id.tv_protocol_detail).trim());
            click(page, R.id.bt_read_protocol);
            assertTrue(page.isFinishing());
        }
    }

    /** J11 logged in: masked phone, share chooser with the download link, suggestion, about; logout only on confirm. */
    @Test
    public void meLoggedInSharesAndLogsOut() {
        // logIn saves the user directly, skipping the login screen.
        BackendServer.User u = logIn("13900001101");
        Activity mine = open(fromScreen(MainFoxActivity.createIntent(app()), R.id.btn_mine));
        // The middle four digits are masked: 13900001101 is shown as 139****1101.
        assertEquals("139****1101", text(mine, R.id.tv_mine_username));
        click(mine, R.id.llShare);
        Intent chooser = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(AppHost.server.getBaseUrl() + "/i/a"));
        assertEquals(SuggestFoxActivity.class.getName(), opens(mine, R.id.llSuggest));
        assertEquals(AboutActivityFox.class.getName(), opens(mine, R.id.llSettingAbout));

        click(mine, R.id.llSettingLogout);
        // The negative button dismisses the dialog and the user stays logged in.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app().isLoggedIn());
        click(mine, R.id.llSettingLogout);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(app().isLoggedIn());
        assertTrue(mine.isFinishing());
        // After a confirmed logout the server's copy of the user loses its token, set on a server
        // thread, so it is read under the same lock.
        AppHost.waitFor(() -> {
            synchronized (AppHost.server) {
                return u.token == null;
            }
        });
    }

    /** J11 logged out: the phone row and suggestion open login; logout says "您未登录" and asks nothing. */
    @Test
    public void meLoggedOutSendsToLogin() {
        Activity mine = open(MineFoxActivity.createIntent(app()));
        // With no user, both rows start the login screen instead of their own pages.
        assertEquals(LoginFoxActivity.class.getName(), opens(mine, R.id.llMobile));
        assertEquals(LoginFoxActivity.class.getName(), opens(mine, R.id.llSuggest));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        click(mine, R.id.llSettingLogout);
        assertEquals("您未登录", ShadowToast.getTextOfLatestToast());
        // No dialog was shown at all, not even a dismissed one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** J12: the text goes to the server with the user's token -> thanks, Me opens. */
    @Test
    public void suggestionReachesServer() {
        BackendServer.User u = logIn("13900001201");
        Activity suggest = open(fromScreen(MineFoxActivity.createIntent(app()), R.id.llSuggest));
        type(suggest, R.id.et_suggest_detail, "多加一些练习");
        // the server does not answer: the button is free again for a second try
        AppHost.server.unavailable = true;
        click(suggest, R.id.bt_suggest_submit);
        AppHost.waitFor(() -> "提交失败，请再试一次".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(suggest.findViewById(R.id.bt_suggest_submit).isEnabled());
        // With the server back, the second tap must go through; setUp also clears this flag for
        // the next test.
        AppHost.server.unavailable = false;
        click(suggest, R.id.bt_suggest_submit);
        assertEquals(MineFoxActivity.class.getName(), nextScreen(suggest));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        synchronized (AppHost.server) {
            // The stored suggestion must carry both this user's id and the exact text.
            assertTrue(AppHost.server.suggestions.stream().anyMatch(s -> s.userId == u.id && s.text.equals("多加一些练习")));
        }
    }

    /** J12 rules: blank text is refused locally; a stale token (logged in elsewhere, code 11) -> "请先登录". */
    @Test
    public void suggestionRefusals() {
        BackendServer.User u = logIn("13900001202");
        Activity suggest = open(SuggestFoxActivity.createIntent(app()));
        // Text of only spaces counts as blank and is refused before any request.
        type(suggest, R.id.et_suggest_detail, "   ");
        click(suggest, R.id.bt_suggest_submit);
        assertEquals("请输入意见反馈", ShadowToast.getTextOfLatestToast());
        JSONObject relogin = new JSONObject();
        relogin.put("username", "13900001202");
        relogin.put("password", MD5Util.MD5("secret1"));
        // A second login through the API leaves the token the app holds out of date, so the next
        // submit is refused as logged in elsewhere.
        AppHost.call("/api/login", relogin);
        type(suggest, R.id.et_suggest_detail, "stale");
        click(suggest, R.id.bt_suggest_submit);
        AppHost.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(suggest).getNextStartedActivity());
        synchronized (AppHost.server) {
            // Neither the blank nor the refused submission may have been stored.
            assertTrue(AppHost.server.suggestions.stream().noneMatch(s -> s.userId == u.id));
        }
    }

    /** J13: version shown, contact copied, newer version -> dialog -> browser chooser with its url; privacy link. */
    @Test
    public void aboutShowsVersionCopiesContactAndOffersUpdate() {
        Activity about = open(fromScreen(MineFoxActivity.createIntent(app()), R.id.llSettingAbout));
        // Both version views show the same version name.
        assertEquals("1.0.1", text(about, R.id.tv_app_version));
        assertEquals("1.0.1", text(about, R.id.tv_version));
        click(about, R.id.llAboutContactUs);
        ClipboardManager cm = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the contact row copies the developer_concat string to the clipboard.
        assertEquals(about.getString(R.string.developer_concat), cm.getPrimaryClip().getItemAt(0).getText().toString());

        AlertDialog dialog = updateDialog(about);
        // With the server's default latest version, the dialog names 1.0.2, newer than the shown
        // 1.0.1.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.0.2"));
        // An optional update keeps a visible cancel button.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The browser chooser wraps an ACTION_VIEW whose data is the server's download url.
        assertEquals(AppHost.server.getBaseUrl() + "/i/a", view.getDataString());
        assertEquals(PrivacyFoxActivity.class.getName(), opens(about, R.id.llPrivacy));
    }

    /** J13 rules: a forced update offers no "cancel"; no newer version -> the server's message. */
    @Test
    public void aboutForcedAndNoUpdate() {
        Activity about = open(AboutActivityFox.createIntent(app()));
        // setUp does not reset forceUpdate or latestVersion, so finally restores their defaults
        // for later tests on the shared server.
        try {
            AppHost.server.forceUpdate = true;
            AlertDialog dialog = updateDialog(about);
            // A forced dialog passes whether it has no negative button or keeps one hidden.
            assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE) == null
                    || dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
            // 101 is not newer than the installed version, so the server answers that the app is
            // current.
            AppHost.server.latestVersion = 101;
            click(about, R.id.llSearchUpdate);
            AppHost.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            // No new dialog was shown, so the latest is still the forced one.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
        } finally {
            AppHost.server.forceUpdate = false;
            AppHost.server.latestVersion = 102;
        }
    }

    /**
     * Taps check-for-update and waits for a dialog; it returns whichever dialog is latest, so one
     * shown earlier in the same test would end the wait at once.
     */
    private static AlertDialog updateDialog(Activity about) {
        click(about, R.id.llSearchUpdate);
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // With a condition that is already true, waitFor still idles the main looper once, so the
        // click's posted work runs before the caller asserts.
        AppHost.waitFor(() -> true);
    }

    /**
     * Taking the started intent removes it from the queue, so a later next() sees only newer ones.
     */
    private static String opens(Activity a, int id) {
        click(a, id);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Builds the screen, taps one view on it and returns the intent that tap started, or null when
     * nothing started.
     */
    private static Intent fromScreen(Intent screen, int id) {
        Activity a = open(screen);
        click(a, id);
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent next(Activity a) { // the next screen, once the server's reply is in
        // peek leaves the intent queued, so the get below returns and removes that same one.
        AppHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String nextScreen(Activity a) {
        return next(a).getComponent().getClassName();
    }

    private static void login(Activity login, String phone, String pwd) {
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_pwd, pwd);
        click(login, R.id.bt_login_submit);
    }

    /**
     * setup() takes the activity through create, start and resume; an unknown class name fails the
     * test as an AssertionError.
     */
    private static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly with no key events; the screens read their fields only when submit is
     * pressed.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Gives null when no user has the phone and the first match if several do; the lock keeps the
     * list steady while server threads change it.
     */
    private static BackendServer.User serverUser(String phone) {
        synchronized (AppHost.server) {
            return AppHost.server.users.stream().filter(u -> u.mobile.equals(phone)).findFirst().orElse(null);
        }
    }

    /** An account made through the server's API, saved as the app's current user. */
    private static BackendServer.User logIn(String phone) {
        // The user is saved as current, so screens opened afterwards behave as logged in.
        app().saveCurrentUser(AppHost.registerUser(phone, "secret1"));
        return serverUser(phone);
    }

    /**
     * The account exists on the server while the app stays logged out.
     */
    private static BackendServer.User createAccount(String phone, String pwd) {
        AppHost.registerUser(phone, pwd);
        return serverUser(phone);
    }
}
