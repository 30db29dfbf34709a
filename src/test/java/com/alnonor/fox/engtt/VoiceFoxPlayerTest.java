/*
 * Runs one scenario over the three play modes against two players, VoiceFoxPlayer and
 * WordVoicePlayer, each prepared with the same 6000 ms asset split into three 2000 ms sentences.
 * Both players go through playModes as method references. playModes drives play and mode changes,
 * then checks the MediaPlayer caught at creation and the numbers the player reports. The modes run
 * in order in one session: single, then repeat, then loop. A stop at the end must leave no extra
 * Timer- thread behind.
 */
package com.alnonor.fox.engtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.SparseArray;

import com.alnonor.fox.engtt.widget.AudioFoxParagraph;
import com.alnonor.fox.engtt.widget.VoiceFoxPlayer;
import com.alnonor.fox.engtt.widget.WordVoicePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntConsumer;

/** The three play modes of both players, driven through their own timers on the player's clock. */
@RunWith(RobolectricTestRunner.class)
public class VoiceFoxPlayerTest {

    private MediaPlayer mp;
    /**
     * Highest position seen in repeat mode; it is a field because the waitFor lambda cannot assign
     * a local.
     */
    private int max;
    /**
     * Copy-on-write, so the asserts can read it while another thread adds to it.
     */
    private final List<Integer> reports = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        AppHost.setUp();
        // Keeps the last MediaPlayer that Robolectric creates, so mp is the one the player under
        // test made.
        ShadowMediaPlayer.setCreateListener((p, s) -> mp = p);
    }

    private static SparseArray<AudioFoxParagraph> sentences() {
        SparseArray<AudioFoxParagraph> sentences = new SparseArray<>();
        sentences.put(1, new AudioFoxParagraph(0, 2000));
        sentences.put(2, new AudioFoxParagraph(2000, 4000));
        sentences.put(3, new AudioFoxParagraph(4000, 6000)); // the audio is 6000 ms long
        return sentences;
    }

    private static AssetFileDescriptor audio() throws Exception {
        return RuntimeEnvironment.getApplication().getAssets().openFd("voice/b33_1.mp3");
    }

    @Test
    public void voiceFoxPlayerModes() throws Exception {
        VoiceFoxPlayer player = new VoiceFoxPlayer();
        player.setOnAudioPlayingListener(reports::add);
        player.prepare(audio(), sentences(), 1);
        playModes(player::play, player::setPlayMode, player::stopAndRelease);
    }

    @Test
    public void voicePlayer2Modes() throws Exception {
        WordVoicePlayer player = new WordVoicePlayer();
        player.setOnAudioPlayingListener(reports::add);
        player.prepare(audio(), sentences(), 1);
        playModes(player::play, player::setPlayMode, player::stopAndRelease);
    }

    private void playModes(IntConsumer play, IntConsumer setPlayMode, Runnable stopAndRelease) throws Exception {
        // Counted before the scenario starts, so the last check only asks that threads made here
        // have ended.
        long timers = timerThreads();
        shadowOf(Looper.getMainLooper()).idle();

        // 0 single sentence: stops at the sentence's end, then reports 0
        play.accept(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, mp.getCurrentPosition());
        AppHost.waitFor(() -> !mp.isPlaying());
        // A range, not 4000: playback must stop inside sentence 3, well before the audio's 6000 ms
        // end.
        assertTrue(mp.getCurrentPosition() >= 4000 && mp.getCurrentPosition() < 6000);
        assertEquals(Arrays.asList(2, 0), reports);

        // 1 repeat: at the sentence's end it seeks back to its start, never reaching the next one
        setPlayMode.accept(1);
        play.accept(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mp.getCurrentPosition());
        AppHost.waitFor(() -> {
            max = Math.max(max, mp.getCurrentPosition());
            // Having passed 2000 and being back under 1000 while still playing can only follow a
            // seek back to 0.
            return max >= 2000 && mp.getCurrentPosition() < 1000 && mp.isPlaying();
        });
        // Allows some overshoot past 2000 before the seek, but not playing through sentence 2.
        assertTrue(max < 4000);

        // 2 loop: from the last sentence it wraps to the first and goes on to the second
        setPlayMode.accept(2);
        reports.clear();
        play.accept(3);
        AppHost.waitFor(() -> reports.size() >= 3);
        assertEquals(Arrays.asList(3, 1, 2), reports);
        assertTrue(mp.isPlaying());

        stopAndRelease.run();
        assertFalse(mp.isPlaying());
        // each stop ended its timer's thread
        for (int i = 0; i < 50 && timerThreads() > timers; i++) {
            Thread.sleep(20);
        }
        assertTrue(timerThreads() <= timers);
    }

    private static long timerThreads() {
        // java.util.Timer names its thread Timer-N by default.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
