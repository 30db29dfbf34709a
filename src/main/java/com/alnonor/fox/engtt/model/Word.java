/*
 * Mutable holder for one word unit with no logic of its own; its anchors list is kept exactly as
 * given, so it may be null or empty. Each WordAnchorFox in the list also has its own unit and seq
 * fields, which this class never checks against its own.
 */
package com.alnonor.fox.engtt.model;

import java.util.List;

/**
 * 单词单元。word 是单元的锚点字符串，anchors 是读出的单词列表。
 */
public class Word {

    private int free;
    private int unit;
    private int seq;
    private String audio;
    private String name;
    private String word;
    private List<WordAnchorFox> anchors;

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public List<WordAnchorFox> getAnchors() {
        return anchors;
    }

    public void setAnchors(List<WordAnchorFox> anchors) {
        this.anchors = anchors;
    }
}
