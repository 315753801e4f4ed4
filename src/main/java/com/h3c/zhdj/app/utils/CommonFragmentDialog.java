/*
 * Shows a confirm/cancel dialog whose layout, texts and visibility flags are set through chained
 * setters before it is shown. onCreateView reads those fields once and inflates the given layout.
 * It applies a text only when one was set, applies visibility from the flags and wires the two
 * buttons to their listeners. Setters called after the view exists do not update it. The button
 * handlers only call their listeners; they do not dismiss the dialog.
 */
package com.h3c.zhdj.app.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h3c.zhdj.app.R;

/**
 * Suppressed for the constructors with parameters. All settings live in fields rather than
 * fragment arguments, so they last only as long as this instance.
 */
@SuppressLint("ValidFragment")
public class CommonFragmentDialog extends DialogFragment {

    private OnCertainButtonClickListener mOnCertainButtonClickListener;
    private onCancelClickListener mOnCancelClickListener;

    private TextView titleTv;
    private TextView confirmTv;
    private TextView cancelTv;

    private EditText input;   //  EditText
    private LinearLayout checkBoxLayout; //  checkBox 布局
    private ImageView checkBox;   //  checkBox 图标
    private TextView contentTv;  //  message

    private String confirm;
    private String cancel;
    private String content;
    private String title;
    private String inputHint;

    /**
     * By default the input, both buttons and the message are shown, and the checkbox row is
     * hidden.
     */
    private boolean inputVisible = true;
    private boolean cancelVisible = true;
    private boolean confirmVisible = true;
    private boolean checkBoxLayoutVisible = false;
    private boolean contentVisible = true;

    /**
     * -1 means no layout. Only the no-arg constructor leaves it unset, and onCreateView closes the
     * dialog in that case.
     */
    private int layout = -1;

    /**
     * Uses a frameless style with the app's config_server_dialog_style theme; the second
     * constructor accepts any theme instead.
     */
    public CommonFragmentDialog(int layout) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.config_server_dialog_style);
        this.layout = layout;
    }

    public CommonFragmentDialog(int layout, int theme) {
        setStyle(DialogFragment.STYLE_NO_FRAME, theme);
        this.layout = layout;
    }

    /** Used by the system to recreate a shown dialog, e.g. after rotation or a process restore. */
    public CommonFragmentDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A recreated dialog has lost its layout, texts and listeners, so it closes.
        if (layout == -1) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(layout, container, false);

        // The layout must contain all seven ids, because the text and visibility calls below use
        // each view without a null check.
        titleTv       = view.findViewById(R.id.title);
        confirmTv     = view.findViewById(R.id.confirm);
        cancelTv      = view.findViewById(R.id.cancel);
        contentTv     = view.findViewById(R.id.message);
        input         = view.findViewById(R.id.input);
        checkBoxLayout= view.findViewById(R.id.checkbox_layout);
        checkBox      = view.findViewById(R.id.checkbox);


        // A null text keeps whatever the layout file defines.
        if (cancel != null) cancelTv.setText(cancel);
        if (confirm != null) confirmTv.setText(confirm);
        if (content != null) contentTv.setText(content);
        if (title != null) titleTv.setText(title);
        if (inputHint != null) input.setHint(inputHint);

        int v = inputVisible ? View.VISIBLE : View.GONE;
        input.setVisibility(v);

        v = cancelVisible ? View.VISIBLE : View.GONE;
        cancelTv.setVisibility(v);

        v = confirmVisible ? View.VISIBLE : View.GONE;
        confirmTv.setVisibility(v);

        v = checkBoxLayoutVisible ? View.VISIBLE : View.GONE;
        checkBoxLayout.setVisibility(v);

        v = contentVisible ? View.VISIBLE : View.GONE;
        contentTv.setVisibility(v);


        // The checked state is the icon's selected flag. Tapping anywhere on the row toggles it,
        // and getCheckedValue reads it.
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setSelected(!checkBox.isSelected());
            }
        });

        if (confirmTv != null) {
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCertainButtonClickListener != null) {
                        mOnCertainButtonClickListener.onCertainButtonClick();
                    }
                }
            });
        }

        if (cancelTv != null) {
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCancelClickListener != null) {
                        mOnCancelClickListener.onCancelClick();
                    }
                }
            });
        }
        return view;
    }


    public CommonFragmentDialog setOnCancelClickListener(onCancelClickListener listener) {
        mOnCancelClickListener = listener;
        return this;
    }

    public CommonFragmentDialog setOnCertainButtonClickListener(OnCertainButtonClickListener listener) {
        mOnCertainButtonClickListener = listener;
        return this;
    }
    public CommonFragmentDialog setConfirm(String text) {
        confirm = text;
        return this;
    }
    public CommonFragmentDialog setCancel(String text) {
        cancel = text;
        return this;
    }

    public CommonFragmentDialog setContent(String text) {
        content = text;
        return this;
    }

    public CommonFragmentDialog setTitle(String text) {
        title = text;
        return this;
    }

    public CommonFragmentDialog setInputHint(String text) {
        inputHint = text;
        return this;
    }

    /**
     * Applies straight to the fragment, so unlike the other setters it also takes effect after the
     * dialog is shown.
     */
    public CommonFragmentDialog setDialogCancelable(boolean b) {
        setCancelable(b);
        return this;
    }

    public CommonFragmentDialog setInputVisible(boolean b){
        this.inputVisible = b;
        return this;
    }

    public CommonFragmentDialog setCancelBtnVisible(boolean b){
        this.cancelVisible = b;
        return this;
    }

    public CommonFragmentDialog setConfirmBtnVisible(boolean b){
        this.confirmVisible = b;
        return this;
    }

    public CommonFragmentDialog setCheckboxVisible(boolean b){
        checkBoxLayoutVisible = b;
        return this;
    }

    public CommonFragmentDialog setContentVisible(boolean b){
        contentVisible = b;
        return this;
    }

    /**
     * Returns trimmed text, so "  abc " gives "abc". Before the view exists it returns an empty
     * string.
     */
    public String getInputContent(){
        if(input != null){
            return input.getText().toString().trim();
        }

        return "";
    }

    /**
     * Can only be called after onCreateView has run, because checkBox is assigned there.
     */
    public boolean getCheckedValue(){
        return checkBox.isSelected();
    }

    public interface OnCertainButtonClickListener {
        void onCertainButtonClick();
    }
    public interface onCancelClickListener{
        void onCancelClick();
    }
}
