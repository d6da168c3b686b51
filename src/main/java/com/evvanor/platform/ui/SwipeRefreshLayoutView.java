/*
 * A plain SwipeRefreshLayout subclass. The AttributeSet constructor is the one the framework calls
 * when the class is inflated from XML.
 */
package com.evvanor.platform.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新，布局中以全类名使用
 */
public class SwipeRefreshLayoutView extends SwipeRefreshLayout {

    public SwipeRefreshLayoutView(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
