/*
 * Mutable holder for one word's text and timing; start and end share the millisecond form of
 * AudioFoxParagraph, and WordTestFox.ErrorWord copies these seven fields plus the typed input.
 * Nothing here checks that start is below end.
 */
package com.alnonor.fox.engtt.model;

/**
 * 单元中的一个单词：英文、音标、中文，以及它在单元音频中的起止毫秒。
 */
public class WordAnchorFox {

    private int unit;
    private int seq;
    private String eng;
    private String symbol;
    private String chinese;
    private int start;
    private int end;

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

    public String getEng() {
        return eng;
    }

    public void setEng(String eng) {
        this.eng = eng;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
