/*
 * Reuses the recommendation web page screen, supplying its own title and page address.
 */
package com.solderio.tech.activity;

import android.os.Bundle;

/**
 * 古诗文页面，与推荐页面同样显示
 */
public class PoetryStudyActivity extends RmdBookActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras must be set before super.onCreate, because RmdBookActivity reads them from
		// this same intent inside its onCreate.
		getIntent().putExtra("titlename", "古诗文");
		getIntent().putExtra("path", "http://www.kidsapp.example:8087/onestudy/tuijian/poetry.htm");
		super.onCreate(savedInstanceState);
	}
}
