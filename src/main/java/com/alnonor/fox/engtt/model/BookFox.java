/*
 * Plain data holder for one textbook, with no logic beyond getters and setters.
 */
package com.alnonor.fox.engtt.model;

/**
 * 课本
 */
public class BookFox {

    private String name;
    private int bookNo;
    private int bookVer;
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBookNo() {
        return bookNo;
    }

    public void setBookNo(int bookNo) {
        this.bookNo = bookNo;
    }

    public int getBookVer() {
        return bookVer;
    }

    public void setBookVer(int bookVer) {
        this.bookVer = bookVer;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
