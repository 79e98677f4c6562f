/*
 * Lets the user turn two sound options on or off, stored in the application's shared preferences
 * under the keys "img" and "word". initData must run before initViews, because the checkboxes take
 * their starting state from the booleans it fills. After that, each checkbox listener writes its
 * new state straight back, so the stored string follows the box.
 */
package com.solderio.tech.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.tech.R;
import com.solderio.tech.activity.base.BaseActivity;

public class SettingActivity extends BaseActivity {
	private TextView  mTitleTv;
    ImageView back_img;
    CheckBox imgsound_checkBox,learnword_checkBox;
    //存储值为"0"表示打开，"1"表示关闭，默认"0"
	boolean imgSoundOpened,learnWordSoundOpened;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_layout_setting);
	initData();
	initViews();
}
private void initData() {
	//读取用户的声音设置
	if("0".equals(mCommonApplication.sharedPrefs.getString("img", "0"))){
		imgSoundOpened = true;	
	}else{
		imgSoundOpened = false;
	}
	if("0".equals(mCommonApplication.sharedPrefs.getString("word", "0"))){
		learnWordSoundOpened = true;	
	}else{
		learnWordSoundOpened = false;	
	}
}
private void initViews() {
	mTitleTv = (TextView) findViewById(R.id.title_tv);
	mTitleTv.setText("常规设置");
	back_img = (ImageView) findViewById(R.id.back_img);
	back_img.setVisibility(View.VISIBLE);
	
	imgsound_checkBox = (CheckBox) findViewById(R.id.imgsound_checkBox);
	learnword_checkBox  = (CheckBox) findViewById(R.id.learnword_checkBox);
	
	// The states are set before the listeners are attached, so this first setChecked writes
	// nothing back.
	imgsound_checkBox.setChecked(imgSoundOpened);
	learnword_checkBox.setChecked(learnWordSoundOpened);
	
	imgsound_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String value = isChecked?"0":"1";
			SharedPreferences.Editor editor = mCommonApplication.sharedPrefs.edit();
	        editor.putString("img", value);
	        // commit writes the preference synchronously before the callback returns.
	        editor.commit();
		}
	});
	
	learnword_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String value = isChecked?"0":"1";
			SharedPreferences.Editor editor = mCommonApplication.sharedPrefs.edit();
	        editor.putString("word", value);
	        editor.commit();
		}
	});
}
}
