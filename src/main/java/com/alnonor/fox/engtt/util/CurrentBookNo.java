/*
 * Keeps the book being read in static fields, so every caller shares one copy: its number (from
 * Constant.CURRENT_BOOK_NO), the current page, the page count and a map of extra data. Nothing
 * here keeps currentPage within pageCount.
 */
package com.alnonor.fox.engtt.util;

import java.util.Map;

/**
 * 1.存储当前书页数
 */
public class CurrentBookNo {
    private static int bookNo = Constant.CURRENT_BOOK_NO;
    private static int currentPage;
    private static int pageCount;
    /**
     * Stays null until setMap is called.
     */
    private static Map<String, Object> map;

    public static Map<String, Object> getMap() {
        return map;
    }

    public static void setMap(Map<String, Object> map) {
        CurrentBookNo.map = map;
    }

    public static int getCurrentPage() {
        return currentPage;
    }

    public static void setCurrentPage(int currentPage) {
        CurrentBookNo.currentPage = currentPage;
    }

    public static int getPageCount() {
        return pageCount;
    }

    public static void setPageCount(int pageCount) {
        CurrentBookNo.pageCount = pageCount;
    }

    public static int getBookNo() {
        return bookNo;
    }

    public static void setBookNo(int bookNo) {
        CurrentBookNo.bookNo = bookNo;
    }
}
