/*
 * A bare LinearLayout subclass whose only constructor passes its arguments up, adding no behaviour
 * of its own.
 */
package com.solderio.tech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器，列表界面现改用PullToRefreshListView
 */
public class PullDownView extends LinearLayout {

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
