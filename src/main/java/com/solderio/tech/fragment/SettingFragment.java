/*
 * Settings tab with two buttons that share this fragment as their click listener. onClick tells
 * them apart by view id.
 */
package com.solderio.tech.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solderio.tech.R;
import com.solderio.tech.activity.AboutActivity;
import com.solderio.tech.activity.SettingActivity;

/**
 * 设置标签页：常规设置和关于我们
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "SettingFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabfour, container, false);
		((TextView) view.findViewById(R.id.title_tv)).setText("设置");
		// Both buttons route to the single onClick below.
		view.findViewById(R.id.settingbnt).setOnClickListener(this);
		view.findViewById(R.id.aboutbtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.settingbnt) {
			startActivity(new Intent(getActivity(), SettingActivity.class));
		} else {
			startActivity(new Intent(getActivity(), AboutActivity.class));
		}
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
