/*
 * One grid fragment serves both the video and the audio category tabs. The "vedio" argument
 * chooses which set of parallel arrays (names, type codes, icons) feeds the grid and which
 * activity a tap opens. The tapped position indexes the same arrays, so that cell's display name
 * and numeric type code are passed to the list screen as string extras.
 */
package com.solderio.tech.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solderio.tech.R;
import com.solderio.tech.activity.AudioActivity;
import com.solderio.tech.activity.VedioActivity;
import com.solderio.tech.adapter.RecommendAppAdapter;

/**
 * 视频或音频的分类宫格，点击进入该分类的列表
 */
public class CategoryFragment extends BaseFragment {
	private static final String TAG = "CategoryFragment";
	private static final String VEDIO = "vedio";

	/**
	 * Names, type codes and icons are matched by position, so all three arrays in a set must keep
	 * the same length and order.
	 */
	private final String[] vedioNames = { "热门儿歌", "英文儿歌", "古诗", "三字经", "睡前故事", "热门故事" };
	private final int[] vedioTypes = { 10001, 10002, 10003, 10004, 10005, 10006 };
	private final int[] vedioIcons = { R.drawable.hotsong_video, R.drawable.englishsong_video,
			R.drawable.poetry_video, R.drawable.threecharacter_video, R.drawable.sleepstory_video,
			R.drawable.hotstory_video };

	private final String[] audioNames = { "宝宝儿歌", "经典儿歌", "英文儿歌", "幼儿园儿歌", "热门儿歌", "三字儿歌" };
	private final int[] audioTypes = { 20001, 20002, 20003, 20004, 20005, 20006 };
	private final int[] audioIcons = { R.drawable.babysong_btn, R.drawable.classicsong_btn,
			R.drawable.englishsong_btn, R.drawable.kindergartensong_btn, R.drawable.hotsong_btn,
			R.drawable.threesong_btn };

	/**
	 * The flag goes into an arguments Bundle, which the system restores when it recreates the
	 * fragment. A constructor parameter would be lost.
	 */
	public static CategoryFragment newInstance(boolean vedio) {
		CategoryFragment fragment = new CategoryFragment();
		Bundle args = new Bundle();
		args.putBoolean(VEDIO, vedio);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This requires creation through newInstance; with the bare constructor getArguments
		// returns null.
		final boolean vedio = getArguments().getBoolean(VEDIO);
		// These are final locals so the click listener below can capture them.
		final String[] names = vedio ? vedioNames : audioNames;
		final int[] types = vedio ? vedioTypes : audioTypes;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.tabone, container, false);
		((TextView) view.findViewById(R.id.title_tv)).setText(vedio ? "视频" : "音频");
		GridView gridView = (GridView) view.findViewById(R.id.GridMenu);
		gridView.setAdapter(new RecommendAppAdapter(getActivity(), names, vedio ? vedioIcons : audioIcons));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), vedio ? VedioActivity.class : AudioActivity.class);
				intent.putExtra("resclassname", names[position]);
				// The type code is sent as a string. For example, the third video cell sends
				// "10003" and the first audio cell sends "20001".
				intent.putExtra("resclass", types[position] + "");
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
