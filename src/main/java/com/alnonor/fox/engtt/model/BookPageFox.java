package com.alnonor.fox.engtt.model;

import com.alnonor.fox.engtt.widget.AnchorFox;

import zuo.biao.library.base.BaseModel;

/**
 * 书页
 *
 */
public class BookPageFox extends BaseModel {

    /**
     * Holds anchors both as a raw String and as an AnchorFox array. The two setters are
     * independent, so nothing in this class keeps them in step.
     */
    private String image;
    private String anchors;
    private AnchorFox[] bookAnchors;
    /**
     * Page number within the book; free is an int flag, not a boolean.
     */
    private int page;
    private int free;
    private String audio;

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAnchors() {
        return anchors;
    }

    public void setAnchors(String anchors) {
        this.anchors = anchors;
    }

    public AnchorFox[] getBookAnchors() {
        return bookAnchors;
    }

    public void setBookAnchors(AnchorFox[] bookAnchors) {
        this.bookAnchors = bookAnchors;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    /**
     * @return {@link #audio}
     */
    public String getAudio(){
        return audio;
    }

    @Override
    protected boolean isCorrect() {
        return false;
    }

}
