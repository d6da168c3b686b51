/*
 * A hint dialog with a title, content text, and either a single action button or a left/right
 * button pair. The constructor clears the window background, drops the title bar and inflates the
 * layout, finding each part by resource name through ResUtils. Callers set texts and listeners
 * afterwards. showBottomAction switches from the single button to the pair, and setDialog sizes
 * the panel and fills the single-button form in one call.
 */
package com.evvanor.platform.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvanor.utils.ui.ResUtils;

/**
 * 提示框：标题、内容，一个按钮或底部左右两个按钮
 */
public class BaseHintDialog extends Dialog {
    private View mPanel;
    private TextView mTitle;
    private TextView mContent;
    private TextView mAction;
    private View mBottom;
    private TextView mLeft;
    private TextView mRight;

    public BaseHintDialog(Context context) {
        super(context);
        // The transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to run before setContentView, which is why it comes before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(
                ResUtils.getResId(context, "layout", "dalvotor_hint_dialog"), null);
        mPanel = view.findViewById(ResUtils.getResId(context, "id", "dalvotor_hint_dialog_panel"));
        mTitle = (TextView) view.findViewById(ResUtils.getResId(context, "id", "dalvotor_hint_dialog_title"));
        mContent = (TextView) view.findViewById(ResUtils.getResId(context, "id", "dalvotor_hint_dialog_content"));
        mAction = (TextView) view.findViewById(ResUtils.getResId(context, "id", "dalvotor_hint_dialog_action"));
        mBottom = view.findViewById(ResUtils.getResId(context, "id", "dalvotor_hint_dialog_bottom"));
        mLeft = (TextView) view.findViewById(ResUtils.getResId(context, "id", "dalvotor_hint_dialog_left"));
        mRight = (TextView) view.findViewById(ResUtils.getResId(context, "id", "dalvotor_hint_dialog_right"));
        setContentView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    /**
     * 单个按钮的文字
     */
    public void setAction(String action) {
        mAction.setText(action);
    }

    /**
     * 底部左右两个按钮的文字
     */
    public void setAction(String actionLeft, String actionRight) {
        mLeft.setText(actionLeft);
        mRight.setText(actionRight);
    }

    public void setActionClick(View.OnClickListener onClickListener) {
        // Without a listener, tapping the single button does nothing, since dismissing is left to
        // the listener.
        mAction.setOnClickListener(onClickListener);
    }

    /**
     * 显示底部两个按钮，隐藏单个按钮
     */
    public void showBottomAction() {
        // The pair gets its texts from the two-argument setAction and its listeners from
        // setBottomActionClick.
        mAction.setVisibility(View.GONE);
        mBottom.setVisibility(View.VISIBLE);
    }

    public void setBottomActionClick(View.OnClickListener leftClick, View.OnClickListener rightClick) {
        mLeft.setOnClickListener(leftClick);
        mRight.setOnClickListener(rightClick);
    }

    /**
     * 一次设置面板大小、标题、内容、按钮文字与点击
     */
    public void setDialog(LinearLayout.LayoutParams params, String title, String content, String action,
                          View.OnClickListener onClickListener) {
        // The panel's size is replaced by the given params. This call never touches the bottom
        // button pair.
        mPanel.setLayoutParams(params);
        setTitle(title);
        setContent(content);
        setAction(action);
        setActionClick(onClickListener);
    }
}
