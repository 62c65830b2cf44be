/*
 * Shows a short toast via the application context, set in MyApplication.onCreate.
 */
package com.solrivex.light.utils;

import android.widget.Toast;

import com.solrivex.light.MyApplication;

public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
