package com.solrivex.light.bean;

/**
 * One row of the group management list: a group row, or a lamp row with its MAC in addr.
 */
public class MyListData {
    public String name;
    public String addr;
    public int groupId;
    public boolean isGroup;
    public boolean isdel;
}
