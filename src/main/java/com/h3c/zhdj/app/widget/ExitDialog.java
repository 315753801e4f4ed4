/*
 * Shows a three-button popup hosted in a fragment, inflated from the layout id the caller passes,
 * which must contain views with ids end_meeting, exit_meeting and cancel. onCreateView looks the
 * buttons up, gives each a text colour driven by focus and routes its click to the matching
 * listener interface. The listener setters and setDialogCancelable return this, so a caller can
 * chain them after construction before showing the fragment.
 */
package com.h3c.zhdj.app.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.h3c.zhdj.app.R;

/**
 * 退出弹出窗口
 */
@SuppressLint("ValidFragment")
public class ExitDialog extends DialogFragment {

    private Button firstBtn;
    private Button secondBtn;
    private Button cancelBtn;
    private FirstBtnClickListener mOnFirstClickListener;
    private SecondBtnClickListener mOnSecondClickListener;
    private onCancelClickListener mOnCancelClickListener;
    /**
     * Holds the layout id passed to inflate; both constructors overwrite the -1 default.
     */
    private int layout = -1;

    /**
     * Uses a frameless style with the app's config_server_dialog_style theme; the second
     * constructor lets the caller choose the theme instead.
     */
    public ExitDialog(int layout) {
        setStyle(STYLE_NO_FRAME, R.style.config_server_dialog_style);
        this.layout = layout;
    }

    public ExitDialog(int layout, int styleResId) {
        setStyle(STYLE_NO_FRAME, styleResId);
        this.layout = layout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment attaches the returned view itself.
        View view = inflater.inflate(layout, container, false);
        firstBtn = view.findViewById(R.id.end_meeting);
        secondBtn = view.findViewById(R.id.exit_meeting);
        cancelBtn = view.findViewById(R.id.cancel);
        // A focused button gets white text and an unfocused one black. For example, moving focus
        // from firstBtn to secondBtn fires both listeners, turning the first black and the second
        // white, which matters when the buttons are reached by focus navigation.
        firstBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    firstBtn.setTextColor(Color.WHITE);
                } else {
                    firstBtn.setTextColor(Color.BLACK);
                }
            }
        });
        secondBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    secondBtn.setTextColor(Color.WHITE);
                } else {
                    secondBtn.setTextColor(Color.BLACK);
                }
            }
        });
        cancelBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cancelBtn.setTextColor(Color.WHITE);
                } else {
                    cancelBtn.setTextColor(Color.BLACK);
                }
            }
        });

        // Each click handler reads its listener field at click time, not when attached, so setters
        // called after the view exists still take effect. An unset listener makes the button do
        // nothing.
        if (firstBtn != null) {
            firstBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnFirstClickListener != null) {
                        mOnFirstClickListener.onFirstButtonClick();
                    }
                }
            });
        }

        if (secondBtn != null) {
            secondBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnSecondClickListener != null) {
                        mOnSecondClickListener.onSecondButtonClick();
                    }
                }
            });
        }

        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnCancelClickListener != null) {
                        mOnCancelClickListener.onCancelClick();
                    }
                }
            });
        }

        return view;

    }

    /**
     * Replaces any earlier cancel listener. This class never dismisses the dialog on a click, so
     * the listener must do so if needed.
     */
    public ExitDialog setOnCancelClickListener(onCancelClickListener listener){
        this.mOnCancelClickListener = listener;
        return this;
    }

    /**
     * 设置firstBtn
     * @param listener
     */
    public ExitDialog setOnFirstBtnClickListener(FirstBtnClickListener listener){
        this.mOnFirstClickListener = listener;
        return this;
    }

    /**
     * 设置secondBtn
     * @param listener
     */
    public ExitDialog setOnSecondClickListener(SecondBtnClickListener listener){
        this.mOnSecondClickListener = listener;
        return this;
    }

    /**
     * Wraps DialogFragment.setCancelable, which decides whether back press or an outside touch can
     * close the dialog, and returns this for chaining.
     */
    public ExitDialog setDialogCancelable(boolean cancelable){
        setCancelable(cancelable);
        return this;
    }

    /**
     * firstButton点击事件
     */
    public interface FirstBtnClickListener{
        void onFirstButtonClick();
    }


    /**
     * secondButton点击事件
     */
    public interface SecondBtnClickListener{
        void onSecondButtonClick();
    }

    /**
     * cancel按钮点击事件
     */
    public interface onCancelClickListener{
        void onCancelClick();
    }

}
