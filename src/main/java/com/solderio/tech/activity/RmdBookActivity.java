/*
 * Shows a titled screen with a visible back arrow and a WebView that loads the address passed in
 * the intent's "path" extra.
 */
package com.solderio.tech.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solderio.tech.R;
import com.solderio.tech.activity.base.BaseActivity;

/**
 * 推荐页面：在WebView中显示"path"，标题为"titlename"
 */
public class RmdBookActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_rmdbook);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("titlename"));
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("path"));
	}
}
