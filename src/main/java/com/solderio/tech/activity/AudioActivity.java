/*
 * Shows a pageable list of audio items, plays the chosen one and downloads items to local storage.
 * The list starts from the application's cached AudioInfo list; pulling down clears it and pulling
 * up asks DataHandler for the next page through NetSocket, whose gzip JSON reply onDataFinish
 * appends to items and saves. A row click waits on a progress dialog, then UIHandler runs
 * selectAudioItem, which plays a local .mp3 if one exists or the remote URL after a network check,
 * with the parity of playnum telling play from pause. Downloads go through DownloadTask and one
 * Downloader per URL into a .mpx file; mHandler advances a ProgressBar per URL and renames the
 * file to .mp3 once the bar is full.
 */
package com.solderio.tech.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solderio.tech.R;
import com.solderio.tech.activity.base.BaseActivity;
import com.solderio.tech.adapter.AudioListAdapter;
import com.solderio.tech.entity.AudioInfo;
import com.solderio.tech.entity.BaseEntity;
import com.solderio.tech.entity.LoadInfo;
import com.solderio.tech.entity.NetInfoRsp;
import com.solderio.tech.net.INetDataCallBack;
import com.solderio.tech.net.NetSocket;
import com.solderio.tech.net.NetStateHelpers;
import com.solderio.tech.service.Downloader;
import com.solderio.tech.tools.ToastUtils;
import com.solderio.tech.utils.FileMulit;
import com.solderio.tech.utils.Player;
import com.solderio.tech.utils.Util;
import com.solderio.tech.view.ProgressDialogHelper;
import com.solderio.tech.view.PullDownView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields shared by the handlers below: items is the list the adapter
 * shows, select_Num and selectionNum the chosen row, musicUrl the source that a fresh
 * START_PLAYBACK loads, and downloaders and ProgressBars are both keyed by the remote .mp3 URL.
 */
@SuppressLint("HandlerLeak")
public class AudioActivity extends BaseActivity
{
	Context context;
	LinearLayout channel_item_child_gridView;
	// 选择音频
	private static final int SELECT_AUDIO = 1002;
	// 显示播放按钮并暂停播放
	private static final int PAUSE_PLAYBACK = 1000;
	// 显示暂停按钮并开始播放
	private static final int START_PLAYBACK = 1001;
	// 网络错误
	private static final int NET_ERROR = 0;
	// 刷新
	private static final int WHAT_DID_REFRESH = 1;
	// 加载更多
	private static final int WHAT_DID_MORE = 2;
	// 提示没有更多数据
	private static final int COMPLETE_DATA = 3;
	// 选中的列表位置
	int select_Num;
	// 当前播放音频的位置
	private int selectionNum;
	ImageView back_img;
	private PullToRefreshListView mPullRefreshListView;
	String resclassName_title;// 栏目名称
	String resclass_info;// 栏目信息
	int request_type;// 请求类型
	private PullDownView mPullDownView;
	/**
	 * 奇数为播放状态，偶数为非播放状态
	 */
	private int playnum = 0;
	String musicUrl = "";
	private TextView mTitleTv;
	private ImageButton playBtn;
	private SeekBar musicProgress;// 播放进度条
	private AudioListAdapter audioAdapter;
	private Player player;// 播放器
	private Handler handler = new UIHandler();// 播放用Handler
	/**
	 * Holds one bar per URL. showProgress adds it and mHandler removes it once the bar is full, so
	 * a URL with no entry has no visible download bar.
	 */
	private Map<String, ProgressBar> ProgressBars = new HashMap<String, ProgressBar>();// 进度条集合
	/**
	 * DownloadTask.doInBackground reads and writes this map on a background thread, while
	 * pauseDownload and onDestroy read it on the main thread; the concurrent map allows both.
	 */
	private Map<String, Downloader> downloaders = new ConcurrentHashMap<String, Downloader>();// downloader集合
	String resourceName;// 当前资源名称
	/**
	 * Action codes for checkResource: 1 ends in select_action and 2 ends in down_action.
	 */
	final int PLAY_AUDIO_TYPE = 1;
	final int DOWN_LOAD_TYPE = 2;
	private Handler dataHandler = new DataHandler();
	/**
	 * Recomputed as items.size() + 1 by DataHandler before each page request, so any value set
	 * elsewhere is overwritten.
	 */
	int start_num = 1;// 开始索引
	/**
	 * Becomes true only when the last page held exactly 30 rows, or when a refresh starts.
	 */
	boolean isHasMoreData = true;// 是否有更多数据
	private LinkedList<AudioInfo> items = new LinkedList<AudioInfo>();// 列表数据集合

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list_activity);
		context = this;
		initViews();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.expandableListView);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// BOTH enables pull-down and pull-up on the same list; onRefresh tells them apart with
		// getCurrentMode.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// With no connection no request is sent; NET_ERROR only relabels the footer,
				// closes the indicator and shows a toast.
				if (NetStateHelpers.isNetworkConnected(mContext) == false)
				{
					dataHandler.sendEmptyMessage(NET_ERROR);
				}
				else
				{
					// 上拉下拉逻辑
					if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
					{
						// 下拉刷新
						String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						// 设置刷新时间
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
						mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
						mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
						mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
						start_num = 0;
						// Clearing items first makes DataHandler compute start_num = 0 + 1 = 1, so
						// a refresh asks for rows 1 to 31 from scratch.
						if (items != null && items.size() > 0)
						{
							items.clear();
							audioAdapter.notifyDataSetChanged();
						}
						// 清空数据再请求
						Message msg = dataHandler.obtainMessage(WHAT_DID_REFRESH);
						msg.sendToTarget();
					}
					else
					{
						// 上拉加载更多
						mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
						mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
						mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
						mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
						// With 45 items already held, WHAT_DID_MORE requests rows 46 to 76.
						Message msg = dataHandler.obtainMessage(WHAT_DID_MORE);
						msg.sendToTarget();
					}
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
			}
		});
		// Seeds the list from the application's cache. Fewer than 30 cached rows counts as a short
		// page, so a pull-up shows "no more" without sending a request.
		items.addAll(mCommonApplication.getAudioInfos());
		if (items.size() < 30)
			isHasMoreData = false;
		audioAdapter = new AudioListAdapter(context, items);// 音乐播放适配器
		actualListView.setAdapter(audioAdapter);

		// initViews has already looked up playBtn, and musicProgress must be found before the
		// Player that is built on it.
		ButtonClickListener listener = new ButtonClickListener();
		playBtn.setOnClickListener(listener);
		musicProgress = (SeekBar) findViewById(R.id.music_progress);// 进度条
		player = new Player(musicProgress);
		musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				// Subtracts 1 from the clicked list position to get the index into items, so a
				// click on position 3 selects items.get(2).
				select_Num = position - 1;
				ProgressDialogHelper mhelper = new ProgressDialogHelper(mContext);
				// The callback sleeps 3000 ms and then posts SELECT_AUDIO, so selectAudioItem runs
				// on UIHandler using the select_Num set just above.
				mhelper.showProgressDialog("一一识字", "音乐加载中...", new ProgressDialogHelper.ProgressCallBack()
				{
					@Override
					public void action()
					{
						try
						{
							Thread.sleep(3000);
							handler.sendEmptyMessage(SELECT_AUDIO);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 选择播放项目
	 * 
	 * @param position
	 */
	private void selectAudioItem(int position)
	{
		// selectionNum is the row the seek bar's auto-advance counts from; select_Num is the row
		// that checkResource and the dialog pass to select_action.
		selectionNum = position;

		select_Num = position;
		channel_item_child_gridView = (LinearLayout) findViewById(R.id.channel_item_child_gridView);
		// 选中后要播放的资源路径
		String headUrl = "media.example:8087";
		String respath = items.get(position).getRespath();
		String resname = items.get(position).getResname();
		resourceName = resname;// 全局变量
		String fileName = resname + ".mp3";// 把资源名称跟后缀连接在一起
		// Only a finished .mp3 counts as local, so a partial .mpx download is never played. A
		// local file plays at once with no network check, while the remote URL goes through
		// checkResource, which calls select_action(select_Num) when it may.
		String localfile = FileMulit.getfwSD(mContext, "baby", "audio") + "/" + fileName;
		String webUrl = "http://" + headUrl + respath + resname + ".mp3";// 资源播放的远程获取地址
		// 如果本地资源存在 播放本地资源 否则播放远程
		if (isInsideFolder(FileMulit.getfwSD(mContext, "baby", "audio"), fileName) && FileMulit.fileIsExists(context, localfile))
		{
			musicUrl = localfile;
			select_action(position);
		}
		else
		{
			musicUrl = webUrl;
			checkResource(musicUrl, mContext, PLAY_AUDIO_TYPE, null, "");
		}
	}

	private void select_action(int position)
	{
		// Relies on selectAudioItem having looked up channel_item_child_gridView first; every call
		// path here runs through that lookup.
		channel_item_child_gridView.setVisibility(View.VISIBLE);
		// Resetting to 0 makes the next START_PLAYBACK message load musicUrl instead of resuming
		// the previous track.
		playnum = 0;
		// Highlights the row in the adapter before playback is requested, so the list and the
		// player point to the same item.
		audioAdapter.setSelectItem(position);
		audioAdapter.notifyDataSetInvalidated();
		handler.sendEmptyMessage(START_PLAYBACK);// 开始播放该条记录
	}

	/**
	 * 检查网络
	 * 
	 * @param v
	 * @param mAudioPath
	 * @param ActionType
	 */
	private void checkResource(String mAudioPath, Context context, int ActionType, View v, String localfile)
	{
		// Has three outcomes: no connection shows a toast; mobile data without Wi-Fi shows a
		// confirm dialog for the action; any other connection runs the action at once.
		if (NetStateHelpers.isNetworkConnected(context))
		{
			if (!NetStateHelpers.isWifiAvailable(mContext) && NetStateHelpers.isMobileConnected(mContext))
			{
				switch (ActionType)
				{
				case PLAY_AUDIO_TYPE:
					showPlayNetdialog();
					break;
				case DOWN_LOAD_TYPE:
					showDownLoadNetdialog(v, mAudioPath, localfile);
					break;
				}

			}
			else
			{
				switch (ActionType)
				{
				case PLAY_AUDIO_TYPE:
					select_action(select_Num);
					break;
				case DOWN_LOAD_TYPE:
					down_action(v, mAudioPath, localfile);
					break;
				}
			}
		}
		else
		{
			Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 开始下载
	 * 
	 * @param v
	 */
	private void down_action(View v, String urlstr, String localfile)
	{

		// Passed as a string because DownloadTask takes only String parameters; doInBackground
		// parses it back to 4.
		String threadcount = "4"; // 下载线程数目
		DownloadTask downloadTask = new DownloadTask(v);
		downloadTask.execute(urlstr, localfile, threadcount);
	}

	/**
	 * dialog 播放弹出
	 */
	protected void showPlayNetdialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前网络为3G/2G网络,将会产生流量，是否继续播放？");
		builder.setTitle("网络提示");
		builder.setPositiveButton("继续", new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// 关闭弹出框
				dialog.dismiss();
				select_action(select_Num);// 直接进入播放
			}
		});
		builder.setNegativeButton("停止", new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * dialog 下载弹出
	 * 
	 * @param v
	 * @param urlstr
	 * @param localfile
	 */
	protected void showDownLoadNetdialog(final View v, final String urlstr, final String localfile)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前网络为3G/2G网络,将会产生流量，是否继续下载？");
		builder.setTitle("网络提示");
		builder.setPositiveButton("继续", new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				down_action(v, urlstr, localfile);
			}
		});
		builder.setNegativeButton("停止", new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Turns the bar position into a playback time in milliseconds, and uses the bar reaching 100
	 * to move to the next row.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener
	{
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Multiplies before dividing in int arithmetic: position 50 on a max of 100 with a
			// 240000 ms track gives 50 * 240000 / 100 = 120000 ms.
			this.progress = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
			Log.i("YYY", "" + this.progress);
			// At 100 the next row is selected if there is one, which chains playback down the
			// list; on the last row playback simply ends there.
			if (progress == 100)
			{
				if (selectionNum < items.size() - 1)
				{
					selectAudioItem(selectionNum + 1);
				}
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Seeks only when the drag ends, to the millisecond value last worked out in
			// onProgressChanged.
			player.mediaPlayer.seekTo(progress);
		}
	}

	private final class ButtonClickListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
			case R.id.btn_online_play:
				// An even playnum means playback is stopped, so START_PLAYBACK starts or resumes it.
				// An odd playnum means it is playing, so PAUSE_PLAYBACK pauses it.
				if (playnum % 2 == 0)
				{
					handler.sendEmptyMessage(START_PLAYBACK);
				}
				else
				{
					handler.sendEmptyMessage(PAUSE_PLAYBACK);
				}
				break;
			}
		}

	}

	/**
	 * Sets the button image and counter on the main thread, then runs each player call on a new
	 * thread so the main thread does not wait on the player.
	 */
	private final class UIHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Makes an odd playnum even again, so the next button press sends START_PLAYBACK,
			// which resumes through player.play() because playnum is no longer 0.
			case PAUSE_PLAYBACK:
				playBtn.setBackgroundResource(R.drawable.play);
				playnum += 1;
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						player.pause();
					}
				}).start();
				break;
			case START_PLAYBACK:
				playBtn.setBackgroundResource(R.drawable.pause);
				// playnum is 0 only right after select_action, so the selected musicUrl is loaded
				// fresh. Any other value resumes the current source. The counter goes up here, on
				// the main thread that reads it, before the player call runs on a worker thread.
				final boolean loadUrl = playnum == 0;
				playnum += 1;
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						if (loadUrl)
						{
							player.playUrl(musicUrl);
						}
						else
						{
							player.play();
						}
					}
				}).start();
				break;
			// Runs the selection on this handler's thread after the click dialog's wait.
			case SELECT_AUDIO:
				selectAudioItem(select_Num);
				break;
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (player != null)
			player.stop();
		// The download threads stop with the screen. Their progress stays in Dao, so starting the
		// row again carries on from it.
		for (Downloader downloader : downloaders.values())
		{
			downloader.pause();
		}
	}

	/**
	 * The resclass extra must be a number: parseInt throws if it is missing or not numeric, and
	 * the value becomes request_type, which every page request sends.
	 */
	private void initViews()
	{
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		resclassName_title = getIntent().getStringExtra("resclassname");
		resclass_info = getIntent().getStringExtra("resclass");
		request_type = Integer.parseInt(resclass_info);
		mTitleTv.setText(resclassName_title);
		playBtn = (ImageButton) findViewById(R.id.btn_online_play);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
	}

	// 在开始下载时执行
	public void startDownload(View v) throws UnsupportedEncodingException
	{

		// 判断SD卡是否存在，并且是否具有读写权限
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// Downloads write under external storage, so without a mounted card nothing is started.
		if (!sdCardExist)
		{
			Toast.makeText(mContext, "请插入SD存储卡", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The clicked view's parent RelativeLayout holds a resource_index TextView whose text
			// is the row's index into items.
			RelativeLayout mLayout = (RelativeLayout) v.getParent();
			TextView resource_index = (TextView) mLayout.findViewById(R.id.resource_index);
			// 资源下载的路径
			int index = Integer.parseInt(resource_index.getText() + "");
			String headUrl = "media.example:8087";
			String respath = items.get(index).getRespath();
			String resname = items.get(index).getResname();
			resourceName = resname;// 全局变量
			String urlstr = "http://" + headUrl + respath + resname + ".mp3";
			// The file is written as .mpx and renamed to .mp3 only when its bar fills, so playback
			// never finds a half-written .mp3.
			String filename = resname + ".mpx";
			String audioDir = FileMulit.getfwSD(mContext, "baby", "audio");
			// Rejects names that resolve outside the audio folder, such as a resname of "../x".
			if (!isInsideFolder(audioDir, filename))
			{
				Toast.makeText(mContext, "资源名称无效", Toast.LENGTH_SHORT).show();
				return;
			}
			String localfile = audioDir + "/" + filename;
			checkResource(urlstr, mContext, DOWN_LOAD_TYPE, v, localfile);
		}

	}

	// 暂停下载方法
	public void pauseDownload(View v) throws UnsupportedEncodingException
	{
		// Rebuilds the same URL as startDownload so that it matches the key under which
		// DownloadTask stored the Downloader.
		RelativeLayout mLayout = (RelativeLayout) v.getParent();
		TextView resource_index = (TextView) mLayout.findViewById(R.id.resource_index);
		int index = Integer.parseInt(resource_index.getText() + "");
		// 资源下载的路径
		String headUrl = "media.example:8087";
		String respath = items.get(index).getRespath();
		String resname = items.get(index).getResname();
		resourceName = resname;// 全局变量
		String urlstr = "http://" + headUrl + respath + resname + ".mp3";
		// Until DownloadTask has registered a Downloader for this url there is nothing to pause,
		// and the row keeps its pause button.
		Downloader downloader = downloaders.get(urlstr);
		if (downloader == null)
		{
			return;
		}
		// Swaps the row back to its start button, so tapping start again sends the same URL
		// through DownloadTask, which reuses this Downloader.
		downloader.pause();
		ImageView btn_start = (ImageView) ((View) v.getParent()).findViewById(R.id.downloadstart_img);
		ImageView btn_pause = (ImageView) ((View) v.getParent()).findViewById(R.id.downloadpause_img);
		btn_pause.setVisibility(View.GONE);
		btn_start.setVisibility(View.VISIBLE);

	}

	/**
	 * Looks up or creates the Downloader for a URL off the main thread, then shows the progress
	 * bar and starts the download on the main thread.
	 */
	class DownloadTask extends AsyncTask<String, Integer, LoadInfo>
	{
		Downloader downloader = null;
		View v = null;
		String urlstr = null;

		public DownloadTask(View v)
		{
			this.v = v;
		}

		@Override
		protected void onPreExecute()
		{
			ImageView btn_start = (ImageView) ((View) v.getParent()).findViewById(R.id.downloadstart_img);
			ImageView btn_pause = (ImageView) ((View) v.getParent()).findViewById(R.id.downloadpause_img);
			btn_start.setVisibility(View.GONE);
			btn_pause.setVisibility(View.VISIBLE);
		}

		@Override
		protected LoadInfo doInBackground(String... params)
		{
			// Parameter order is URL, local file, thread count, as down_action passes them.
			urlstr = params[0];
			String localfile = params[1];
			int threadcount = Integer.parseInt(params[2]);
			// One Downloader per URL is kept, so a restarted row reuses the saved one, with its
			// progress, and does not build a new one.
			downloader = downloaders.get(urlstr);
			if (downloader == null)
			{
				downloader = new Downloader(urlstr, localfile, threadcount, AudioActivity.this, mHandler);
				downloaders.put(urlstr, downloader);
			}
			// A download already running returns null, and onPostExecute then does nothing, so a
			// second tap does not start a second run.
			if (downloader.isdownloading())
			{
				return null;
			}
			else
			{
				return downloader.getDownloaderInfors();
			}
		}

		@Override
		protected void onPostExecute(LoadInfo loadInfo)
		{
			if (loadInfo != null)
			{
				// showProgress adds a bar only on the first run for a URL; download() is called
				// after it, so the bar exists before progress messages arrive.
				showProgress(loadInfo, urlstr, v);
				downloader.download();
			}
		}
	}

	/**
	 * Handed to each Downloader. A message with what 1 carries the URL in obj and a byte count in
	 * arg1, which is added to that URL's bar.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// 刷新进度
				String url = (String) msg.obj;
				int length = msg.arg1;
				ProgressBar bar = ProgressBars.get(url);
				if (bar != null)
				{
					bar.incrementProgressBy(length);
					LinearLayout layout = (LinearLayout) bar.getParent();
					ImageView btn_start = (ImageView) layout.findViewById(R.id.downloadstart_img);
					ImageView btn_pause = (ImageView) layout.findViewById(R.id.downloadpause_img);
					ImageView downloadfinish_img_ = (ImageView) layout.findViewById(R.id.downloadfinish_img);

					// A max of 0 is excluded so an empty file size never counts as finished;
					// otherwise the bar is full when the progress equals the file size.
					if (bar.getProgress() == bar.getMax() && bar.getMax() != 0)
					{
						Toast.makeText(mContext, " 下载完成！", Toast.LENGTH_SHORT).show();
						layout.removeView(bar);
						// For a URL ending in "/abc.mp3", the substring between the last '/' and
						// the last '.' is "abc", so abc.mpx becomes abc.mp3.
						ProgressBars.remove(url);
						// The file renamed is the one this message's url names.
						renameDownFile(url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')));
						btn_pause.setVisibility(View.GONE);
						btn_start.setVisibility(View.GONE);
						downloadfinish_img_.setVisibility(View.VISIBLE);
					}
					else
					{
						btn_pause.setVisibility(View.VISIBLE);
						btn_start.setVisibility(View.GONE);
						downloadfinish_img_.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};

	/**
	 * 把下载完成的临时文件后缀由 .mpx 改为 .mp3
	 */
	private void renameDownFile(String resname)
	{
		// Both the old and the new name must resolve inside the audio folder, or no rename
		// happens.
		String localfile = FileMulit.getfwSD(mContext, "baby", "audio");
		String oldName = resname + ".mpx";
		String newName = resname + ".mp3";
		if (!isInsideFolder(localfile, oldName) || !isInsideFolder(localfile, newName))
		{
			return;
		}
		FileMulit.renameFile(localfile, oldName, newName);
		Log.i("LOG", "/==" + localfile + "==" + resname + "===" + newName);
	}

	/**
	 * 判断文件名拼接后是否仍位于指定目录内
	 */
	private static boolean isInsideFolder(String folder, String fileName)
	{
		try
		{
			// Compares canonical paths: with folder /sd/baby/audio, the name "../x.mp3" resolves
			// to /sd/baby/x.mp3, which lacks the prefix, so it returns false; an IOException also
			// returns false.
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			// Adding the separator stops a sibling such as /sd/baby/audio2 from matching the
			// prefix /sd/baby/audio.
			String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
			return target.getPath().startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * 显示加载进度条
	 * 
	 * @param loadInfo
	 * @param url
	 * @param v
	 */
	private void showProgress(LoadInfo loadInfo, String url, View v)
	{
		// Creates the bar only once per URL; on a restart the existing bar keeps counting.
		ProgressBar bar = ProgressBars.get(url);
		if (bar == null)
		{
			// Max is the file size and the start is the completed byte count, so a resumed
			// download opens at the fraction already saved.
			bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			bar.setMax(loadInfo.getFileSize());
			bar.setProgress(loadInfo.getComplete());
			ProgressBars.put(url, bar);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 20);
			RelativeLayout mLayout = (RelativeLayout) v.getParent();
			// The bar goes into the row's LinearLayout, two levels above the clicked view;
			// mHandler later finds the row's buttons through bar.getParent().
			LinearLayout lLayout = (LinearLayout) mLayout.getParent();
			lLayout.addView(bar, params);
		}
	}

	/**
	 * Returns items unchanged; its only effect is to refresh the adapter and close the pull
	 * indicator when it finishes.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<AudioInfo>>
	{
		@Override
		protected List<AudioInfo> doInBackground(Void... params)
		{
			// Simulates a background job.
			try
			{
				Thread.sleep(4000);
			}
			catch (InterruptedException e)
			{
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<AudioInfo> result)
		{
			audioAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 数据加载Handler
	 */
	private final class DataHandler extends Handler implements INetDataCallBack
	{
		/**
		 * Overwritten with each message handled; nothing else in this class reads it.
		 */
		Message dataMessage = new Message();

		@Override
		public void handleMessage(Message msg)
		{
			dataMessage = msg;
			switch (msg.what)
			{
			case NET_ERROR:
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("已为您加载离线数据");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("亲,网络异常，无法加载更多...");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("...");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("亲,网络异常，无法加载更多...");
				mPullRefreshListView.onRefreshComplete();
				ToastUtils.showShort(mContext, "亲,网络异常，无法加载更多...");
				break;
			case WHAT_DID_REFRESH:
				// The counter comes from items.size(), which a pull-down has already cleared, so
				// this is 1 after a refresh.
				start_num = items.size() + 1;
				isHasMoreData = true;
				// Asks for rows start_num to start_num + 30; the reply comes back through
				// onDataFinish below.
				NetSocket.SendData(this, NetSocket.registerAudio(request_type, start_num, start_num + 30));
				break;
			case WHAT_DID_MORE:
				start_num = items.size() + 1;
				// A short last page stops further requests; COMPLETE_DATA only relabels the footer
				// and closes the indicator.
				if (isHasMoreData == false)
				{
					dataHandler.sendEmptyMessage(COMPLETE_DATA);
				}
				else
				{
					NetSocket.SendData(this, NetSocket.registerAudio(request_type, start_num, start_num + 30));
				}

				break;
			case COMPLETE_DATA:
				audioAdapter.notifyDataSetChanged();
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("没有更多了..");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
				mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("亲，没有更多了...");
				mPullRefreshListView.onRefreshComplete();
				ToastUtils.showShort(mContext, "亲，没有更多了...");
				break;
			}
		}

		@Override
		public void onDataStart()
		{

		}

		@Override
		public void onDataFinish(BaseEntity entity)
		{
			try
			{
				if (entity == null || entity.data == null)
				{

				}
				else
				{
					NetInfoRsp netInfoRsp = new NetInfoRsp();
					// The response body is gzip-compressed JSON. A missing key throws
					// JSONException, which is caught below like a failed unzip: the parse error
					// is shown and the pull indicator closed.
					JSONObject jsonObject = new JSONObject(Util.unCompressByGzip(entity.data));
					Log.i("FW", jsonObject.toString());
					// A nonzero ret shows a parse error and closes the indicator without touching
					// items.
					int ret = jsonObject.getInt("ret");
					netInfoRsp.setRet(ret);
					if (ret == 0)
					{
						int num = jsonObject.getInt("num");
						int cmd = jsonObject.getInt("cmd");
						String infotype = jsonObject.getString("infotype");
						netInfoRsp.setCmd(cmd);
						netInfoRsp.setNum(num);
						// A reply with num 0 ends paging through COMPLETE_DATA in the same way as
						// a short page.
						if (num > 0)
						{
							netInfoRsp.setInfotype(infotype);
							JSONArray JsonResDataAry = jsonObject.getJSONArray("ResDataAry");
							// Empties the application's cached list; this method does not put the
							// new rows into it.
							if (mCommonApplication.getAudioInfos() != null && mCommonApplication.getAudioInfos().size() != 0)
							{
								mCommonApplication.getAudioInfos().clear();
							}
							List<AudioInfo> audio_NetInfos = new ArrayList<AudioInfo>();
							for (int index = 0; index < JsonResDataAry.length(); index++)
							{
								JSONObject jsonary = JsonResDataAry.getJSONObject(index);
								AudioInfo info = new AudioInfo();
								info.setResclass(jsonary.getString("resclass"));
								info.setResname(jsonary.getString("resname"));
								info.setRespath(jsonary.getString("respath"));
								info.setName(jsonary.getString("name"));
								info.setClassname(jsonary.getString("classname"));
								audio_NetInfos.add(info);
							}
							// New rows are appended, so a pull-up grows the list and a pull-down
							// fills the list it cleared.
							items.addAll(audio_NetInfos);
							audioAdapter.notifyDataSetChanged();
							// Passes the whole items list, so every row held is checked against
							// the database after each page, not just the new ones.
							SaveInfo2DB(items);
							// A page of exactly 30 rows means another may follow; 29 or fewer ends
							// paging.
							if (audio_NetInfos.size() == 30)
								isHasMoreData = true;
							else
								isHasMoreData = false;
							// Waits 4000 ms in the background, then closes the pull indicator on
							// the main thread.
							new GetDataTask().execute();
						}
						else
							dataHandler.sendEmptyMessage(COMPLETE_DATA);
					}
					else
					{
						Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_LONG).show();
						mPullRefreshListView.onRefreshComplete();
					}

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_LONG).show();
				mPullRefreshListView.onRefreshComplete();
			}
		}

		@Override
		public void onDataError()
		{

		}

	}

	/**
	 * 判断数据库数据 防止存入重复的数据
	 * 
	 * @param audioNetInfos
	 */
	private void SaveInfo2DB(List<AudioInfo> audioNetInfos)
	{
		// Looks each row up by resname and saves it when no row with that name exists; the name is
		// compared again after the query before any save.
		List<AudioInfo> netInfo_db;
		for (int i = 0; i < audioNetInfos.size(); i++)
		{
			// 转义双引号，避免资源名破坏查询条件
			String safeResname = String.valueOf(audioNetInfos.get(i).getResname()).replace("\"", "\"\"");
			// Doubling each double quote keeps a resname such as a"b inside the quoted condition
			// as resname="a""b".
			netInfo_db = mCommonApplication.cookieDB.findAllByWhere(AudioInfo.class, " resname=\"" + safeResname + "\"");
			if (netInfo_db != null && netInfo_db.size() > 0)
			{
				Log.i("FWD", netInfo_db.get(0).getResname() + "======" + audioNetInfos.get(i).getResname());
				// A found row whose resname equals the incoming one is not saved again; only a
				// differing name leads to a second save.
				if (!(audioNetInfos.get(i).getResname()).equals(netInfo_db.get(0).getResname()))
				{
					mCommonApplication.cookieDB.save(audioNetInfos.get(i));
					Log.i("FWD", "进来的数据01" + audioNetInfos.get(i).getResname());
				}
			}
			else
			{
				Log.i("FWD", "进来的数据02" + audioNetInfos.get(i).getResname());
				mCommonApplication.cookieDB.save(audioNetInfos.get(i));
			}
		}

	}
}
