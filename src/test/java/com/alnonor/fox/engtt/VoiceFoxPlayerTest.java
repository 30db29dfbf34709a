package com.alnonor.fox.engtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.util.SparseArray;

import com.alnonor.fox.engtt.widget.AudioFoxParagraph;
import com.alnonor.fox.engtt.widget.VoiceFoxPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The three play modes, driven through VoiceFoxPlayer's own timer on the player's clock. */
@RunWith(RobolectricTestRunner.class)
public class VoiceFoxPlayerTest {

    private MediaPlayer mp;
    private int max;

    @Test
    public void playModes() throws Exception {
        AppHost.setUp();
        ShadowMediaPlayer.setCreateListener((p, s) -> mp = p);
        VoiceFoxPlayer player = new VoiceFoxPlayer();
        List<Integer> reports = new CopyOnWriteArrayList<>();
        player.setOnAudioPlayingListener(reports::add);
        SparseArray<AudioFoxParagraph> sentences = new SparseArray<>();
        sentences.put(1, new AudioFoxParagraph(0, 2000));
        sentences.put(2, new AudioFoxParagraph(2000, 4000));
        sentences.put(3, new AudioFoxParagraph(4000, 6000)); // the audio is 6000 ms long
        player.prepare(RuntimeEnvironment.getApplication().getAssets().openFd("voice/b33_1.mp3"), sentences, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // 0 single sentence: stops at the sentence's end, then reports 0
        player.play(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, mp.getCurrentPosition());
        AppHost.waitFor(() -> !mp.isPlaying());
        assertTrue(mp.getCurrentPosition() >= 4000 && mp.getCurrentPosition() < 6000);
        assertEquals(Arrays.asList(2, 0), reports);

        // 1 repeat: at the sentence's end it seeks back to its start, never reaching the next one
        player.setPlayMode(1);
        player.play(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mp.getCurrentPosition());
        AppHost.waitFor(() -> {
            max = Math.max(max, mp.getCurrentPosition());
            return max >= 2000 && mp.getCurrentPosition() < 1000 && mp.isPlaying();
        });
        assertTrue(max < 4000);

        // 2 loop: from the last sentence it wraps to the first and goes on to the second
        player.setPlayMode(2);
        reports.clear();
        player.play(3);
        AppHost.waitFor(() -> reports.size() >= 3);
        assertEquals(Arrays.asList(3, 1, 2), reports);
        assertTrue(mp.isPlaying());

        player.stopAndRelease();
        assertFalse(mp.isPlaying());
    }
}
