/*
 * Immutable range; WordVoicePlayer keys these by sequence and counts a position as inside when
 * start <= position < end.
 */
package com.alnonor.fox.engtt.widget;

/**
 * 一句（或一个单词）在音频中的起止位置，单位毫秒。
 */
public class AudioFoxParagraph {

    private int start;
    private int end;

    public AudioFoxParagraph(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
