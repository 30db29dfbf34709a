/*
 * Drives the point-reading screen for book 33, and its unlock and payment flow, under Robolectric
 * against AppHost's backend server. setUp runs the splash screen so book 33's data is stored
 * before any BookFoxActivity opens. The helpers turn anchor page coordinates into view positions,
 * send touch events to the ReadImageView, and tell which page is shown by anchor 1's Chinese text
 * (P1 to P4). Every MediaPlayer created is collected in players, so a test checks the newest one
 * for playback. Server orders are read inside a block synchronized on AppHost.server.
 */
package com.alnonor.fox.engtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnonor.fox.engtt.activity.BookFoxActivity;
import com.alnonor.fox.engtt.activity.LoginFoxActivity;
import com.alnonor.fox.engtt.activity.PayFoxActivity;
import com.alnonor.fox.engtt.activity.SplashFoxActivity;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.util.HttpRequest;
import com.alnonor.fox.engtt.widget.AnchorFox;
import com.alnonor.fox.engtt.widget.BookFoxResources;
import com.alnonor.fox.engtt.widget.ReadImageView;
import com.alnonor.fox.engtt.widget.VoiceFoxPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

/** J7 point-reading book 33 and J14 paying to unlock it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookJobsTest {

    /**
     * Chinese text of anchor 1 on pages 1 to 4, compared with page() to tell which page is shown.
     */
    private static final String P1 = "图书馆在哪里？", P2 = "这是美术室。", P3 = "几点了？", P4 = "该吃午饭了。";
    /**
     * Message of the unlock dialog; unlock() checks it before confirming.
     */
    private static final String UNLOCK = "当前内容需要解锁，是否解锁？";
    /**
     * Filled by the MediaPlayer create listener set in setUp; the last entry is the player created
     * most recently.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        AppHost.setUp();
        // Registered before any activity starts, so no player created during the test is missed.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        app = RuntimeEnvironment.getApplication();
        // the app's start stores book 33 in SQLite, then moves on to the main screen
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions are granted first, so the splash carries on instead of asking for them.
        Activity splash = Robolectric.buildActivity(SplashFoxActivity.class).setup().get();
        // The condition needs two things: a stored book version above 0, and the splash having
        // started its next screen.
        AppHost.waitFor(() -> BookFoxResources.getBookVersion() > 0 && shadowOf(splash).getNextStartedActivity() != null);
    }

    @Test
    public void pointReadsThePage() throws Exception {
        ActivityController<BookFoxActivity> c = Robolectric.buildActivity(BookFoxActivity.class).setup();
        BookFoxActivity a = c.get();
        // Three anchors on the image view mean page 1's anchors are loaded; the other tests check
        // the same before reading a page.
        AppHost.waitFor(() -> iv(a).getAnchors().size() == 3);
        assertEquals(P1, page(a));
        AnchorFox anchor = iv(a).getAnchors().get(2);
        // Anchor 2's centre in view pixels: the centre of its page box times scale().
        int x = (int) centerX(a, anchor), y = (int) centerY(a, anchor);
        int before = draw(a).getPixel(x, y);
        assertEquals(0xFF, Color.alpha(before)); // the page image is drawn

        // Tapping anchor 2 shows its Chinese in a popup, repaints the anchor area, and starts the
        // newest player at 2000 ms.
        tap(a, 2);
        assertEquals("它在一楼。", popupText(R.id.tv_zhongwen));
        assertNotEquals(before, draw(a).getPixel(x, y)); // highlighted
        MediaPlayer mp = players.get(players.size() - 1);
        assertTrue(mp.isPlaying());
        assertEquals(2000, mp.getCurrentPosition());

        // Pause and play swap which of btn_pause and btn_play is visible.
        click(a, R.id.btn_pause);
        assertFalse(mp.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_play).getVisibility());
        click(a, R.id.btn_play);
        assertTrue(mp.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_pause).getVisibility());
        // Once playback updates tv_chinese, it holds anchor 2's English line.
        AppHost.waitFor(() -> "It is on the first floor.".contentEquals(text(a, R.id.tv_chinese)));

        // modes is indexed by play mode: clicking modes[m] must set mode m, so tv_danjudiandu is
        // 0, tv_danjufudu is 1 and tv_dankefudu is 2. Going through 2, 1 and 0 ends on mode 0, and
        // each round also checks that the choice closes the popup.
        int[] modes = {R.id.tv_danjudiandu, R.id.tv_danjufudu, R.id.tv_dankefudu};
        for (int mode : new int[] {2, 1, 0}) {
            click(a, R.id.iv_pay_mobile);
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            popup.getContentView().findViewById(modes[mode]).performClick();
            assertEquals(mode, player(a).getPlayMode());
            assertFalse(popup.isShowing());
        }
        // Tapping anchor 3 moves tv_chinese to its line.
        tap(a, 3);
        AppHost.waitFor(() -> "Is this the office?".contentEquals(text(a, R.id.tv_chinese)));

        click(a, R.id.btn_next_page);
        assertEquals(P2, page(a));
        // Destroying and rebuilding the activity reopens it on page 2, so the last page read is
        // kept across screens.
        c.pause().stop().destroy();
        BookFoxActivity again = Robolectric.buildActivity(BookFoxActivity.class).setup().get();
        AppHost.waitFor(() -> iv(again).getAnchors().size() == 3);
        assertEquals(P2, page(again));
    }

    @Test
    public void turnsPagesAndJumpsByContents() {
        BookFoxActivity a = Robolectric.buildActivity(BookFoxActivity.class).setup().get();
        AppHost.waitFor(() -> iv(a).getAnchors().size() == 3);
        // On page 1, previous page only shows a toast and stays where it is.
        click(a, R.id.btn_previous_page);
        assertEquals("已是第一页", ShadowToast.getTextOfLatestToast());
        assertEquals(P1, page(a));
        // A swipe from 80% to 20% of the width moves forward a page; the reverse swipe moves back.
        fling(a, 0.8f, 0.2f);
        assertEquals(P2, page(a));
        fling(a, 0.2f, 0.8f);
        assertEquals(P1, page(a));

        click(a, R.id.btn_menu);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("课本目录", shadowOf(menu).getTitle().toString());
        String unit2 = "Unit 2 What time is it?";
        // The menu item is picked by its label, not its position; the jump lands on page 3 and
        // sets the title to that unit.
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(unit2));
        assertEquals(P3, page(a));
        assertEquals(unit2, text(a, R.id.tv_title).toString());

        click(a, R.id.btn_next_page);
        assertEquals(P4, page(a));
        // Page 4 is the last, so next page shows a toast and stays.
        click(a, R.id.btn_next_page);
        assertEquals("已是最后一页", ShadowToast.getTextOfLatestToast());
        assertEquals(P4, page(a));
    }

    /** Pages 1-2 are free; 3-4 ask to unlock: logged out -> login, logged in without the book -> pay. */
    @Test
    public void lockedPageAsksToUnlock() {
        BookFoxActivity a = Robolectric.buildActivity(BookFoxActivity.class).setup().get();
        AppHost.waitFor(() -> iv(a).getAnchors().size() == 3);
        click(a, R.id.btn_next_page);
        assertEquals(P2, page(a));
        // Page 2 is free, so no dialog has appeared yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(a, R.id.btn_next_page);
        assertEquals(UNLOCK, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Resetting means the next dialog found can only come from the tap below.
        ShadowAlertDialog.reset();
        // Tapping an anchor on a locked page brings the dialog back and plays nothing.
        tap(a, 1);
        assertFalse(players.get(players.size() - 1).isPlaying());
        // While logged out, confirming opens the login screen.
        assertEquals(LoginFoxActivity.class.getName(), unlock(a).getComponent().getClassName());

        // Once logged in without owning book 33, confirming opens the pay screen instead.
        login("13900000701");
        tap(a, 1);
        assertEquals(PayFoxActivity.class.getName(), unlock(a).getComponent().getClassName());
    }

    @Test
    public void paysToUnlockTheBook() {
        login("13900001401");
        BookFoxActivity a = Robolectric.buildActivity(BookFoxActivity.class).setup().get();
        AppHost.waitFor(() -> iv(a).getAnchors().size() == 3);
        click(a, R.id.btn_next_page);
        click(a, R.id.btn_next_page);
        // The pay screen is built from the intent that confirming the unlock dialog started.
        PayFoxActivity p = Robolectric.buildActivity(PayFoxActivity.class, unlock(a)).setup().get();
        // Waits on the price being shown as 12.00 and the ll_alipay option becoming visible.
        AppHost.waitFor(() -> "12.00".contentEquals(text(p, R.id.tv_pay_amount))
                && p.findViewById(R.id.ll_alipay).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_wechat_pay).getVisibility());
        assertEquals("小学英语四年级下册", text(p, R.id.txt_bookname).toString());
        assertTrue(text(p, R.id.pay_notice_str).toString().startsWith("《小学英语四年级下册》本册支付成功后将永久使用"));
        TextView refer = p.findViewById(R.id.tv_refer_price);
        assertEquals("原价:20.00", refer.getText().toString());
        // The original price is drawn struck through.
        assertTrue((refer.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Submitting before choosing a method only shows a toast.
        click(p, R.id.bt_pay_submit);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(p, R.id.ll_alipay);
        click(p, R.id.bt_pay_submit);
        // With ll_alipay chosen, submitting sends the order, and the test then waits on the 取消支付
        // toast.
        AppHost.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.Order order;
        synchronized (AppHost.server) {
            assertEquals(1, AppHost.server.orders.stream().filter(o -> o.userId == userId()).count());
            order = AppHost.server.orders.stream().filter(o -> o.userId == userId()).findFirst().get();
            // amount is in hundredths, so 12.00 becomes 1200; payMode is 0 for this book payment
            // and paid is still false.
            assertEquals(Arrays.asList(33, 0, "alipay", 1200, false),
                    Arrays.asList(order.bookNo, order.payMode, order.payType, order.amount, order.paid));
        }
        // The pay-result broadcast makes the pay screen recheck the order and close.
        app.sendBroadcast(new Intent("BROADCAST_ACTION_PAY_RESULT"));
        String[] synced = new String[1]; // asked after the page's own re-sync
        HttpRequest.getMyBooks(0, (code, json, e) -> synced[0] = json);
        AppHost.waitFor(() -> p.isFinishing() && synced[0] != null);
        tap(a, 1); // unpaid: still locked
        assertFalse(players.get(players.size() - 1).isPlaying());

        synchronized (AppHost.server) {
            // Marking the order paid on the server lets the next pay result succeed.
            order.paid = true;
        }
        PayFoxActivity p2 = Robolectric.buildActivity(PayFoxActivity.class, unlock(a)).setup().get();
        app.sendBroadcast(new Intent("BROADCAST_ACTION_PAY_RESULT"));
        // This time the pay screen closes with the 解锁成功 toast.
        AppHost.waitFor(() -> p2.isFinishing() && "解锁成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowAlertDialog.reset();
        // Now the tap opens no dialog, shows page 3's Chinese and plays.
        tap(a, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(P3, popupText(R.id.tv_zhongwen));
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    // ---- helpers ----

    private static ReadImageView iv(Activity a) {
        return a.findViewById(R.id.anchor_iv);
    }

    private static String page(Activity a) {
        // Anchor 1's Chinese identifies the page, which is why P1 to P4 are compared with it.
        return iv(a).getAnchors().get(1).chinese;
    }

    private static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String popupText(int id) {
        // Reads from the most recent popup window, the one the last tap opened.
        return ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id)).getText().toString();
    }

    /** The page image's scale in the view: book 33's pages are 600 x 900. */
    private static float scale(Activity a) {
        // The smaller ratio fits the whole page into the view: a 1080 x 1920 view gives min(1.8,
        // 2.13) = 1.8.
        return Math.min(iv(a).getWidth() / 600f, iv(a).getHeight() / 900f);
    }

    private static float centerX(Activity a, AnchorFox anchor) {
        // Page x times the scale, with no offset, so it treats the image as starting at the view's
        // left edge: a box from 10 to 110 gives 60 × 1.8 = 108.
        return (anchor.left + anchor.right) / 2f * scale(a);
    }

    private static float centerY(Activity a, AnchorFox anchor) {
        return (anchor.top + anchor.bottom) / 2f * scale(a);
    }

    private static Bitmap draw(Activity a) {
        // Draws the view into an offscreen ARGB bitmap so single pixels can be read.
        Bitmap b = Bitmap.createBitmap(iv(a).getWidth(), iv(a).getHeight(), Bitmap.Config.ARGB_8888);
        iv(a).draw(new Canvas(b));
        return b;
    }

    private static void tap(Activity a, int seq) {
        AnchorFox anchor = iv(a).getAnchors().get(seq);
        // A down and an up at the anchor's centre, 50 ms apart, form a tap.
        touch(a, MotionEvent.ACTION_DOWN, centerX(a, anchor), centerY(a, anchor), 0);
        touch(a, MotionEvent.ACTION_UP, centerX(a, anchor), centerY(a, anchor), 50);
    }

    private static void fling(Activity a, float from, float to) {
        // A horizontal swipe at half the view's height; from and to are fractions of the width,
        // with one move halfway between them.
        float w = iv(a).getWidth(), y = iv(a).getHeight() / 2f;
        touch(a, MotionEvent.ACTION_DOWN, w * from, y, 0);
        touch(a, MotionEvent.ACTION_MOVE, w * (from + to) / 2, y, 10);
        touch(a, MotionEvent.ACTION_UP, w * to, y, 20);
    }

    /**
     * Down time of the current gesture, shared by all of its later events.
     */
    private static long down;

    private static void touch(Activity a, int action, float x, float y, long at) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Only a down starts a new gesture; moves and ups reuse its time.
            down = SystemClock.uptimeMillis();
        }
        // Each event time is the down time plus at ms, which keeps a gesture's events in order.
        iv(a).dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the unlock dialog and returns the screen it opens. */
    private static Intent unlock(Activity a) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(UNLOCK, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent of the screen that confirming started, or null if none was started.
        return shadowOf(a).getNextStartedActivity();
    }

    private static VoiceFoxPlayer player(BookFoxActivity a) throws Exception {
        // audioLoader is a private field, so it is read through reflection.
        Field f = BookFoxActivity.class.getDeclaredField("audioLoader");
        f.setAccessible(true);
        return (VoiceFoxPlayer) f.get(a);
    }

    private static long userId() {
        return XiaoxueFoxApplication.getInstance().getCurrentUserId();
    }

    /** Registers a new phone on the server and saves that user as logged in (owning nothing). */
    private static void login(String phone) {
        // Every call uses the same password, so each caller must pass a phone number not yet
        // registered.
        User user = AppHost.registerUser(phone, "abc123");
        // Keeps the set object itself, so the wait below can tell when it has been replaced.
        Set<Integer> books = user.getBookNos();
        XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
        // its owned-books sync replaces the set when the (empty) answer arrives
        AppHost.waitFor(() -> user.getBookNos() != books);
    }
}
