/*
 * A fragment that shows six recommendation tiles in a grid and sends each click to its own screen.
 * Tiles 0 and 1 open activities directly, tiles 2 and 3 open RmdBookActivity with a page address
 * and title, and tiles 4 and 5 show a wait dialog, then load RmdInfo lists. Those lists come from
 * the cookieDB cache when offline, or else from a NetSocket request whose reply comes back to the
 * same listener. The click handler stores the tile's title and type in fields, and both the cache
 * path and the reply handler read them when they open RmdVedioActivity.
 */
package com.solderio.tech.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solderio.tech.R;
import com.solderio.tech.activity.MainActivity;
import com.solderio.tech.activity.PoetryStudyActivity;
import com.solderio.tech.activity.RmdBookActivity;
import com.solderio.tech.activity.RmdVedioActivity;
import com.solderio.tech.adapter.RecommendAppAdapter;
import com.solderio.tech.base.MyApplication;
import com.solderio.tech.entity.BaseEntity;
import com.solderio.tech.entity.NetInfoRsp;
import com.solderio.tech.entity.RmdInfo;
import com.solderio.tech.net.INetDataCallBack;
import com.solderio.tech.net.NetSocket;
import com.solderio.tech.net.NetStateHelpers;
import com.solderio.tech.recommend.AppActivity;
import com.solderio.tech.utils.Util;
import com.solderio.tech.view.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmdFragment extends BaseFragment {
	private static final String TAG = "CollectFragment";
	private Context mContext;
	private TextView mTitleTv;
	private GridView recommendGridView;
	private String loadUrl;
	String resclassName_title;
	String resclass_info;
	private MyApplication mCommonApplication;
	/**
	 * Parallel arrays indexed by grid position: a click at position 4 reads name "旅行" and type
	 * 10007. Positions past 5 would throw ArrayIndexOutOfBoundsException.
	 */
	private final String[] recommendResNames = { "古诗文", "精品应用", "育儿图书", "育儿百科",
			"旅行", "发现" };
	/**
	 * Only the last two types are used, as the resclass in cache queries and as the first argument
	 * to registerVedio. The zeros for tiles 0–3 are never read.
	 */
	private final int[] recommendResTypes = { 0, 0, 0, 0, 10007,
			10008 };

	public static RmdFragment newInstance() {
		return new RmdFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabthree, container, false);
		// The cast means the fragment works only when hosted by MainActivity; any other host
		// throws ClassCastException.
		mContext = ((MainActivity) this.getActivity()).getContext();
		mCommonApplication = (MyApplication) getActivity().getApplication();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews(View view) {
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mTitleTv.setText("推荐");

		recommendGridView = (GridView) view.findViewById(R.id.audioGridMenu);
		RecommendAppAdapter mAdapter = new RecommendAppAdapter(mContext);
		recommendGridView.setAdapter(mAdapter);
		// The listener also implements INetDataCallBack, so it receives the replies to the
		// requests it sends.
		recommendGridView.setOnItemClickListener(new btn_listen());
	}

	class btn_listen implements AdapterView.OnItemClickListener, INetDataCallBack {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The wait dialog is shown only for the two tiles that may wait on a network reply.
			if (position == 4 || position == 5)
				showWaitDialog(position);
			// These fields are written before the switch because the reply arrives later and reads
			// them. A second click before that reply would overwrite them.
			resclassName_title = recommendResNames[position];
			resclass_info = recommendResTypes[position] + "";
			Intent intent = new Intent();
			switch (position) {
			case 0:
				Intent iAppActivity = new Intent(mContext,
						PoetryStudyActivity.class);
				startActivity(iAppActivity);

				break;
			case 1:
				iAppActivity = new Intent(mContext, AppActivity.class);
				startActivity(iAppActivity);

				break;
			case 2:
				intent.setClass(mContext, RmdBookActivity.class);
				// 育儿图书
				loadUrl = "http://www.kidsapp.example:8087/onestudy/tuijian/books.htm";
				intent.putExtra("path", loadUrl);
				intent.putExtra("titlename", "育儿图书");
				startActivity(intent);

				break;
			case 3:
				intent.setClass(mContext, RmdBookActivity.class);
				// 育儿百科
				loadUrl = "http://www.kidsapp.example:8087/onestudy/tuijian/shoucang.htm";
				intent.putExtra("path", loadUrl);
				intent.putExtra("titlename", "育儿百科");
				startActivity(intent);

				break;

			case 4:
				// checkLocalRes opens the screen itself and returns true only when offline with
				// cached rows. When offline with an empty cache, the request is still sent.
				if (checkLocalRes(position) == false) {
					NetSocket.SendData(this,
							NetSocket.registerVedio(10007, 0, 30));
				}
				break;
			case 5:
				if (checkLocalRes(position) == false) {
					NetSocket.SendData(this,
							NetSocket.registerVedio(10008, 0, 30));
				}
				break;

			default:
				break;
			}
		}

		private void showWaitDialog(int position) {
			ProgressDialogHelper helper = new ProgressDialogHelper(mContext);
			helper.showProgressDialog(RmdFragment.this.recommendResNames[position],
					"加载中...", new ProgressDialogHelper.ProgressCallBack() {
						@Override
						public void action() {
							try {
								Thread.sleep(3 * 1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					});
		}

		@Override
		public void onDataStart() {
		}

		@Override
		public void onDataFinish(BaseEntity entity) {
			try {
				if (entity != null && entity.data != null) {
					NetInfoRsp netInfoRsp = new NetInfoRsp();
					JSONObject jsonObject;
					jsonObject = new JSONObject(
							Util.unCompressByGzip(entity.data));
					// A non-zero ret shows a toast and leaves the shared list untouched. A parse
					// or decompress failure shows the same toast, and no screen opens.
					int ret = jsonObject.getInt("ret");
					netInfoRsp.setRet(ret);
					if (ret == 0) {
						int num = jsonObject.getInt("num");
						int cmd = jsonObject.getInt("cmd");
						String infotype = jsonObject.getString("infotype");
						netInfoRsp.setCmd(cmd);
						netInfoRsp.setNum(num);
						netInfoRsp.setInfotype(infotype);
						JSONArray JsonResDataAry = jsonObject
								.getJSONArray("ResDataAry");
						// The old list object is emptied in place before being replaced, so
						// anything still holding it sees it empty.
						if (mCommonApplication.getRmdInfos() != null
								&& mCommonApplication.getRmdInfos().size() != 0) {
							mCommonApplication.getRmdInfos().clear();
						}
						List<RmdInfo> rmd_netInfoList = new ArrayList<RmdInfo>();
						// Each array element must carry all five string keys; a missing key throws
						// JSONException, which the catch below turns into the toast.
						for (int i = 0; i < JsonResDataAry.length(); i++) {
							JSONObject jsonary = JsonResDataAry
									.getJSONObject(i);
							RmdInfo info = new RmdInfo();
							info.setResclass(jsonary.getString("resclass"));
							info.setResname(jsonary.getString("resname"));
							info.setRespath(jsonary.getString("respath"));
							info.setName(jsonary.getString("name"));
							info.setClassname(jsonary.getString("classname"));
							rmd_netInfoList.add(info);
						}
						// The new list is shared through the application before the screen opens,
						// because RmdVedioActivity gets only the title and type extras, not the
						// rows.
						mCommonApplication.setRmdInfos(rmd_netInfoList);
						SaveInfo2DB(rmd_netInfoList);

						Intent intent = new Intent(mContext,
								RmdVedioActivity.class);
						intent.putExtra("resclassname", resclassName_title);
						intent.putExtra("resclass", resclass_info);
						startActivity(intent);
					} else {
						Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_LONG)
								.show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Stores reply rows in cookieDB by resname. A row with no match is saved; when a match
		 * exists, the row is saved only if the first match's resname differs from its own.
		 */
		private void SaveInfo2DB(List<RmdInfo> rmd_netInfoList) {
			List<RmdInfo> netdbInfos;
			for (int i = 0; i < rmd_netInfoList.size(); i++) {
				netdbInfos = mCommonApplication.cookieDB.findAllByWhere(
						RmdInfo.class, " resname=\""
								+ rmd_netInfoList.get(i).getResname().replace("\"", "\"\"") + "\"");
				if (netdbInfos != null && netdbInfos.size() > 0) {
					Log.i("FWD", netdbInfos.get(0).getResname() + "======"
							+ rmd_netInfoList.get(i).getResname());
					if (!rmd_netInfoList.get(i).getResname()
							.equals(netdbInfos.get(0).getResname())) {
						mCommonApplication.cookieDB
								.save(rmd_netInfoList.get(i));
						Log.i("FWD",
								"进来的数据01" + rmd_netInfoList.get(i).getResname());
					}
				} else {
					Log.i("FWD", "进来的数据02" + rmd_netInfoList.get(i).getResname());
					mCommonApplication.cookieDB.save(rmd_netInfoList.get(i));
				}
			}
		}

		@Override
		public void onDataError() {
		}

		/**
		 * Offline fallback keyed by the tile's type. For position 5 it queries resclass "10008",
		 * puts the rows in the shared list and opens the video screen with the title and type set
		 * at click time.
		 */
		private boolean checkLocalRes(int position) {
			boolean readLocalRes = false;
			// Without a network connection, fall back to cached entries
			if (!NetStateHelpers.isNetworkConnected(mContext)) {
				List<RmdInfo> netInfos = mCommonApplication.cookieDB.findAllByWhere(
						RmdInfo.class,
						" resclass=\"" + recommendResTypes[position] + "\"");
				if (netInfos != null && netInfos.size() > 0) {
					mCommonApplication.setRmdInfos(netInfos);
					readLocalRes = true;
					Intent intent = new Intent(mContext,
							RmdVedioActivity.class);
					intent.putExtra("resclassname", resclassName_title);
					intent.putExtra("resclass", resclass_info);
					startActivity(intent);
				}
			}
			return readLocalRes;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		// The fragment's name comes from TAG, whatever that string reads.
		return TAG;
	}

}
