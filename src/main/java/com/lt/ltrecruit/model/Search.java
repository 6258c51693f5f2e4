package com.lt.ltrecruit.model;

import java.io.Serializable;

/**
 * A filter item: label, checked state and the value sent to the server.
 */
public class Search implements Serializable {
    private String keyWord;
    private boolean checked;
    private String no;

    public Search(String keyWord, boolean checked, String no) {
        this.keyWord = keyWord;
        this.checked = checked;
        this.no = no;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getNo() {
        return no;
    }
}
