package com.solrivex.light.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One group of lamps as shown in the device drawer and saved under "bleData".
 */
public class MyGroup implements Serializable {
    public String name;
    public int id;
    public boolean isLightOpen;
    public List<MyChild> childList = new ArrayList<>();
}
