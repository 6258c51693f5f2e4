package com.lt.ltrecruit.model;

/**
 * A picked position: its name, checked state, category id (no) and position id.
 */
public class Positioninfo extends Search {
    private String id;

    public Positioninfo(String keyWord, boolean checked, String no, String id) {
        super(keyWord, checked, no);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
