/*
 * Dictation score passed between screens as a Serializable intent extra: two counts and the list
 * of wrong answers, each with the word's full data and what was typed. The counts and the list are
 * set separately, so nothing here keeps errorNum equal to the list's size.
 */
package com.alnonor.fox.engtt.model;

import java.io.Serializable;
import java.util.List;

/**
 * 听写结果：正确数、错误数和答错的单词，作为 intent 的 "data" 传给结果页。
 */
public class WordTestFox implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int correctNum;
    private int errorNum;
    /**
     * An Intent extra needs its whole object graph to be serializable, so the list passed in must
     * use a serializable implementation such as ArrayList, and ErrorWord implements Serializable
     * as well.
     */
    private List<ErrorWord> errorWord;

    public int getCorrectNum() {
        return correctNum;
    }

    public void setCorrectNum(int correctNum) {
        this.correctNum = correctNum;
    }

    public int getErrorNum() {
        return errorNum;
    }

    public void setErrorNum(int errorNum) {
        this.errorNum = errorNum;
    }

    public List<ErrorWord> getErrorWord() {
        return errorWord;
    }

    public void setErrorWord(List<ErrorWord> errorWord) {
        this.errorWord = errorWord;
    }

    /**
     * 答错的单词和输入的内容
     */
    public static class ErrorWord implements Serializable {
        private static final long serialVersionUID = 1L;

        private String chinese;
        private int end;
        private String eng;
        private int seq;
        private int start;
        private String symbol;
        private int unit;
        private String inpuErrorWord;

        public void setChinese(String chinese) {
            this.chinese = chinese;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setEng(String eng) {
            this.eng = eng;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public void setUnit(int unit) {
            this.unit = unit;
        }

        public void setInpuErrorWord(String inpuErrorWord) {
            this.inpuErrorWord = inpuErrorWord;
        }
    }
}
