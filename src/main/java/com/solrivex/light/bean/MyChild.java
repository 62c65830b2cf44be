package com.solrivex.light.bean;

import java.io.Serializable;

/**
 * One lamp of a group. isopen: connected; isCon: connecting; lightOpen: light on; ischeckd: selected.
 */
public class MyChild implements Serializable {
    public String name;
    public String mac;
    public int myGroup;
    public boolean isopen;
    public boolean isCon;
    public boolean isauto;
    public boolean isManual;
    public boolean lightOpen;
    public boolean ischeckd;
}
