/*
 * Mutable holder with no checks, so page may hold any int, including 0 or a negative.
 */
package com.alnonor.fox.engtt.model;

/**
 * 课本目录项：名称和所在页
 */
public class BookMenuFox {

    private String name;
    private int page;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
