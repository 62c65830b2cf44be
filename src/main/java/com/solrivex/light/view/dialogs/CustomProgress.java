/*
 * Shows a modal loading dialog with an animated spinner image and an optional message. The static
 * show() factory builds it from the dialog_loading layout, applies the message, cancel rules,
 * centring and dimming, then displays it. Afterwards setMessage() can change the text, and
 * onWindowFocusChanged() starts the spinner animation.
 */
package com.solrivex.light.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivex.light.R;

/**
 * 自定义loading
 */

public class CustomProgress extends Dialog {

    public CustomProgress(Context context) {
        super(context);
    }

    public CustomProgress(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Relies on the dialog_loading content view set in show() and on the spinner's background
        // being an AnimationDrawable. The animation is started once the window has focus, and this
        // runs again on every focus change.
        ImageView imageView = findViewById(R.id.spinnerImageView);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }

    public void setMessage(CharSequence message) {
        // Null or empty text is ignored, leaving the current message and its visibility unchanged.
        // Non-empty text also reveals a message view that show() hid.
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    /**
     * 显示Dialog
     *
     * @param context
     *            上下文
     * @param message
     *            文字
     * @param cancelable
     *            按返回键是否可取消
     * @param cancelListener
     *            取消时的回调
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context, R.style.Custom_Progress);
        dialog.setTitle("");
        dialog.setContentView(R.layout.dialog_loading);
        if (message == null || message.length() == 0) {
            // With no message the text view is set to GONE, so the spinner appears alone.
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        // 按返回键是否取消
        dialog.setCancelable(cancelable);
        // 监听返回键处理
        dialog.setOnCancelListener(cancelListener);
        // 不能点击取消
        dialog.setCanceledOnTouchOutside(false);
        // 设置居中
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        // The attributes are fetched again and passed back through setAttributes, so the centring
        // and the 0.2 dim reach the window before show().
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // 设置背景层透明度
        lp.dimAmount = 0.2f;

        dialog.getWindow().setAttributes(lp);
        dialog.show();
        return dialog;
    }
}
