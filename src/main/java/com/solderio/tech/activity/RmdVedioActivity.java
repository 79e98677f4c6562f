/*
 * Shows one resource class's recommended videos in a pull-to-refresh list. It pages rows in from
 * the server, opens a chosen row in a player screen, plays or pauses musicUrl from an on-page
 * button and seek bar, and downloads a row's file with a progress bar. Pull gestures post to
 * dataHandler, which sends a page request; the reply reaches onDataFinish, which parses it into
 * RmdInfo rows, appends them to items, stores them in cookieDB and ends the refresh through
 * GetDataTask. A row click goes through a timed dialog to handler, then selectItemVideo, which
 * plays a local copy or passes a network URL through checkResource. A download goes from
 * startDownload through checkResource and down_action to DownloadTask, which keeps one Downloader
 * per URL in downloaders; progress comes back on mHandler, which grows that URL's bar in
 * ProgressBars and renames the finished file.
 */
package com.solderio.tech.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.solderio.tech.adapter.RmdVedioListAdapter;
import com.solderio.tech.entity.BaseEntity;
import com.solderio.tech.entity.LoadInfo;
import com.solderio.tech.entity.NetInfoRsp;
import com.solderio.tech.entity.RmdInfo;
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
 * A list screen whose state is shared by three handlers, several async tasks and the pull
 * listeners; items, select_Num, playnum and musicUrl are the values they pass between them.
 */
public class RmdVedioActivity extends BaseActivity {
    private TextView mTitleTv;
    private PullToRefreshListView mPullRefreshListView;
    private PullDownView mPullDownView;
    private RmdVedioListAdapter vedioAdapter;
    private ImageButton playBtn;// 播放按钮
    private SeekBar musicProgress;// 播放音乐的总时间，当前时间
    private Player player;// 封装了mediaPlayer
    /**
     * Created on the activity's thread, so the playback and selection messages it handles run
     * there too.
     */
    private Handler handler = new UIHandler();
    /**
     * The first four codes below are posted to dataHandler and the last three to handler. mHandler
     * switches on its own literal 1, so equal numbers on different handlers do not collide.
     */
    private static final int COMPLETE_DATA = 3;// 完成全部数据的加载
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;// 上拉加载
    private static final int NET_ERROR = 0;
    private static final int PAUSE_PLAYBACK = 1000;
    private static final int START_PLAYBACK = 1001;
    private static final int SELECT_VEDIO=1002;
    /**
     * Set from the clicked list position minus one and then used as an index into items, so it
     * must stay within 0 to items.size() - 1.
     */
    int select_Num;// 当前选择listitem的编号
    /**
     * Parity drives the play button: even sends START_PLAYBACK, which starts playback, and odd
     * sends PAUSE_PLAYBACK, which pauses. Zero also means nothing is loaded yet, so the next play
     * loads musicUrl instead of resuming.
     */
    private int playnum = 0; // 播放暂停的单双判断
    /**
     * Holds either an absolute local path or an http URL. selectItemVideo sets it; START_PLAYBACK
     * reads it when playnum is zero, and select_action passes it to the player screen as "path".
     */
    String musicUrl = "";
    String Name;
    /**
     * Parsed from the "resclass" extra in initViews and sent as the type argument of every page
     * request.
     */
    int request_type;// 请求的资源类型/r/v/m/b
    String resclass_info;
    String resclassName_title;
    String resourceName;
    /**
     * Download progress bars keyed by download URL. Only the main thread touches this map, from
     * showProgress and mHandler.
     */
    private Map<String, ProgressBar> ProgressBars = new HashMap<String, ProgressBar>();
    /**
     * A concurrent map because DownloadTask reads and fills it on a worker thread, while
     * pauseDownload and onDestroy read it on the main thread.
     */
    private Map<String, Downloader> downloaders = new ConcurrentHashMap<String, Downloader>();

    /**
     * Action codes passed to checkResource; they choose whether a passed network check leads to
     * select_action or to down_action.
     */
    final int PLAY_VEDIO_TYPE = 1;
    final int DOWN_LOAD_TYPE = 2;
    private Handler dataHandler = new DataHandler();

    /**
     * The 1-based start of the next page request, recomputed as items.size() + 1 right before each
     * request. With 30 rows loaded, the next request asks for 31 to 61.
     */
    int start_num = 1;
    /**
     * Goes false when the cached list or the last page held fewer than 30 rows; a pull-up then
     * ends at once with the no-more labels and sends no request.
     */
    boolean isHasMoreData = true;

    /**
     * The same list object is given to the adapter, so every change here must be followed by a
     * notify call on vedioAdapter.
     */
    private LinkedList<RmdInfo> items = new LinkedList<RmdInfo>();
    /**
     * Runs the on-page player and the post-dialog item selection on the thread that created
     * handler.
     */
    private final class UIHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAUSE_PLAYBACK: {// 暂停音频
                    // 按钮变化
                    playBtn.setBackgroundResource(R.drawable.play);
                    // The player call runs on its own thread so the handler returns at once.
                    // playnum is bumped here, on the main thread, so the next press already sees
                    // the new parity.
                    playnum++;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        	 player.pause();
                        }
                    }).start();
                    break;
                }
                case START_PLAYBACK: {// 播放音频
                    // 按钮变化
                    playBtn.setBackgroundResource(R.drawable.pause);
                    // Captured before the increment because the worker thread runs later, when
                    // playnum has already changed. Zero means no source has been given to the
                    // player since the last selection.
                    final boolean loadUrl = playnum == 0;
                    playnum++;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadUrl) {
                                player.playUrl(musicUrl);
                            } else {
                            	player.play();
                            }
                        }
                    }).start();

                    break;
                }
                case SELECT_VEDIO: {// 播放开头
                	selectItemVideo(select_Num);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * 为ListView创建数据处理器
     */
    private final class DataHandler extends Handler implements INetDataCallBack {

        Message dataMessage = new Message();

        /**
         * Every page request starts and ends here: gestures post the request codes, and replies or
         * empty results post COMPLETE_DATA.
         */
        public void handleMessage(Message msg) {
            dataMessage = msg;
            switch (msg.what) {
                // Puts offline wording on the pull-up labels and ends the refresh so the spinner
                // stops.
                case NET_ERROR:
                    // 离线状态
                    mPullRefreshListView.getLoadingLayoutProxy(false, true)
                            .setLastUpdatedLabel("已为您加载离线数据");
                    mPullRefreshListView.getLoadingLayoutProxy(false, true)
                            .setPullLabel("亲,网络异常，无法加载更多...");
                    mPullRefreshListView.getLoadingLayoutProxy(false, true)
                            .setRefreshingLabel("...");
                    mPullRefreshListView.getLoadingLayoutProxy(false, true)
                            .setReleaseLabel("亲,网络异常，无法加载更多...");
                    mPullRefreshListView.onRefreshComplete();
                    ToastUtils.showShort(mContext, "亲,网络异常，无法加载更多...");
                    break;
                case WHAT_DID_REFRESH:
                    // 初始化 数据
                    start_num = items.size() + 1;
                    isHasMoreData = true;
                    // 执行网络请求，获取刷新数据
                    NetSocket.SendData(this, NetSocket.registerVedio(request_type,
                            start_num, (start_num + 30)));
                    break;
                case WHAT_DID_MORE:
                    start_num = items.size() + 1;
                    // The last page was short, so this goes straight to the finished state without
                    // a network call.
                    if (!isHasMoreData) {
                        dataHandler.sendEmptyMessage(COMPLETE_DATA);
                    } else {
                        ToastUtils.showShort(mContext, request_type + "/"
                                + start_num + "/" + start_num + "/" + 30);
                        NetSocket.SendData(this, NetSocket.registerVedio(request_type,
                                start_num, (start_num + 30)));
                    }
                    break;
                // Also posted when a reply has num 0. Notifies the adapter, sets the no-more
                // labels and stops the refresh indicator.
                case COMPLETE_DATA:
                    vedioAdapter.notifyDataSetChanged();
                    mPullRefreshListView.getLoadingLayoutProxy(false, true)
                            .setLastUpdatedLabel("上拉加载");
                    mPullRefreshListView.getLoadingLayoutProxy(false, true)
                            .setPullLabel("没有更多了..");
                    mPullRefreshListView.getLoadingLayoutProxy(false, true)
                            .setRefreshingLabel("正在加载...");
                    mPullRefreshListView.getLoadingLayoutProxy(false, true)
                            .setReleaseLabel("亲，没有更多了...");
                    mPullRefreshListView.onRefreshComplete();
                    ToastUtils.showShort(mContext, "亲，没有更多了...");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDataStart() {
        }

        @Override
        public void onDataFinish(BaseEntity entity) {
            try {
                if (entity != null && entity.data != null) {
                    NetInfoRsp netInfoRsp = new NetInfoRsp();
                    JSONObject jsonObject = new JSONObject(
                            Util.unCompressByGzip(entity.data));
                    Log.i("FW", jsonObject.toString());
                    int ret = jsonObject.getInt("ret");
                    netInfoRsp.setRet(ret);
                    if (ret == 0) {
                        int num = jsonObject.getInt("num");
                        int cmd = jsonObject.getInt("cmd");
                        String infotype = jsonObject.getString("infotype");
                        netInfoRsp.setCmd(cmd);
                        netInfoRsp.setNum(num);
                        if (num > 0) {
                            netInfoRsp.setInfotype(infotype);
                            JSONArray JsonResDataAry = jsonObject
                                    .getJSONArray("ResDataAry");
                            // 清空内存列表
                            if (mCommonApplication.getRmdInfos() != null
                                    && mCommonApplication.getRmdInfos()
                                    .size() != 0) {
                                mCommonApplication.getRmdInfos().clear();
                            }
                            // Each row needs all five string keys; one missing key throws
                            // JSONException and abandons the whole page before anything is added.
                            List<RmdInfo> mlists = new ArrayList<RmdInfo>();
                            for (int i = 0; i < JsonResDataAry.length(); i++) {
                                JSONObject jsonary = JsonResDataAry
                                        .getJSONObject(i);
                                RmdInfo info = new RmdInfo();
                                info.setResclass(
                                        jsonary.getString("resclass"));
                                info.setResname(
                                        jsonary.getString("resname"));
                                info.setRespath(
                                        jsonary.getString("respath"));
                                info.setName(jsonary.getString("name"));
                                info.setClassname(
                                        jsonary.getString("classname"));
                                mlists.add(info);
                            }
                            // 把内存中的数据添加到数据库中去
                            items.addAll(mlists);
                            vedioAdapter.notifyDataSetChanged();
                            // Passes the whole of items, not just this page, so rows from earlier
                            // pages are looked up again on every reply.
                            SaveInfo2DB(items);
                            // A full page of 30 means more may exist. For example, 30 rows keep
                            // isHasMoreData true, while 12 rows set it false, so the next pull-up
                            // ends at once.
                            if (mlists.size() == 30) {
                                isHasMoreData = true;
                            } else {
                                isHasMoreData = false;
                            }
                            // 刷新列表并结束刷新状态
                            new GetDataTask().execute();
                        } else {
                            dataHandler.sendEmptyMessage(COMPLETE_DATA);// 没有数据
                        }
                    } else {
                        // A nonzero ret gets the same toast as a parse failure and stops the
                        // refresh without touching items.
                        Toast.makeText(mContext, "数据解析错误",
                                Toast.LENGTH_LONG).show();
                        mPullRefreshListView.onRefreshComplete();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "数据解析错误",
                        Toast.LENGTH_LONG).show();
                mPullRefreshListView.onRefreshComplete();
            }
        }

        @Override
        public void onDataError() {
        }
    }

    /**
     * Builds the screen, wires the pull, click and seek listeners, and shows the cached rows at
     * once without waiting for a request.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vedio_list_activity);
        // Must run first: it sets request_type and finds playBtn, which the listener setup below
        // uses.
        initViews();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.expandableListView);// 资源
        mPullRefreshListView.getRefreshableView();
        // BOTH allows pull-down and pull-up. onRefresh tells them apart with getCurrentMode.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 刷新事件
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 判断网络
                        if (!NetStateHelpers.isNetworkConnected(mContext)) {
                            dataHandler.sendEmptyMessage(NET_ERROR);// 请求错误，网络维护
                            return;
                        }
                        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            String label = DateUtils
                                    .formatDateTime(
                                            getApplicationContext(),
                                            System.currentTimeMillis(),
                                            DateUtils.FORMAT_SHOW_TIME
                                                    | DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);
                            // 下拉刷新操作，将lastUpdatedLabel 的时间更新
                            refreshView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel(label);

                            mPullRefreshListView.getLoadingLayoutProxy(
                                    true, false).setLastUpdatedLabel("下拉刷新");
                            mPullRefreshListView.getLoadingLayoutProxy(
                                    true, false).setPullLabel("");
                            mPullRefreshListView.getLoadingLayoutProxy(
                                    true, false).setRefreshingLabel("正在刷新");
                            mPullRefreshListView.getLoadingLayoutProxy(
                                    true, false).setReleaseLabel("放开以刷新");
                            // 下拉刷新操作
                            start_num = 0;
                            // 清空数据
                            if (items != null && items.size() > 0) {
                                items.clear();
                                vedioAdapter.notifyDataSetChanged();
                            }
                            // 发送一个消息
                            Message msg = dataHandler
                                    .obtainMessage(WHAT_DID_REFRESH);
                            msg.sendToTarget();
                        } else {
                            // 上拉加载更多
                            mPullRefreshListView.getLoadingLayoutProxy(
                                    false, true).setLastUpdatedLabel("上拉加载");
                            mPullRefreshListView.getLoadingLayoutProxy(
                                    false, true).setPullLabel("");
                            mPullRefreshListView.getLoadingLayoutProxy(
                                    false, true).setRefreshingLabel("正在加载...");
                            mPullRefreshListView.getLoadingLayoutProxy(
                                    false, true).setReleaseLabel("放开以加载");
                            // 上拉加载更多数据
                            Message msg = dataHandler
                                    .obtainMessage(WHAT_DID_MORE);
                            msg.sendToTarget();
                        }
                    }
                });
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {

                    }
                });
        ListView actualListView = mPullRefreshListView.getRefreshableView();

        // Starts from the application's cached rows. Fewer than 30 means the cached page was
        // already short, so pull-up will not request more.
        items.addAll(mCommonApplication.getRmdInfos());
        if (items.size() < 30) {
            isHasMoreData = false;
        }
        vedioAdapter = new RmdVedioListAdapter(mContext, items);
        actualListView.setAdapter(vedioAdapter);
        // player
        ButtonClickListener listener = new ButtonClickListener();
        playBtn.setOnClickListener(listener);
        musicProgress = (SeekBar) findViewById(R.id.music_progress);
        // The player gets the same seek bar that SeekBarChangeEvent reads, and it must exist
        // before the button or the seek bar is used.
        player = new Player(musicProgress);
        musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        // vedio item list
        mPullRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        select_Num = position - 1;
                        ProgressDialogHelper pHelper = new ProgressDialogHelper(
                               mContext);
                        // After a fixed three-second wait inside the dialog's action, SELECT_VEDIO
                        // is posted, so selectItemVideo runs on handler's thread with the
                        // select_Num stored just above.
                        pHelper.showProgressDialog("一一识字", "视频加载中...",
                                new ProgressDialogHelper.ProgressCallBack() {
                                    @Override
                                    public void action() {
                                        try {
                                            Thread.sleep(3000);// 开始刷新
                                            handler.sendEmptyMessage(SELECT_VEDIO);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
    }
    private void selectItemVideo(int position){
    	select_Num = position;
       String headUrl="www.video-host.example:8087";
       Name = items.get(position).getName();
       String respath=items.get(position).getRespath();
       String resname=items.get(position).getResname();
       resourceName=resname;
       
       String fileName=resname+".mp4";
       String localDir=FileMulit.getfwSD(mContext, "baby", "vedio");
       String localfile=localDir+"/"+fileName;
       // isInFolder rejects a resname that resolves outside localDir, such as "../x", so such a
       // name always falls through to the network branch. A local hit skips every network check.
       if(isInFolder(localDir, fileName) && FileMulit.fileIsExists(mContext, localfile)){
       	musicUrl=localfile;
       	select_action(position);
       }else{
       	// 播放
       	musicUrl="http://"+headUrl+respath+resname+".mp4";
       	// The PLAY path of checkResource later calls select_action(select_Num), which was set to
       	// position at the top of this method.
       	checkResource(musicUrl, mContext,PLAY_VEDIO_TYPE,null,"");
       }
   
    }

    /**
     * Resets playnum so the on-page play button loads the new musicUrl rather than resuming the old
     * source. The player activity receives the index as a string.
     */
    private void select_action(int position){
    	 playnum = 0;
         vedioAdapter.setSelectItem(position);
         vedioAdapter.notifyDataSetInvalidated();
         
         // 跳转到播放界面
         Intent iVedioMediaPlayerActivity;
         iVedioMediaPlayerActivity = new Intent(mContext, RmdVedioPlayerActivity.class);
         iVedioMediaPlayerActivity.putExtra("selectionNum", position + "");
         iVedioMediaPlayerActivity.putExtra("name", Name);
         iVedioMediaPlayerActivity.putExtra("path", musicUrl);
         mContext.startActivity(iVedioMediaPlayerActivity);
    	
    }

    /**
     * Three outcomes: with no connection, only a toast; on mobile data without Wi-Fi, a confirm
     * dialog; otherwise the action runs at once. The last case covers any connection that is not
     * mobile-only, not just Wi-Fi. v and localfile are used only for DOWN_LOAD_TYPE.
     */
    private void checkResource(String mStrVedioPath,Context context, int ActionType, View v, String localfile) {
        if (NetStateHelpers.isNetworkConnected(context)) {
            // 没有Wifi
            if (!NetStateHelpers.isWifiAvailable(mContext)
                    && NetStateHelpers.isMobileConnected(mContext)) {
                switch (ActionType) {
                    case PLAY_VEDIO_TYPE:
                        showPlayNetdialog();
                        break;
                    case DOWN_LOAD_TYPE:
                        showDownLoadNetdialog(v, mStrVedioPath, localfile);
                        break;
                }
            } else {
                // Wifi
                switch (ActionType) {
                    case PLAY_VEDIO_TYPE:
                        select_action(select_Num);
                        break;
                    case DOWN_LOAD_TYPE:
                        down_action(v, mStrVedioPath, localfile);
                        break;
                }

            }
        } else {
            // 网络未连接
            Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * 增加提示是否继续播放对话框
     */
    protected void showPlayNetdialog() {
        // The positive button reads select_Num when it is pressed, so a selection made while the
        // dialog is open changes what opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("当前网络为3G/2G网络,将会产生流量，是否继续播放？");
        builder.setTitle("网络提示");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 确认播放
                select_action(select_Num);
            }
        });
        builder.setNegativeButton("停止", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 增加提示是否继续下载对话框
     */
    protected void showDownLoadNetdialog(final View v, final String urlstr, final String localfile) {
        // The arguments are final so the button listener can pass them on to down_action after the
        // dialog closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("当前网络为3G/2G网络,将会产生流量，是否继续下载？");
        builder.setTitle("网络提示");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                down_action(v, urlstr, localfile);
            }
        });
        builder.setNegativeButton("停止", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the on-page player and pauses every Downloader this screen created; a Downloader
        // that was never created is not in the map.
        super.onDestroy();
        if (player != null) {
            player.stop();
        }
        // The download threads stop with the screen; their progress stays in Dao, so starting the
        // row again carries on from it.
        for (Downloader downloader : downloaders.values()) {
            downloader.pause();
        }
    }

    /**
     * Precondition: the launching intent carries "resclass" as a decimal string. A missing or
     * non-numeric value makes Integer.parseInt throw a NumberFormatException, and onCreate fails.
     */
    private void initViews() {
        resclassName_title = getIntent().getStringExtra("resclassname");
        resclass_info = getIntent().getStringExtra("resclass");
        request_type = Integer.parseInt(resclass_info);

        // 设置返回键
        ImageView mBack = (ImageView) findViewById(R.id.back_img);
        mBack.setVisibility(View.VISIBLE);

        // 设置标题
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(resclassName_title);
        playBtn = (ImageButton) findViewById(R.id.btn_online_play);
    }
    /**
     * Ends a refresh after a fixed wait. doInBackground only sleeps about four seconds on a worker
     * thread and returns items, and onPostExecute runs on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<RmdInfo>> {

        @Override
        protected List<RmdInfo> doInBackground(Void... params) {

            // Simulates a background job.
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<RmdInfo> result) {

            // Redraws the rows onDataFinish added and stops the pull indicator, whether the
            // gesture was a pull-down or a pull-up.
            vedioAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
    /**
     * 响应下载按钮
     *
     * @param v
     * @throws UnsupportedEncodingException
     */
    public void startDownload(View v) throws UnsupportedEncodingException {
    	// The row index comes from the row's resource_index text, which must parse as an int
    	// within items. The file is written as .mpx and renamed to .mp4 only on completion.
    	// selectItemVideo looks only for .mp4, so it never plays a partial download.
    	boolean sdCardExist = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED);

        if (!sdCardExist) {
            Toast.makeText(mContext, "请插入SD存储卡", Toast.LENGTH_SHORT).show();
            return;
        }
        // The clicked view's parent must be a RelativeLayout that holds a resource_index TextView;
        // another layout throws ClassCastException.
        TextView resource_index =(TextView)((RelativeLayout) v.getParent()).findViewById(R.id.resource_index);
		int index=Integer.parseInt(resource_index.getText()+"");
		String headUrl="www.video-host.example:8087";
        String respath=items.get(index).getRespath();
        String resname=items.get(index).getResname();
        String filename=resname+".mpx";
        String localDir=FileMulit.getfwSD(mContext, "baby", "vedio");
        // Checks the partial .mpx name; a resname that resolves outside localDir shows a toast and
        // nothing is downloaded.
        if (!isInFolder(localDir, filename)) {
            Toast.makeText(mContext, "资源名称错误", Toast.LENGTH_SHORT).show();
            return;
        }
        resourceName=resname;
        // The server file is .mp4, but it is stored under the .mpx name until mHandler sees the
        // bar reach its max.
        String urlstr="http://"+headUrl+respath+resname+".mp4";
        String localfile=localDir+"/"+filename;
        checkResource(urlstr, mContext, DOWN_LOAD_TYPE, v, localfile);
    }

    /**
     * Resolves both paths canonically and checks that the target lies strictly inside the folder.
     * For folder /sd/v, "a.mp4" gives /sd/v/a.mp4, which is inside; "../a.mp4" gives /sd/a.mp4,
     * which is not. The added separator also rejects a sibling such as /sd/v2. An IOException
     * counts as outside.
     */
    private static boolean isInFolder(String folder, String fileName) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void down_action(View v, String urlstr, String localfile) {
        // AsyncTask takes only Strings here, so the thread count is sent as text and parsed back
        // in doInBackground.
        String threadcount = "4";
        DownloadTask downloadTask = new DownloadTask(v);
        downloadTask.execute(urlstr, localfile, threadcount);
    }
    /**
     * 暂停下载
     * @param v
     */
    public void pauseDownload(View v){
    	TextView resource_index =(TextView)((RelativeLayout) v.getParent()).findViewById(R.id.resource_index);
		int index=Integer.parseInt(resource_index.getText()+"");
		String headUrl="www.video-host.example:8087";
        String respath=items.get(index).getRespath();
        String resname=items.get(index).getResname();
        resourceName=resname;
        String urlstr="http://"+headUrl+respath+resname+".mp4";
    	// Until DownloadTask has registered a Downloader for this url there is nothing to pause,
    	// and the row keeps its pause button.
    	Downloader downloader = downloaders.get(urlstr);
    	if (downloader == null) {
    		return;
    	}
    	downloader.pause();
    	ImageView btn_start = (ImageView) ((View) v.getParent())
                .findViewById(R.id.downloadstart_img);
        ImageView btn_pause = (ImageView) ((View) v.getParent())
                .findViewById(R.id.downloadpause_img);
        // The row shows its start button again, and pressing it runs startDownload, which reuses
        // the same Downloader from the map.
        btn_pause.setVisibility(View.GONE);
        btn_start.setVisibility(View.VISIBLE);
    }
    /**
     * 将下载的文件名修改(.mpx-->.mp4)
     */
    private void renameDownFile(String resname){
    	// Both names are checked against the folder, so a resname that resolves outside it leaves
    	// the .mpx file unrenamed.
    	String localfile=FileMulit.getfwSD(mContext, "baby", "vedio");
    	String oldName=resname+".mpx";
    	String newName=resname+".mp4";
    	if (!isInFolder(localfile, oldName) || !isInFolder(localfile, newName)) {
    		return;
    	}
    	FileMulit.renameFile(localfile, oldName, newName);
    	Log.i("LOG", "/=="+localfile+"=="+resname+"==="+newName);
    }

    /**
     * Receives Downloader reports: what 1, obj the download URL and arg1 the amount to add to that
     * URL's bar, in the same units as its max, the LoadInfo file size. Reports for a URL with no
     * bar are ignored.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    String url = (String) msg.obj;
                    int length = msg.arg1;
                    ProgressBar bar = ProgressBars.get(url);
                    if (bar != null) {
                        LinearLayout layout = (LinearLayout) bar.getParent();
                        bar.incrementProgressBy(length);

                        ImageView btn_start = (ImageView) layout
                                .findViewById(R.id.downloadstart_img);
                        ImageView btn_pause = (ImageView) layout
                                .findViewById(R.id.downloadpause_img);
                        ImageView downloadfinish_img_ = (ImageView) layout
                                .findViewById(R.id.downloadfinish_img);
                        // Example: with a max of 1000 and progress at 900, a report of 100 reaches
                        // 1000 and finishes the download. Removing the bar from the map makes any
                        // later report for this URL a no-op.
                        if (bar.getProgress() == bar.getMax()) {
                            Toast.makeText(mContext, " 下载完成！",
                                    Toast.LENGTH_SHORT).show();
                            layout.removeView(bar);
                            ProgressBars.remove(url);
                            //下载完成,将该url的文件名称.mpx-->.mp4
                            renameDownFile(url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')));
                            btn_pause.setVisibility(View.GONE);
                            btn_start.setVisibility(View.GONE);
                            downloadfinish_img_.setVisibility(View.VISIBLE);
                        } else {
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
     * Starts or resumes one row's download. onPreExecute swaps the row to its pause button on the
     * main thread, doInBackground finds or creates the URL's Downloader on a worker thread, and
     * onPostExecute adds the bar and starts it.
     */
    class DownloadTask extends AsyncTask<String, Integer, LoadInfo> {
        Downloader downloader = null;
        View v = null;
        String urlstr = null;

        public DownloadTask(View v) {
            this.v = v;
        }

        @Override
        protected void onPreExecute() {
            ImageView btn_start = (ImageView) ((View) v.getParent())
                    .findViewById(R.id.downloadstart_img);
            ImageView btn_pause = (ImageView) ((View) v.getParent())
                    .findViewById(R.id.downloadpause_img);
            btn_start.setVisibility(View.GONE);
            btn_pause.setVisibility(View.VISIBLE);
        }

        @Override
        protected LoadInfo doInBackground(String... params) {
            urlstr = params[0];
            String localfile = params[1];
            int threadcount = Integer.parseInt(params[2]);
            // An existing entry is reused, so a paused download resumes through the same object; a
            // new one is created only the first time a URL is started.
            downloader = downloaders.get(urlstr);
            if (downloader == null) {
                downloader = new Downloader(urlstr, localfile, threadcount,
                        RmdVedioActivity.this, mHandler);
                downloaders.put(urlstr, downloader);
            }
            // A download already in progress returns null, so onPostExecute neither adds a bar nor
            // starts a second download, while the pause button shown in onPreExecute stays.
            if (downloader.isdownloading())
                return null;
            return downloader.getDownloaderInfors();
        }

        @Override
        protected void onPostExecute(LoadInfo loadInfo) {
            if (loadInfo != null) {
                showProgress(loadInfo, urlstr, v);
                downloader.download();
            }
        }

    }

    /**
     * Creates one bar per URL, starting at the completed amount out of the file size, so a resumed
     * download shows its earlier progress. It is added 20 px high to the LinearLayout above the
     * clicked row, and mHandler finds the row's buttons from there through bar.getParent(). On a
     * later start, the existing bar is kept.
     */
    private void showProgress(LoadInfo loadInfo, String url, View v) {
        ProgressBar bar = ProgressBars.get(url);
        if (bar == null) {
            bar = new ProgressBar(RmdVedioActivity.this, null,
                    android.R.attr.progressBarStyleHorizontal);
            bar.setMax(loadInfo.getFileSize());
            bar.setProgress(loadInfo.getComplete());
            ProgressBars.put(url, bar);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 20);
            ((LinearLayout) ((RelativeLayout) v.getParent()).getParent())
                    .addView(bar, params);
        }
    }

    /**
     * For each row, looks up cookieDB by resname and saves the row when no match is found, or when
     * the first match's resname differs from the row's.
     */
    private void SaveInfo2DB(List<RmdInfo> vedio_NetInfos) {
        for (int i = 0; i < vedio_NetInfos.size(); i++) {
            // 转义引号，避免资源名破坏查询条件
            String safeResname = String.valueOf(vedio_NetInfos.get(i).getResname())
                    .replace("\"", "\"\"");
            List<RmdInfo> netdbInfos = mCommonApplication.cookieDB
                    .findAllByWhere(
                            RmdInfo.class,
                            " resname=\"" + safeResname
                                    + "\"");
            if (netdbInfos != null && netdbInfos.size() > 0) {
                Log.i("FWD",
                        netdbInfos.get(0).getResname()
                                + "======"
                                + vedio_NetInfos.get(i).getResname());
                if (!vedio_NetInfos.get(i).getResname()
                        .equals(netdbInfos.get(0).getResname())) {
                    mCommonApplication.cookieDB.save(vedio_NetInfos.get(i));
                    Log.i("FWD",
                            "进来的数据01" + vedio_NetInfos.get(i).getResname());
                }
            } else {
                Log.i("FWD", "进来的数据02" + vedio_NetInfos.get(i).getResname());
                mCommonApplication.cookieDB.save(vedio_NetInfos.get(i));
            }
        }
    }

    /**
     * Turns the bar position into a media time. With max 100, a duration of 200000 ms and progress
     * 25, it stores 50000, and the player seeks there only when the touch ends.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Recomputed on every change, including the player's own updates, so the last value
            // before the touch ends is the one used.
            this.progress = progress * player.mediaPlayer.getDuration()
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
            player.mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Only the on-page play button is handled; any other id does nothing.
     */
    private final class ButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_online_play:
                    // Each handler case increments playnum, so successive presses alternate
                    // between play and pause.
                    if (playnum % 2 == 0) {
                        handler.sendEmptyMessage(START_PLAYBACK);
                    } else {
                        handler.sendEmptyMessage(PAUSE_PLAYBACK);
                    }
                    break;
            }
        }
    }

}
