/*
 * Shows a confirm dialog with an optional title, a message, and one or two buttons. The
 * constructor stores the texts and listener, then calls init(). init() binds the views, fills in
 * only the texts that are non-empty and wires the buttons: confirm runs the listener and then
 * dismisses, while cancel only dismisses.
 */
package com.solrivex.light.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solrivex.light.R;

public class SingleEnsureDialog extends Dialog {

    private TextView btn_cancle;
    private TextView btn_confirm;
    private TextView tv_title, tv_content;
    private View lineview;
    private String title, cancel, ok;
    private String msg;
    private ISingleDialogEnsureClickListener listener;

    public SingleEnsureDialog(Context context, String title, String msg, String cancel, String ok, ISingleDialogEnsureClickListener listener) {
        super(context, R.style.AlertDialogStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_like_ios, null);
        setContentView(contentView);
        // The texts must be stored before init() runs, because init() reads these fields to decide
        // what to show.
        this.title = title;
        this.msg = msg;
        this.listener = listener;
        this.cancel = cancel;
        this.ok = ok;
        init(contentView);
    }

    protected void init(View view) {
        btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_cancle = view.findViewById(R.id.btn_cancle);
        tv_title = view.findViewById(R.id.tv_title);
        tv_content = view.findViewById(R.id.tv_content);
        lineview = view.findViewById(R.id.view);

        // Empty or null texts keep whatever the dialog_like_ios layout already holds. The title
        // only becomes VISIBLE when one is given.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        if (!TextUtils.isEmpty(msg)) {
            tv_content.setText(msg);
        }

        if (!TextUtils.isEmpty(ok)) {
            btn_confirm.setText(ok);
        }

        // An empty cancel text makes this a single-button dialog: the cancel button and the
        // divider are hidden, and confirm takes the single-button background.
        if (!TextUtils.isEmpty(cancel)) {
            btn_cancle.setText(cancel);
        } else {
            //没取消按钮
            btn_cancle.setVisibility(View.GONE);
            btn_confirm.setBackgroundResource(R.drawable.alertdialog_single_btn_selectbyleo);
            //隐藏灰色线
            lineview.setVisibility(View.GONE);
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
                // The listener may be null; the dialog closes either way, after the callback has
                // run.
                if (listener != null)
                    listener.onEnsureClick();
                dismiss();
            }
        });
    }

    public interface ISingleDialogEnsureClickListener {
        void onEnsureClick();
    }

}
