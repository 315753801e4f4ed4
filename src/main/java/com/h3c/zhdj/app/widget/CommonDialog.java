/*
 * Shows a two-button confirm dialog. The title, message and button texts are stored in fields by
 * the setters, then copied onto the views once in onCreate. Each button's click goes to its
 * listener interface when one is set. The dialog does not dismiss itself on a click or on a touch
 * outside, so callers close it from their listeners.
 */
package com.h3c.zhdj.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.h3c.zhdj.app.R;

public class CommonDialog extends Dialog {

    private Button confirm;

    private Button cancel;

    private TextView title;

    private TextView content;

    private String titleStr;

    private String messageStr;

    private String confirmStr;

    private OnConfirmClickListener confirmListener;

    private String cancelStr;

    private OnCancelClickListener cancelListener;

    /**
     * Null text keeps any earlier text or the layout's default. The listener is always replaced,
     * so passing null clears it and leaves the button inert.
     */
    public void setCancelListener(String cancelStr, OnCancelClickListener cancelListener) {
        if (cancelStr != null) {
            this.cancelStr = cancelStr;
        }

        this.cancelListener = cancelListener;
    }

    public void setConfirmListener(String confirmStr, OnConfirmClickListener confirmListener) {
        if (confirmStr != null) {
            this.confirmStr = confirmStr;
        }

        this.confirmListener = confirmListener;
    }

    public CommonDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commmon_dialog_layout);
        setCanceledOnTouchOutside(false);
        // These steps must run in this order, because initData and initListener use the views that
        // initView looks up.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (confirmListener != null) {
                    confirmListener.onConfirmClick();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cancelListener != null) {
                    cancelListener.onCancelClick();
                }

            }
        });
    }

    /**
     * Runs only when the dialog is first created, so setters called after the first show don't
     * change what is displayed. Null fields leave the layout's own text.
     */
    private void initData() {
        if (titleStr != null) {
            title.setText(titleStr);
        }

        if (messageStr != null) {
            content.setText(messageStr);
        }

        if (confirmStr != null) {
            confirm.setText(confirmStr);
        }

        if (cancelStr != null) {
            cancel.setText(cancelStr);
        }

    }

    private void initView() {
        confirm = findViewById(R.id.confirm);
        cancel = findViewById(R.id.cancel);
        title = findViewById(R.id.title);
        content = findViewById(R.id.message);

    }

    /**
     * Overloads Dialog.setTitle with a String version that only stores the text for initData
     * instead of setting it right away.
     */
    public void setTitle(String title) {
        this.titleStr = title;
    }

    public void setMessage(String message) {
        this.messageStr = message;
    }

    public interface OnConfirmClickListener {
        public void onConfirmClick();
    }

    public interface OnCancelClickListener {
        public void onCancelClick();
    }
}
