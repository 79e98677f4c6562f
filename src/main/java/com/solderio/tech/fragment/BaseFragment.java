package com.solderio.tech.fragment;

import android.app.Fragment;

/**
 * 主界面各标签页Fragment的基类
 */
public abstract class BaseFragment extends Fragment {

	/** Fragment名称，用于日志 */
	public abstract String getFragmentName();
}
