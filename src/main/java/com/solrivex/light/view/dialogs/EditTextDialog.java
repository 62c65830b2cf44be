/*
 * Shows a dialog with a title, one text field and two buttons, built in the constructor from
 * dialog_edit_text. Confirm passes the field's trimmed text to the listener, if one was given, and
 * then closes the dialog; cancel only closes it.
 */
package com.solrivex.light.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrivex.light.R;

/**
 * Dialog with one text field, used to name or rename a group or lamp.
 */
public class EditTextDialog extends Dialog {

    private TextView btn_cancle;
    private TextView btn_confirm;
    private TextView tv_title;
    private EditText et_content;
    private String title, cancel, ok;
    private String msg;
    private ISingleDialogEnsureClickListener1 listener;

    public EditTextDialog(Context context, String title, String msg, String cancel, String ok, ISingleDialogEnsureClickListener1 listener) {
        super(context, R.style.AlertDialogStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text, null);
        setContentView(contentView);
        this.title = title;
        this.msg = msg;
        this.listener = listener;
        this.cancel = cancel;
        this.ok = ok;
        // init reads title, msg, ok and cancel, so it must run after they are assigned; calling it
        // earlier would leave the layout's defaults.
        init(contentView);
    }

    /**
     * The view passed in is the inflated content view; being protected, a subclass may override
     * the setup.
     */
    protected void init(View view) {
        btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_cancle = view.findViewById(R.id.btn_cancle);
        tv_title = view.findViewById(R.id.tv_title);
        et_content = view.findViewById(R.id.et_content);

        // Empty strings keep what the layout already has.
        if (!TextUtils.isEmpty(title)) {
            // Visibility is changed only when a title is given; otherwise the layout's own setting
            // stands.
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        // msg is the field's starting text.
        if (!TextUtils.isEmpty(msg)) {
            et_content.setText(msg);
            // Puts the cursor after the starting text, e.g. after the fifth character for "Lamp1".
            et_content.setSelection(msg.length());
        }

        if (!TextUtils.isEmpty(ok)) {
            btn_confirm.setText(ok);
        }

        if (!TextUtils.isEmpty(cancel)) {
            btn_cancle.setText(cancel);
        }

        //点击取消事件
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //点击确定事件
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so "  Hall " arrives as "Hall", and a field of spaces
                // arrives as an empty string.
                if (listener != null)
                    listener.onEnsureClick(et_content.getText().toString().trim());
                // dismiss runs after the callback, so the listener sees the dialog still open.
                dismiss();
            }
        });
    }

    /**
     * Confirm callback; receives the trimmed field text, which may be empty.
     */
    public interface ISingleDialogEnsureClickListener1 {
        void onEnsureClick(String str);
    }

}
