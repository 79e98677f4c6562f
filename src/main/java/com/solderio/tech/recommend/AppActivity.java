/*
 * Screen showing a titled grid of recommended entries supplied by AppAdapter, with a visible back
 * image that finishes the activity. Tapping position 0 or 1 opens an app-store details page for a
 * fixed package name. Positions 2 and 3 only show a short toast. Any other position does nothing.
 */
package com.solderio.tech.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solderio.tech.R;
import com.solderio.tech.activity.base.BaseActivity;

@SuppressWarnings("deprecation")
public class AppActivity extends BaseActivity implements View.OnClickListener {

	private Context context = null;
	private GridView mAppGridView = null;
	private TextView mTitleTv = null;
	private AppAdapter mAppAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recommend_app_activity);
		context = this;
		initViews();
	}
	
	private void initViews() {
		
		mTitleTv = (TextView)findViewById(R.id.title_tv);
		mTitleTv.setText("精品应用");
		
		ImageView backImageView = (ImageView)findViewById(R.id.back_img);
		backImageView.setVisibility(View.VISIBLE);
		// The cast succeeds because context is this activity, which implements
		// View.OnClickListener, so back taps reach onClick below.
		backImageView.setOnClickListener((View.OnClickListener) context);
		
		mAppGridView = (GridView)findViewById(R.id.appGridMenu);
		mAppAdapter = new AppAdapter(context);
		mAppGridView.setAdapter(mAppAdapter);
		mAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions 0 to 3 are handled, so items beyond the fourth ignore taps.
				switch(position) {
				case 0:
					startApp("com.duoduo.child.story");
					break;
				case 1:
					startApp("air.com.gongfubb.wksz");
					break;
				case 2:
					Toast.makeText(context, "育儿图书", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, "教育图文", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		int iResid = v.getId();
		
		switch(iResid) {
		case R.id.back_img:
			finish();
			break;
		}
	}
	
	private void startApp(String strAppPackageName) {
		
		String uri = "market://details?id=" + strAppPackageName;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		// The view intent hands the market URI to whichever installed app handles that scheme.
		startActivity(intent);
		
	}

}
