/*
 * Builds a prompt dialog whose close and cancel buttons are shown or hidden at construction, with
 * texts filled in later through the setters. The back key and outside touches cannot close it, so
 * it ends only through a button. The action button calls the confirm listener, and close and
 * cancel share one handler that calls the close listener. Listeners are read when the user clicks,
 * so they can be set at any time before that.
 */
package com.evvanor.platform.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvanor.utils.ui.ResUtils;

/**
 * 提示框：标题、内容、确定按钮，可选的关闭按钮与取消按钮
 */
public class TipsDialog extends Dialog {
    private TextView mTitle;
    private TextView mContent;
    private TextView mAction;
    private TextView mCancel;
    private TipsActionListener mActionListener;
    private TipsCloseListener mCloseListener;

    public TipsDialog(Activity activity, boolean isShowClose, boolean isShowCancel) {
        super(activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 只能通过按钮关闭
        setCancelable(false);
        View view = LayoutInflater.from(activity).inflate(
                ResUtils.getResId(activity, "layout", "dalvotor_tips_dialog"), null);
        mTitle = (TextView) view.findViewById(ResUtils.getResId(activity, "id", "dalvotor_tips_title"));
        mContent = (TextView) view.findViewById(ResUtils.getResId(activity, "id", "dalvotor_tips_content"));
        // The scrolling movement method lets the content text scroll when it is longer than the
        // view's bounds.
        mContent.setMovementMethod(new ScrollingMovementMethod());
        mAction = (TextView) view.findViewById(ResUtils.getResId(activity, "id", "dalvotor_tips_action"));
        mCancel = (TextView) view.findViewById(ResUtils.getResId(activity, "id", "dalvotor_tips_cancel"));
        View close = view.findViewById(ResUtils.getResId(activity, "id", "dalvotor_tips_close"));
        // GONE, rather than INVISIBLE, means a hidden button takes no space in the layout.
        close.setVisibility(isShowClose ? View.VISIBLE : View.GONE);
        mCancel.setVisibility(isShowCancel ? View.VISIBLE : View.GONE);

        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener can open
                // another dialog without this one still on screen.
                dismiss();
                // Without a listener, the button only closes the dialog.
                if (mActionListener != null) {
                    mActionListener.onConfirm();
                }
            }
        });
        // 关闭按钮与取消按钮都算关闭
        View.OnClickListener closeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCloseListener != null) {
                    mCloseListener.onClose();
                }
            }
        };
        close.setOnClickListener(closeClick);
        mCancel.setOnClickListener(closeClick);

        setContentView(view);
    }

    /**
     * The text setters only change the displayed text and work before or after show().
     */
    public void setTitleText(String titleText) {
        mTitle.setText(titleText);
    }

    public void setContentText(String contentText) {
        mContent.setText(contentText);
    }

    public void setActionText(String actionText) {
        mAction.setText(actionText);
    }

    public void setCancelText(String cancelText) {
        mCancel.setText(cancelText);
    }

    /**
     * Replaces any earlier listener; passing null leaves the action button with dismissal only.
     */
    public void setOnConfirmListener(TipsActionListener listener) {
        mActionListener = listener;
    }

    public void setOnCloseListener(TipsCloseListener listener) {
        mCloseListener = listener;
    }

    /**
     * 点击确定按钮
     */
    public interface TipsActionListener {
        void onConfirm();
    }

    /**
     * 点击关闭或取消按钮
     */
    public interface TipsCloseListener {
        void onClose();
    }
}
