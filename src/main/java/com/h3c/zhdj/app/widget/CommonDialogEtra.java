/*
 * Shows the same confirm dialog from a separate layout, with an option to hide the whole button
 * row and its divider line. Texts and listeners are held in fields and pushed to the views once in
 * onCreate, where initView also applies the visibility flag. Every setter must therefore run
 * before the dialog is first shown. Clicks only call the set listener, and nothing dismisses the
 * dialog for the caller.
 */
package com.h3c.zhdj.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h3c.zhdj.app.R;

public class CommonDialogEtra extends Dialog {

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

    private LinearLayout mBtnLayout;
    private View mLine;
    /**
     * Defaults to true, so the buttons show unless setBtnLayoutVisible(false) is called before
     * creation.
     */
    private boolean btnLayoutVisible = true;

    /**
     * Null text keeps the earlier text, but the listener is replaced even when null.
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

    public CommonDialogEtra(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commmon_dialog_layout_etra);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initListener();
    }

    /**
     * Returns this so it can be chained after the constructor. The flag is read only in initView,
     * so calling this after the first show has no effect.
     */
    public CommonDialogEtra setBtnLayoutVisible(boolean visible){
        this.btnLayoutVisible = visible;
        return this;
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
        mBtnLayout = findViewById(R.id.btn_layout);
        mLine = findViewById(R.id.line);

        // GONE rather than INVISIBLE, so the hidden row and line take no space: false gives a
        // dialog with just the title and message and no divider left under them.
        int visible = btnLayoutVisible? View.VISIBLE : View.GONE;
        mBtnLayout.setVisibility(visible);
        mLine.setVisibility(visible);
    }

    /**
     * Only stores the title; it reaches the view in initData.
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
