package com.solrivex.light.utils;

import android.content.res.Resources;

import com.solrivex.light.MyApplication;

public class UIUtils {

    /**
     * The system status bar height in pixels, 0 when the system has none.
     */
    public static int getStatusBarHeight() {
        Resources resources = MyApplication.getContext().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
