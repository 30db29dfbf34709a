/*
 * Covers the reward screen and the more-resources screen for trial book 32 under Robolectric, plus
 * one direct check of FileUtils writing a stream to storage. The reward test checks the preset
 * buttons, the need to choose a pay type, and the order sent to AppHost's server. The download
 * test clears book 32's page and voice folders, then runs a failed and a working download,
 * reading, deleting and downloading again. Every download goes through startLoading, and
 * download() adds the success checks. orders() copies a user's orders under the server's lock.
 */
package com.alnonor.fox.engtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alnonor.fox.engtt.activity.BookFoxActivity;
import com.alnonor.fox.engtt.activity.LoadingActivity;
import com.alnonor.fox.engtt.activity.MoreSourceActivity;
import com.alnonor.fox.engtt.activity.RewardFoxActivity;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.util.Constant;
import com.alnonor.fox.engtt.util.CurrentBookNo;
import com.alnonor.fox.engtt.util.FileUtils;
import com.alnonor.fox.engtt.widget.BookFoxResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** J15 reward and J16 more resources (download, read, delete and re-download trial book 32). */
@RunWith(RobolectricTestRunner.class)
public class RewardAndMoreSourceTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void rewardPresetsNeedAPayTypeAndSendTheAmountInHundredths() {
        // A fresh user saved as logged in, so orders() can pick out this user's orders by id.
        User user = AppHost.registerUser("13900001501", "pw1234");
        XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
        RewardFoxActivity a = Robolectric.buildActivity(RewardFoxActivity.class,
                RewardFoxActivity.createIntent(app)).setup().get();
        EditText amount = a.findViewById(R.id.et_reward_amount);
        // Each preset is clicked in this order, and the amount field is read right after each
        // click.
        int[] presets = {R.id.bt_amount_200, R.id.bt_amount_100, R.id.bt_amount_50, R.id.bt_amount_20};
        String[] filled = new String[4];
        for (int i = 0; i < 4; i++) {
            a.findViewById(presets[i]).performClick();
            filled[i] = amount.getText().toString();
        }
        assertArrayEquals(new String[]{"50", "20", "10", "5"}, filled);

        // Submitting before a reward method is chosen shows a toast and sends no order.
        a.findViewById(R.id.bt_reward_submit).performClick();
        AppHost.waitFor(() -> "请选择打赏方式".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(orders(user).isEmpty());

        a.findViewById(R.id.ll_alipay).performClick();
        // 4.35 reaches the server as 435, in hundredths, with payMode 1, where the book payment
        // test sees 0.
        amount.setText("4.35");
        a.findViewById(R.id.bt_reward_submit).performClick();
        AppHost.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        List<BackendServer.Order> orders = orders(user);
        assertEquals(1, orders.size());
        BackendServer.Order o = orders.get(0);
        assertEquals("1 alipay 435 false", o.payMode + " " + o.payType + " " + o.amount + " " + o.paid);
    }

    @Test
    public void trialBookDownloadsReadsDeletesAndDownloadsAgain() throws Exception {
        // Book 32's image and audio folders under Constant.SDPATH.
        File pages = new File(Constant.SDPATH + "/page/32/");
        File voice = new File(Constant.SDPATH + "/voice/32/");
        // Both folders are cleared first, so the test starts with the book not downloaded.
        deleteDir(pages);
        deleteDir(voice);
        MoreSourceActivity more = Robolectric.buildActivity(MoreSourceActivity.class,
                MoreSourceActivity.createIntent(app)).setup().get();

        // not downloaded yet: reading book 32 opens nothing
        more.findViewById(R.id.btn_pointRead).performClick();
        assertNull(shadowOf(more).getNextStartedActivity());

        // the server does not answer: the loading screen says so and closes, nothing is downloaded
        AppHost.server.unavailable = true;
        // startLoading confirms the download, and the test then waits on the loading screen
        // finishing.
        AppHost.waitFor(startLoading(more)::isFinishing);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // getDownState is 0 after a failure or a delete, and 1 after a download that succeeded, as
        // download() checks.
        assertEquals(0, BookFoxResources.getDownState());
        // The server is switched back on before the real download.
        AppHost.server.unavailable = false;

        download(more);
        // Nine files match the stub data byte for byte: for each of pages 1 to 3, one image and
        // two audio files.
        assertFiles(pages, voice);

        more.findViewById(R.id.btn_pointRead).performClick();
        // Once downloaded, reading starts BookFoxActivity and sets the current book to 32.
        Intent read = shadowOf(more).getNextStartedActivity();
        assertEquals(BookFoxActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(32, CurrentBookNo.getBookNo());
        BookFoxActivity book = Robolectric.buildActivity(BookFoxActivity.class, read).setup().get();
        // The downloaded page 1 image decodes at 600 px wide.
        Bitmap image = BookFoxResources.getAnchorImage(book, 1);
        assertNotNull(image);
        assertEquals(600, image.getWidth());

        // The second read button opens the same screen, but on book 33.
        more.findViewById(R.id.btn_pointRead2).performClick();
        assertEquals(BookFoxActivity.class.getName(),
                shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        assertEquals(33, CurrentBookNo.getBookNo());

        more.findViewById(R.id.btn_delbook).performClick();
        // Confirming the delete dialog removes both folders and resets the download state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pages.exists());
        assertFalse(voice.exists());
        assertEquals(0, BookFoxResources.getDownState());

        // the book's data is still stored, so the server answers "nothing newer" (null data)
        download(more);
        assertFiles(pages, voice);
    }

    @Test
    public void aDownloadBrokenOffLeavesNoFileBehind() {
        // Gives 100 bytes of 'x' and then throws, like a connection that drops during a download.
        InputStream broken = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 100) {
                    return 'x';
                }
                throw new IOException("connection reset");
            }
        };
        // A failed write returns null and must not leave a partial 9.mp3 behind.
        assertNull(new FileUtils().writeInputStream2SD("/voice/32/", "9.mp3", broken));
        assertFalse(new File(Constant.SDPATH + "/voice/32/9.mp3").exists());
    }

    /** btn_downLoad, confirm, then the LoadingActivity it starts. */
    private Activity startLoading(MoreSourceActivity more) {
        more.findViewById(R.id.btn_downLoad).performClick();
        // Confirms the download dialog and idles the looper, then builds the LoadingActivity from
        // the intent that was started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoadingActivity.class, next).setup().get();
    }

    /** startLoading, until it finishes. */
    private void download(MoreSourceActivity more) {
        Activity loading = startLoading(more);
        AppHost.waitFor(loading::isFinishing);
        // A finished download leaves the progress bar at 100.
        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.progesss1)).getProgress());
        assertEquals(1, BookFoxResources.getDownState());
    }

    private static void assertFiles(File pages, File voice) throws Exception {
        // The expected bytes are read from the stub server's data folder for book 32, relative to
        // the working directory.
        File src = new File("stubs/backend/data/32");
        for (int i = 1; i <= 3; i++) {
            // For each i from 1 to 3: page image p<i>.jpg, page audio <i>.mp3 and word audio
            // w<i>.mp3.
            for (File f : new File[]{new File(pages, "p" + i + ".jpg"), new File(voice, i + ".mp3"),
                    new File(voice, "w" + i + ".mp3")}) {
                // The file name is the assertion message, so a mismatch names the file.
                assertArrayEquals(f.getName(), Files.readAllBytes(new File(src, f.getName()).toPath()),
                        Files.readAllBytes(f.toPath()));
            }
        }
    }

    private static void deleteDir(File dir) {
        // Deletes only the folder's direct children. listFiles returns null for a missing folder,
        // which the loop condition covers, and the final delete then does nothing.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        dir.delete();
    }

    private static List<BackendServer.Order> orders(User user) {
        List<BackendServer.Order> result = new ArrayList<>();
        synchronized (AppHost.server) {
            // Copies this user's orders while holding the server's lock, so callers can read the
            // list without holding it.
            for (BackendServer.Order o : AppHost.server.orders) {
                if (o.userId == user.getId()) {
                    result.add(o);
                }
            }
        }
        return result;
    }
}
