/*
 * Hosts four tabs in one activity. Each child of the tab_widget group is a clickable tab, and its
 * position in the group is its index. setTabSelection turns that index into a new fragment placed
 * in center_layout and marks only the matching tab as selected. The tab order in the layout must
 * therefore match the ConstantValues index values.
 */
package com.solderio.tech.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solderio.tech.R;
import com.solderio.tech.activity.base.BaseActivity;
import com.solderio.tech.fragment.CategoryFragment;
import com.solderio.tech.fragment.RmdFragment;
import com.solderio.tech.fragment.SettingFragment;
import com.solderio.tech.utils.ConstantValues;

/**
 * 主界面：视频、音频、推荐、设置四个标签页，按ConstantValues的序号切换
 */
public class MainActivity extends BaseActivity {

	private ViewGroup mTabWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabWidget = (ViewGroup) findViewById(R.id.tab_widget);
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			// The index is copied into a final local so each anonymous listener captures its own
			// tab position rather than the loop variable.
			final int index = i;
			mTabWidget.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabSelection(index);
				}
			});
		}
		// Whatever value HOME_FRAGMENT_INDEX holds goes through the switch below, so if it matches
		// none of the three named cases the video grid is shown.
		setTabSelection(ConstantValues.HOME_FRAGMENT_INDEX);
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 显示序号对应的标签页
	 */
	public void setTabSelection(int index) {
		Fragment fragment;
		// Any unmatched index falls to the default and shows the video category grid. The category
		// case passes false and shows the audio grid.
		switch (index) {
		case ConstantValues.CATEGORY_FRAGMENT_INDEX:
			fragment = CategoryFragment.newInstance(false);
			break;
		case ConstantValues.COLLECT_FRAGMENT_INDEX:
			fragment = RmdFragment.newInstance();
			break;
		case ConstantValues.SETTING_FRAGMENT_INDEX:
			fragment = new SettingFragment();
			break;
		default:
			fragment = CategoryFragment.newInstance(true);
			break;
		}
		// Selection follows the raw index, so an index past the tab count selects no tab while the
		// default fragment still shows.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			mTabWidget.getChildAt(i).setSelected(i == index);
		}
		// replace drops whatever fragment was in center_layout, so every tap builds a new fragment
		// instead of reusing the old one.
		getFragmentManager().beginTransaction().replace(R.id.center_layout, fragment).commit();
	}
}
