/*
 * Base for the app's activities. It stores itself as mContext and the application object as
 * mCommonApplication, and both fields are set only once onCreate has run.
 */
package com.solderio.tech.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.solderio.tech.base.MyApplication;

/**
 * 所有界面的基类。不设置内容也不改动窗口，子类在super.onCreate之后仍可请求窗口特性。
 */
public class BaseActivity extends Activity {

	/** 当前界面 */
	protected Context mContext;

	/** 全局应用对象 */
	protected MyApplication mCommonApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The cast throws ClassCastException unless the running Application object is a
		// MyApplication.
		mCommonApplication = (MyApplication) getApplication();
	}

	/**
	 * 标题栏返回箭头back_img的点击（布局中android:onClick）
	 */
	public void back(View v) {
		finish();
	}
}
