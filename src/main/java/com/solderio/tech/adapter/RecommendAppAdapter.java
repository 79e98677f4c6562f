/*
 * Fills a grid of icon-and-label cells from two parallel arrays, with the position indexing both.
 * Each cell keeps its child views in an ImgTextWrapper stored as the view tag, so findViewById
 * runs only once per inflated cell.
 */
package com.solderio.tech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.tech.R;

/**
 * 宫格适配器：每格一个图标和名称。默认为推荐页的六格
 */
public class RecommendAppAdapter extends BaseAdapter {

	private Context mContext;
	private String[] names;
	private int[] icons;

	/**
	 * Supplies six default labels paired by position with six drawables.
	 */
	public RecommendAppAdapter(Context context) {
		this(context, new String[] { "古诗文", "精品应用", "育儿图书", "育儿百科", "旅行", "发现" },
				new int[] { R.drawable.gushiwen_btn, R.drawable.ertongjingpin_btn, R.drawable.yuer_btn,
						R.drawable.jiaoyu_btn, R.drawable.travel_btn, R.drawable.discovery_btn });
	}

	/**
	 * Both arrays are read by position and getCount follows names alone, so icons needs at least
	 * as many entries as names.
	 */
	public RecommendAppAdapter(Context context, String[] names, int[] icons) {
		mContext = context;
		this.names = names;
		this.icons = icons;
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
		// A null convertView means no recycled cell is available, so one is inflated and its views
		// stored in the tag. Otherwise the wrapper saved earlier is reused.
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the item layout's own layout
			// params without adding the view to the grid here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
			wrapper = new ImgTextWrapper();
			wrapper.imageView = (ImageView) convertView.findViewById(R.id.info_img);
			wrapper.textView = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(wrapper);
		} else {
			wrapper = (ImgTextWrapper) convertView.getTag();
		}
		// Both views are always rewritten, because a recycled cell still shows the values of the
		// position it held before.
		wrapper.imageView.setImageResource(icons[position]);
		wrapper.textView.setText(names[position]);
		return convertView;
	}
}
