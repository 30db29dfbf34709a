/*
 * Drives the word practice, word test and test result screens under Robolectric, with the app
 * talking to the local backend through AppHost and book 33's data stored before each test. A
 * media-info provider gives every MediaPlayer source the same 6000 ms timeline with three marks,
 * so the plays list records which of three words was played, in order. Tests wait on that list and
 * on the speaker animation. The practice tests turn cards, pick units from the menu dialog and
 * follow lock dialogs to login or pay. The others type answers and check the marks, then check the
 * result screen's score, message band and next step.
 */
package com.alnonor.fox.engtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alnonor.fox.engtt.activity.LoginFoxActivity;
import com.alnonor.fox.engtt.activity.PayFoxActivity;
import com.alnonor.fox.engtt.activity.WordPracticeFoxActivity;
import com.alnonor.fox.engtt.activity.WordTestFoxActivity;
import com.alnonor.fox.engtt.activity.WordTestResultFoxActivity;
import com.alnonor.fox.engtt.application.XiaoxueFoxApplication;
import com.alnonor.fox.engtt.model.User;
import com.alnonor.fox.engtt.model.WordTestFox;
import com.alnonor.fox.engtt.widget.BookFoxResources;

import io.feeeei.circleseekbar.CircleSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class WordJobsTest {

    private final List<Integer> plays = new ArrayList<>();
    /**
     * Clock time of the last noted play; a second event at the same uptime counts as a duplicate
     * and is dropped.
     */
    private long lastPlay;

    @Before
    public void setUp() {
        AppHost.setUp();
        // the phone's decoder notes each play of word n as it passes 1000 ms into the word (words
        // at 0, 1500, 3000 ms); the shadow may run an event twice at one clock time, noted once
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // A 6000 ms duration with no preparation delay, used for every source the app opens.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(6000, 0);
            for (int w = 1; w <= 3; w++) {
                // Copied so the lambda captures a fixed value, not the loop variable.
                int seq = w;
                // Offsets are 1000, 2500 and 4000 ms for words 1, 2 and 3, each word's start plus
                // 1000. A play is noted only once playback gets that far in.
                info.scheduleEventAtOffset(seq * 1500 - 500, (mp, smp) -> {
                    if (SystemClock.uptimeMillis() != lastPlay) {
                        lastPlay = SystemClock.uptimeMillis();
                        plays.add(seq);
                    }
                });
            }
            return info;
        });
        // With bver=0 the server returns the full data for any book version above 0; its data
        // field is then stored as the app's book info.
        BookFoxResources.storeBookInfo(RuntimeEnvironment.getApplication(),
                AppHost.call("/api/getbookdata?bno=33&bver=0", null).get("data"));
    }

    @Test
    public void practiceShowsCardsPlaysEachWordTwiceSwitchesUnitsAndOpensTest() {
        ActivityController<WordPracticeFoxActivity> c = practice();
        WordPracticeFoxActivity a = c.get();
        // Two-word entries show a line break in place of the space on the card.
        assertEquals(List.of("library", "first\nfloor", "teacher's\noffice"), cardTexts(a, R.id.tv_word_text));
        assertEquals(List.of("[ˈlaɪbrəri]", "[fɜːst flɔː]", "[ˈtiːtʃəz ˈɒfɪs]"), cardTexts(a, R.id.tv_symbol));
        assertEquals(List.of("图书馆", "一楼", "教师办公室"), cardTexts(a, R.id.tv_word_explanation));

        // Opening the screen plays the first word twice. Waiting for card 0's speaker animation to
        // stop makes sure no third play follows.
        AppHost.waitFor(() -> plays.size() >= 2 && !speaker(a, 0).isRunning());
        assertEquals(List.of(1, 1), plays);

        ViewPager pager = a.findViewById(R.id.id_viewpager);
        pager.setCurrentItem(1);
        // Turning to card 1 adds two plays of word 2.
        AppHost.waitFor(() -> plays.size() >= 4 && !speaker(a, 1).isRunning());
        assertEquals(List.of(1, 1, 2, 2), plays);

        // a tap plays the word twice; paused in its second play and tapped again, twice anew
        View speaker1 = card(a, 1).findViewById(R.id.iv_paly);
        speaker1.performClick();
        // At 6 plays, the tap's second play has passed its 1000 ms mark, so the next tap lands
        // during that second play.
        AppHost.waitFor(() -> plays.size() >= 6);
        speaker1.performClick();
        speaker1.performClick();
        AppHost.waitFor(() -> plays.size() >= 8 && !speaker(a, 1).isRunning());
        assertEquals(List.of(1, 1, 2, 2, 2, 2, 2, 2), plays);

        // the unit menu switches to unit 2; its last card opens the test for unit 2
        chooseUnit(a, 1);
        assertEquals(List.of("breakfast", "lunch", "dinner"), cardTexts(a, R.id.tv_word_text));
        // Page 3, after the three word cards, holds the button that opens the test.
        pager.setCurrentItem(3);
        card(a, 3).findViewById(R.id.but_in_test).performClick();
        Intent test = shadowOf(a).getNextStartedActivity();
        assertEquals(WordTestFoxActivity.class.getName(), test.getComponent().getClassName());
        // The extra is the unit number, one above the menu item index 1.
        assertEquals(2, test.getIntExtra("page", 0));

        // the unit is remembered across a restart of the screen
        c.pause().stop().destroy();
        // A fresh screen, built after destroy, shows unit 2's first word.
        assertEquals("breakfast", cardTexts(practice().get(), R.id.tv_word_text).get(0));
    }

    @Test
    public void unitsFromThreeAreLockedUnlessTheBookIsOwned() {
        // logged out: unit 2 is free; unit 3 declined keeps unit 2, whose last card tests unit 2
        ActivityController<WordPracticeFoxActivity> c = practice();
        chooseUnit(c.get(), 1);
        chooseUnit(c.get(), 2);
        // The negative button declines the unlock dialog for unit 3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("breakfast", cardTexts(c.get(), R.id.tv_word_text).get(0));
        ((ViewPager) c.get().findViewById(R.id.id_viewpager)).setCurrentItem(3);
        card(c.get(), 3).findViewById(R.id.but_in_test).performClick();
        // The test still opens for unit 2, so the declined unit was not taken over.
        assertEquals(2, shadowOf(c.get()).getNextStartedActivity().getIntExtra("page", 0));
        c.pause().stop().destroy();

        // unit 2 opens next time; unit 3 asks to unlock -> login
        WordPracticeFoxActivity a = practice().get();
        assertEquals("breakfast", cardTexts(a, R.id.tv_word_text).get(0));
        chooseUnit(a, 2);
        // Choosing unit 3 leaves unit 2 showing and raises the unlock dialog that unlock checks.
        assertEquals("breakfast", cardTexts(a, R.id.tv_word_text).get(0));
        assertEquals(LoginFoxActivity.class.getName(), unlock(a).getComponent().getClassName());

        // logged in, book not owned (the sync drops a stale local book): unit 3 asks to unlock -> pay
        User user = AppHost.registerUser("13900000801", "secret1");
        // Book 32 is added only locally and the server holds no paid order for it, so the wait
        // below needs a sync to clear it.
        user.addBookNo(32);
        XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
        AppHost.waitFor(() -> user.getBookNos().isEmpty());
        chooseUnit(a, 2);
        assertEquals(PayFoxActivity.class.getName(), unlock(a).getComponent().getClassName());

        // owned: unit 3 opens
        AppHost.call("/api/submitpay?mid=" + user.getId() + "&token=" + user.getToken(),
                JSONObject.parseObject("{\"payType\":\"alipay\",\"payMode\":0,\"bookNo\":33}"));
        // The server's API method is synchronized on the server object, so holding that lock keeps
        // this change from racing a request.
        synchronized (AppHost.server) {
            for (BackendServer.Order o : AppHost.server.orders) {
                if (o.userId == user.getId()) {
                    o.paid = true;
                }
            }
        }
        // Saved again; the wait below shows the book list is then refreshed to hold 33.
        XiaoxueFoxApplication.getInstance().saveCurrentUser(user);
        AppHost.waitFor(() -> user.getBookNos().contains(33));
        chooseUnit(a, 2);
        assertEquals(List.of("cold", "warm", "hot"), cardTexts(a, R.id.tv_word_text));
    }

    @Test
    public void testMarksAnswersShowsTipsAndOpensResult() {
        // Page 1 is unit 1, whose words are library, first floor and teacher's office.
        Intent start = WordTestFoxActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("page", 1);
        WordTestFoxActivity a = Robolectric.buildActivity(WordTestFoxActivity.class, start).setup().get();
        // The uppercase and mixed-case answers are marked right and the misspelt one wrong, so the
        // check ignores case but not spelling.
        String[] typed = {"LIBRARY", "first flor", "Teacher's Office"};
        int[] marks = {R.mipmap.yes, R.mipmap.no, R.mipmap.yes};
        TextView word = a.findViewById(R.id.tv_word_text);
        for (int i = 0; i < 3; i++) {
            // listening mode shows the speaker, reading mode the Chinese; neither shows the word
            boolean listening = a.findViewById(R.id.iv_paly_1).getVisibility() == View.VISIBLE;
            assertEquals(!listening, a.findViewById(R.id.tv_word_explanation_1).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, word.getVisibility());
            if (listening) {
                // The size is taken before waiting, so only a new play of this word counts.
                int before = plays.size();
                AppHost.waitFor(() -> plays.size() > before);
            }
            if (i == 2) {
                a.findViewById(R.id.tv_tips).performClick();
                assertEquals(View.VISIBLE, word.getVisibility());
                assertEquals("teacher's office", word.getText().toString());
            }
            ((EditText) a.findViewById(R.id.et_eng_test)).setText(typed[i]);
            a.findViewById(R.id.tv_tijiao).performClick();
            ImageView mark = a.findViewById(R.id.iv_is_yes);
            assertEquals(marks[i], shadowOf(mark.getDrawable()).getCreatedFromResId());
            View submit = a.findViewById(R.id.tv_tijiao);
            if (i < 2) {
                // Before the next word, the submit button comes back. After the last answer the
                // screen moves on to the result instead, so there is no wait there.
                AppHost.waitFor(() -> submit.getVisibility() == View.VISIBLE);
            }
        }
        // in the pause after the last answer, tips still show that answer
        a.findViewById(R.id.tv_tips).performClick();
        assertEquals("teacher's office", word.getText().toString());
        // The result screen starts only after the pause, so this waits for the started intent
        // rather than reading it at once.
        AppHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(WordTestResultFoxActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("page", 0));
        WordTestFox data = (WordTestFox) result.getSerializableExtra("data");
        assertEquals(2, data.getCorrectNum());
        assertEquals(1, data.getErrorNum());
    }

    @Test
    public void resultShowsScoreCountsAndMovesOn() {
        WordTestResultFoxActivity a = result(2, 1);
        // 2 right of 3 gives 66.67, which is shown as 66: cut off, not rounded to 67.
        assertEquals("66", text(a, R.id.tv_fenshu));
        assertEquals("小朋友还需要加油哦！", text(a, R.id.tv_content));
        assertEquals("2", text(a, R.id.tv_correctNum));
        assertEquals("1", text(a, R.id.tv_errorNum));
        CircleSeekBar ring = a.findViewById(R.id.seekbar);
        // The ring's progress is right answers out of all questions.
        assertEquals(2 + "/" + 3, ring.getCurProcess() + "/" + ring.getMaxProcess());

        a.findViewById(R.id.tv_chongxin).performClick();
        assertEquals(WordPracticeFoxActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Retrying leaves no stored unit page, while next below stores 2, the page after 1.
        assertEquals(null, DataKeeper.get("CACHE_PATH_WORD", "CACHE_KEY_WORD_PAGE"));

        a = result(3, 0);
        a.findViewById(R.id.tv_next).performClick();
        assertEquals(WordPracticeFoxActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", DataKeeper.get("CACHE_PATH_WORD", "CACHE_KEY_WORD_PAGE"));
    }

    @Test
    public void resultBandsChangeAt60And70And85() {
        String low = "小朋友要使出吃奶的劲努力喽！", mid = "小朋友还需要加油哦！";
        String good = "不错哦！再努力一点就更完美了！", top = "哎呦！今天的记忆之星就是你了！";
        // Each row is right, wrong and the shown score. The score is right*100/(right+wrong) cut
        // off, so 13/22 is 59.09 and shows 59, and 11/13 is 84.6 and shows 84. The rows sit just
        // either side of each band edge, so bands start at 60, 70 and 85.
        int[][] cases = {{13, 9, 59}, {3, 2, 60}, {9, 4, 69}, {7, 3, 70}, {11, 2, 84}, {17, 3, 85}};
        String[] bands = {low, mid, mid, good, good, top};
        for (int i = 0; i < cases.length; i++) {
            WordTestResultFoxActivity a = result(cases[i][0], cases[i][1]);
            assertEquals(cases[i][2] + "", text(a, R.id.tv_fenshu));
            assertEquals(bands[i], text(a, R.id.tv_content));
        }
    }

    // ---- helpers ----

    private static ActivityController<WordPracticeFoxActivity> practice() {
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(WordPracticeFoxActivity.class,
                WordPracticeFoxActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
    }

    /**
     * A result screen for unit 1 with the given counts.
     */
    private static WordTestResultFoxActivity result(int right, int wrong) {
        WordTestFox data = new WordTestFox();
        data.setCorrectNum(right);
        data.setErrorNum(wrong);
        Intent i = WordTestResultFoxActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("page", 1).putExtra("data", data);
        return Robolectric.buildActivity(WordTestResultFoxActivity.class, i).setup().get();
    }

    private static void chooseUnit(Activity a, int item) {
        a.findViewById(R.id.btn_menu).performClick();
        // The item index is zero-based, so item 1 is unit 2 and item 2 is unit 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppHost.waitFor(() -> true);
    }

    /**
     * Checks that the latest dialog is the unlock prompt, accepts it and returns the activity it
     * started; it fails if none was started.
     */
    private static Intent unlock(Activity a) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前内容需要解锁，是否解锁？", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> true);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * The i-th child of the pager, which these tests treat as card i.
     */
    private static View card(Activity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.id_viewpager)).getChildAt(i);
    }

    /**
     * Fails with a cast error if the speaker's drawable is not an animation.
     */
    private static AnimationDrawable speaker(Activity a, int i) {
        return (AnimationDrawable) ((ImageView) card(a, i).findViewById(R.id.iv_paly)).getDrawable();
    }

    /**
     * Collects the text of the given view from each child the pager holds; children without that
     * view are skipped.
     */
    private static List<String> cardTexts(Activity a, int id) {
        List<String> texts = new ArrayList<>();
        ViewGroup pager = a.findViewById(R.id.id_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = pager.getChildAt(i).findViewById(id);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
