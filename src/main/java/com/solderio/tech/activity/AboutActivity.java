/*
 * Shows a screen with a fixed title, a visible back arrow and a line giving the installed version
 * name, which is read from the package manager for this app's own package.
 */
package com.solderio.tech.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.tech.R;
import com.solderio.tech.activity.base.BaseActivity;

public class AboutActivity extends BaseActivity{

	private TextView  mTitleTv;
	private ImageView back_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one afterwards
		// throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_layout_about);
		initViews();
	}
	private void initViews() {
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("关于我们");
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		
		TextView tv = (TextView)findViewById(R.id.textView1);
        PackageManager manager = getPackageManager();  
        try { 
            // Flag 0 asks for no extra package details; on any exception the catch does nothing,
            // so the text view keeps its layout text.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);   
            String version = info.versionName;
            version = "版本号：V"+version;
            tv.setText(version);
        } catch (Exception e) {  
        }
		
	}
}
