package com.solrivex.light.bean;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of one DragListAdapter row; light_img carries the row's MyListData as its tag.
 */
public class ItemInfo {
    public ImageView light_img;
    public TextView tx_delete;
}
