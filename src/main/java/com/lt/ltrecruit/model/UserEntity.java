package com.lt.ltrecruit.model;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * A city in the indexed city list: nick is the short name shown, fullName the full name saved.
 */
public class UserEntity implements IndexableEntity {
    private String nick;
    private String fullName;
    private String pinyin;

    public UserEntity(String nick, String fullName) {
        this.nick = nick;
        this.fullName = fullName;
    }

    public String getNick() {
        return nick;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public String getFieldIndexBy() {
        return nick;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.nick = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
