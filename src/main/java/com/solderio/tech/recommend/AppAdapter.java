/*
 * Fixed four-cell grid of app shortcuts. The position indexes parallel name and icon arrays, and
 * cells are recycled through an ImgTextWrapper stored as the view tag.
 */
package com.solderio.tech.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.tech.R;

/**
 * 精品应用宫格，顺序与AppActivity的点击处理一致
 */
class AppAdapter extends BaseAdapter {

	/**
	 * Names and icons are paired by index, so both arrays must stay the same length.
	 */
	private final String[] names = { "多多儿歌", "悟空识字", "育儿图书", "教育图文" };
	private final int[] icons = { R.drawable.app_duoduoerge, R.drawable.app_wukongshizi, R.drawable.yuer_btn,
			R.drawable.jiaoyu_btn };
	private Context mContext;

	public AppAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImgTextWrapper wrapper;
		// With no recycled view, a cell is inflated and its child views are cached in the tag.
		// Otherwise the cached wrapper is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
			wrapper = new ImgTextWrapper();
			wrapper.imageView = (ImageView) convertView.findViewById(R.id.info_img);
			wrapper.textView = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(wrapper);
		} else {
			wrapper = (ImgTextWrapper) convertView.getTag();
		}
		// Both views are always reset, because a recycled cell still shows its previous position's
		// values.
		wrapper.imageView.setImageResource(icons[position]);
		wrapper.textView.setText(names[position]);
		return convertView;
	}
}
