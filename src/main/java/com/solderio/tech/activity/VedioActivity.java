/*
 * Lists the video resources of one class in a pull-to-refresh list, plays a chosen one in
 * VedioPlayerActivity or in the inline Player, and downloads files to the SD card with a progress
 * bar for each row. The list starts from the application's cached VedioInfo list. Pulling down
 * clears it and pulling up asks for the next block; both post to DataHandler, which sends a
 * NetSocket request and, in onDataFinish, appends the parsed items, stores them in cookieDB and
 * closes the indicator through GetDataTask. Clicking a row waits behind a progress dialog, then
 * selectItemVideo picks a local .mp4 or a remote url, and checkResource asks for confirmation on a
 * mobile-only connection before select_action runs. Downloads go from startDownload through
 * checkResource and down_action to DownloadTask, which keeps one Downloader per url; the
 * Downloader reports bytes to mHandler, which grows that url's ProgressBar and renames the
 * finished .mpx file to .mp4.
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
import android.widget.AdapterView.OnItemClickListener;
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
import com.solderio.tech.entity.BaseEntity;
import com.solderio.tech.entity.LoadInfo;
import com.solderio.tech.entity.NetInfoRsp;
import com.solderio.tech.entity.VedioInfo;
import com.solderio.tech.net.INetDataCallBack;
import com.solderio.tech.net.NetSocket;
import com.solderio.tech.net.NetStateHelpers;
import com.solderio.tech.service.Downloader;
import com.solderio.tech.tools.ToastUtils;
import com.solderio.tech.utils.FileMulit;
import com.solderio.tech.utils.Player;
import com.solderio.tech.utils.Util;
import com.solderio.tech.view.ProgressDialogHelper;
import com.solderio.tech.view.ProgressDialogHelper.ProgressCallBack;
import com.solderio.tech.view.PullDownView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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
 * items is the only list the adapter shows. start_num, isHasMoreData, select_Num, musicUrl and
 * playnum are shared by the handlers, listeners and dialogs below, and musicUrl is also read by
 * the playback threads that UIHandler starts.
 */
public class VedioActivity extends BaseActivity {
  
    private TextView mTitleTv;
    /**
     * These are the what codes for dataHandler; COMPLETE_DATA is sent when no further block is
     * expected.
     */
    private static final int NET_ERROR = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    private static final int COMPLETE_DATA = 3;
    private PullDownView mPullDownView;
    private PullToRefreshListView mPullRefreshListView;
    private ImageButton playBtn;
    /**
     * These are the what codes handled by UIHandler through handler.
     */
    private static final int PAUSE_PLAYBACK = 1000;
    private static final int START_PLAYBACK = 1001;
    private static final int SELECT_VEDIO = 1002;
    private SeekBar musicProgress;
    private Player player;
    private Handler handler = new UIHandler();
    /**
     * Counts play and pause presses since the last selection. Its parity is the play state, and 0
     * means the current musicUrl has not been opened yet.
     */
    private int playnum = 0;
    /**
     * Holds the local path or http url of the selected video. selectItemVideo sets it, and it is
     * passed to the player activity and to Player.playUrl.
     */
    String musicUrl = "";
    /**
     * Holds one horizontal ProgressBar per download url. showProgress adds it and mHandler removes
     * it once full; both run on the main thread.
     */
    private Map<String, ProgressBar> ProgressBars = new HashMap<String, ProgressBar>();
    /**
     * Holds one Downloader per url. The map is concurrent because DownloadTask.doInBackground
     * reads and fills it off the main thread, while pauseDownload and onDestroy read it on the
     * main thread.
     */
    private Map<String, Downloader> downloaders = new ConcurrentHashMap<String, Downloader>();
    /**
     * These action kinds are passed to checkResource to choose playback or download once the
     * network check passes.
     */
    final int PLAY_VEDIO_TYPE=1;
    final int DOWN_LOAD_TYPE=2;
    private com.solderio.tech.adapter.VedioListAdapter vedioAdapter;
    private Handler dataHandler = new DataHandler();//数据刷新handler
    /**
     * This is the 1-based index of the first item requested next. It is recomputed as
     * items.size()+1 before each request, so 30 shown items give 31.
     */
    int start_num = 1;//起始值
    /**
     * Becomes false when a reply brings fewer than 30 items or the cache starts with fewer than
     * 30; a pull-up then only shows the no-more labels.
     */
    boolean isHasMoreData = true;//是否有更多数据
    private LinkedList<VedioInfo> items = new LinkedList<VedioInfo>();//界面上展示的数据
    /**
     * The resource class is parsed from the launching intent's resclass extra and sent with every
     * list request.
     */
    int request_type;//获取数据的类型
    String resclass_info;
    String resclassName_title;
    String Name;
    String resourceName;
    /**
     * Receives Downloader progress: what 1 carries the url in obj and the bytes just written in
     * arg1. The bar is looked up by url, so a message for a url without a bar changes nothing. The
     * handler is created with the activity on the main thread, so views are updated there.
     */
    private Handler mHandler = new Handler() { // Handle message from the
        // Downloader
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String url = (String) msg.obj;
                int length = msg.arg1;
                ProgressBar bar = ProgressBars.get(url);
                if (bar != null) {
                    // showProgress added the bar to the row's LinearLayout, so the row's start,
                    // pause and finish images are found through the bar's parent.
                    LinearLayout layout = (LinearLayout) bar.getParent();
                    bar.incrementProgressBy(length);
                    ImageView btn_start  = (ImageView) layout .findViewById(R.id.downloadstart_img);
                    ImageView btn_pause  = (ImageView) layout .findViewById(R.id.downloadpause_img);
                    ImageView downloadfinish_img_  = (ImageView) layout .findViewById(R.id.downloadfinish_img);
                    // The bar is full when the added bytes reach the file size that showProgress
                    // set as max; for example, max 5000000 is reached after increments summing to
                    // 5000000.
                    if (bar.getProgress() == bar.getMax()) {
                        Toast.makeText(mContext, " 下载完成！", Toast.LENGTH_SHORT).show();
                        // The bar leaves both the layout and the map, so a later start for this
                        // url builds a new bar in showProgress.
                        layout.removeView(bar); // remove the ProgressBar
                        ProgressBars.remove(url);
                        // The file renamed is the one this message's url names.
                        renameDownFile(url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')));
                        btn_pause.setVisibility(View.GONE);
                        btn_start.setVisibility(View.GONE);
                        downloadfinish_img_.setVisibility(View.VISIBLE);
                    }else {
                        // While bytes keep arriving, the row shows only the pause image.
                        btn_pause.setVisibility(View.VISIBLE);
                        btn_start.setVisibility(View.GONE);
                        downloadfinish_img_.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vedio_list_activity);
        // initViews must run first because it sets playBtn, which gets its listener further down.
        initViews();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.expandableListView);
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        // 设置支持上拉和下拉
        mPullRefreshListView.setMode(Mode.BOTH);
        // 刷新监听的实现
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean isNetStates= NetStateHelpers.isNetworkConnected(mContext);
                if(!isNetStates){//如果网络断开
                    dataHandler.sendEmptyMessage(NET_ERROR);
                    return;
                }
                // A pull from the top reloads from the first item. items is emptied here so that
                // DataHandler computes a start of 1.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    String label = DateUtils.formatDateTime(getApplicationContext(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
                    mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
                    mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
                    mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

                    // Do work to refresh the list here.// 执行刷新 1.第一页加载
                    start_num=0; 
                    if(items!=null&&items.size()>0){
                        items.clear(); 
                        vedioAdapter.notifyDataSetChanged();
                    }
                    Message msg=dataHandler.obtainMessage(WHAT_DID_REFRESH);
                    msg.sendToTarget();
                } else {
                    // 底部显示 最后更新的时间
                    mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
                    mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
                    mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
                    mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
                    // A pull from the bottom asks DataHandler for the block after the items
                    // already shown.
                    Message msg=dataHandler.obtainMessage(WHAT_DID_MORE);
                    msg.sendToTarget();
                }
            }
        });

         //上拉到最后一条， 进行其他处理
        mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        // items receives the cached elements, so clearing the application's list later in
        // onDataFinish leaves them in place.
        items.addAll(mCommonApplication.getVedioInfos());//将获取的缓存数据放入list中
        // A cache with fewer than one full block of 30 marks the list as complete, so the first
        // pull-up only relabels the footer.
        if(items.size()<30){
            isHasMoreData=false;
        }
        vedioAdapter=new com.solderio.tech.adapter.VedioListAdapter(mContext,items);
        actualListView.setAdapter(vedioAdapter);
        ButtonClickListener listener = new ButtonClickListener();
        playBtn.setOnClickListener(listener);
        musicProgress = (SeekBar) this.findViewById(R.id.music_progress);
        // Player updates musicProgress, and SeekBarChangeEvent maps user moves back onto its
        // mediaPlayer.
        player = new Player(musicProgress);
        musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,final int position, long id) {
                // Subtracts one from the clicked list position to get an items index; for example,
                // position 3 selects items.get(2). The index is kept in select_Num for the delayed
                // SELECT_VEDIO message.
                select_Num=position-1;
                new ProgressDialogHelper(mContext).showProgressDialog("一一识字", "视频加载中...", new ProgressCallBack() {
                    @Override
                    public void action() {
                           try {
                            // The dialog stays up for three seconds before the selection runs.
                            Thread.sleep(3000);
                            // Posting through handler makes selectItemVideo run on the main
                            // thread that owns handler, whichever thread calls action().
                            handler.sendEmptyMessage(SELECT_VEDIO);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });   
            }
        });
    } 
    //获取选择文件的Name,respath,resname
    private void selectItemVideo(int position){
        select_Num=position;
        String headUrl="media.example:8087";
        Name=items.get(position).getName();
        String respath=items.get(position).getRespath();
        String resname=items.get(position).getResname();
        resourceName=resname; 
        String fileName=resname+".mp4";
        String vedioDir=FileMulit.getfwSD(mContext, "baby", "vedio");
        String localfile=vedioDir+"/"+fileName;
        // Only renamed downloads match here, because unfinished ones end in .mpx. A resname whose
        // resolved path leaves the folder also falls back to the remote url.
        if(isInsideFolder(vedioDir, localfile)&&FileMulit.fileIsExists(mContext,localfile)){
            musicUrl=localfile; 
            select_action(position);
        }else{
            musicUrl="http://"+headUrl+respath+resname+".mp4";
            checkResource(musicUrl, mContext, PLAY_VEDIO_TYPE, null, "");
        } 
    }
    private void select_action(int position){
        // Resetting playnum makes the next press of the play button load musicUrl again through
        // playUrl instead of resuming the previous stream.
        playnum = 0;
        // The adapter marks the chosen row. The player activity receives the position as a string,
        // the title Name and musicUrl.
        vedioAdapter.setSelectItem(position);
        vedioAdapter.notifyDataSetInvalidated();
        Intent iVedioMediaPlayerActivity = new Intent(mContext,VedioPlayerActivity.class);
        iVedioMediaPlayerActivity.putExtra("selectionNum", position+"");
        iVedioMediaPlayerActivity.putExtra("name", Name);
        iVedioMediaPlayerActivity.putExtra("path", musicUrl);
        mContext.startActivity(iVedioMediaPlayerActivity); 
    }
    int select_Num;
    private void checkResource(String mStrVedioPath,Context context,int ActionType,View v,String localfile) {
        // There are three outcomes. With no connection, only a toast is shown. A mobile connection
        // without wifi first asks through a dialog whose continue button runs the same action.
        // Otherwise the action runs at once.
        boolean isNetStates= NetStateHelpers.isNetworkConnected(context);
        if(isNetStates){//如果网络已经连接
            boolean iswifi=NetStateHelpers.isWifiAvailable(mContext);
            boolean ismoblie=NetStateHelpers.isMobileConnected(mContext);
            if(!iswifi&&ismoblie){
                switch (ActionType) {
                case PLAY_VEDIO_TYPE:
                    showPlayNetdialog();
                    break;
                case DOWN_LOAD_TYPE:
                    showDownLoadNetdialog(v,mStrVedioPath,localfile);
                    break;
                default:
                    break;
                }  
            }else{
                switch (ActionType) {
                case PLAY_VEDIO_TYPE:
                    // Playing uses select_Num and musicUrl as set by selectItemVideo, not the
                    // mStrVedioPath argument.
                    select_action(select_Num);
                    break;
                case DOWN_LOAD_TYPE:
                    // The download uses the url and file that startDownload built; v is the
                    // clicked view inside the row.
                    down_action(v,mStrVedioPath,localfile);
                    break;
                default:
                    break;
                } 
            }    
        }else{
            Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
    protected void showPlayNetdialog() {
        // Continue plays select_Num with the musicUrl that is already set. Stop only dismisses the
        // dialog, and musicUrl keeps the value selectItemVideo gave it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("当前网络为3G/2G网络,将会产生流量，是否继续播放？");
        builder.setTitle("网络提示");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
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
    
    protected void showDownLoadNetdialog(final View v,final String urlstr,final String localfile) {
        // The row view, url and target file are captured as final so the continue button can start
        // down_action with them later.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("当前网络为3G/2G网络,将会产生流量，是否继续下载？");
        builder.setTitle("网络提示");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                down_action(v,urlstr,localfile);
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
        super.onDestroy();  
        // player is checked because it is only created partway through onCreate.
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
     * 采用Handler实现UI的更新
     */
    private final class UIHandler extends Handler {
        /**
         * Runs on the main thread that created it, so playBtn and playnum are changed here while
         * the Player calls run on fresh threads.
         */
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            case PAUSE_PLAYBACK:
                playBtn.setBackgroundResource(R.drawable.play);
                // This makes playnum even again, so the next press sends START_PLAYBACK and
                // resumes.
                playnum++;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        player.pause();
                    }
                }).start();
                break;
            case START_PLAYBACK:
                playBtn.setBackgroundResource(R.drawable.pause);
                // playnum 0 means nothing has been loaded since the last selection, so the url is
                // opened; any later even count resumes the loaded stream. The count changes here,
                // on the main thread that reads it.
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
            case SELECT_VEDIO:
                // Runs the selection that the item click posted after its dialog delay.
                selectItemVideo(select_Num);
                break;
            }  
        }  
    }
    private void initViews() {
        // The resclass extra must be a decimal number, or parseInt throws and onCreate fails.
        // resclassname only sets the title text.
        resclassName_title=getIntent().getStringExtra("resclassname");
        resclass_info=getIntent().getStringExtra("resclass");
        request_type=Integer.parseInt(resclass_info);
        ImageView mBack = (ImageView) findViewById(R.id.back_img); 
        mBack.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.title_tv); 
       
        mTitleTv.setText(resclassName_title);
        playBtn = (ImageButton) findViewById(R.id.btn_online_play); 
    }
    private final class ButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_online_play:
                // playnum parity is the play state: even sends START_PLAYBACK, whose handler starts
                // or resumes playback; odd sends PAUSE_PLAYBACK, whose handler pauses.
                if (playnum % 2 == 0) {
                    handler.sendEmptyMessage(START_PLAYBACK);
                } else {
                    handler.sendEmptyMessage(PAUSE_PLAYBACK);
                }
                break;
            }
        }
    }
    
    
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Stores the last seek target in media milliseconds. It is recomputed on every change and
         * used only when the touch ends.
         */
        int progress;
    
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Scales bar units to media time. For example, with max 100, position 25 and a 200000
            // ms duration, the target is 50000.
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

    /* 
     * 开始下载文件
     */
    public void startDownload(View v) throws UnsupportedEncodingException {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (!sdCardExist) {
            Toast.makeText(mContext, "请插入SD存储卡", Toast.LENGTH_SHORT).show();
        } else {
            // The clicked view's RelativeLayout parent holds the resource_index text, which names
            // the index into items.
            TextView resource_index = (TextView) ((RelativeLayout) v.getParent()).findViewById(R.id.resource_index);
            int index = Integer.parseInt(resource_index.getText() + ""); 
            String headUrl="media.example:8087";
            String respath=items.get(index).getRespath();
            String resname=items.get(index).getResname();
            resourceName=resname; 
            String urlstr="http://"+headUrl+respath+resname+".mp4";
            // The .mpx name marks an unfinished file. renameDownFile turns it into .mp4 when
            // mHandler finds the bar full, and only then does selectItemVideo play it locally.
            String filename=resname+".mpx"; 
            String vedioDir=FileMulit.getfwSD(mContext, "baby", "vedio");
            String localfile=vedioDir+"/"+filename;
            // A resname that resolves outside the video folder stops the download without any
            // message.
            if (!isInsideFolder(vedioDir, localfile)) {
                return;
            }
            checkResource(urlstr, mContext, DOWN_LOAD_TYPE, v, localfile);
        }
     }
     private void down_action(View v,String urlstr,String localfile){
          // Four download threads are requested. The count travels as a string because every
          // parameter of DownloadTask is a String.
          String threadcount="4"; 
          DownloadTask downloadTask = new DownloadTask(v);
          downloadTask.execute(urlstr, localfile, threadcount); 
     }
     
     /**
      * Prepares a download off the main thread and starts it on the main thread; params are the
      * url, the local file and the thread count. Before any work, the row's start image is hidden
      * and its pause image shown.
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
              ImageView btn_start  = (ImageView) ((View)v .getParent()).findViewById(R.id.downloadstart_img);
              ImageView btn_pause=(ImageView)((View)v.getParent()).findViewById(R.id.downloadpause_img);
              btn_start.setVisibility(View.GONE);
              btn_pause.setVisibility(View.VISIBLE);
          }
          @Override
          protected LoadInfo doInBackground(String... params)
          {
              urlstr = params[0];
              String localfile = params[1];
              int threadcount = Integer.parseInt(params[2]);
              // Reusing the url's Downloader lets a paused download carry on. A second start while
              // it runs returns null, so onPostExecute neither adds a bar nor starts it again.
              downloader = downloaders.get(urlstr);
              if( downloader == null )
              {
                  downloader = new Downloader(urlstr, localfile, threadcount, VedioActivity.this, mHandler);
                  downloaders.put(urlstr, downloader);
              }
              if( downloader.isdownloading() ) 
                  return null;
              // The size and completed count in the returned LoadInfo seed the bar in
              // showProgress.
              return downloader.getDownloaderInfors();
          }
      
          @Override
          protected void onPostExecute(LoadInfo loadInfo)
          {
              if( loadInfo != null )
              {
                  showProgress(loadInfo, urlstr,v);
                  // The bar is registered under the url before download() starts, so mHandler
                  // finds it for each progress message.
                  downloader.download();
              }
          }
     }

   /*
    * 暂停下载任务
    */
    public void pauseDownload(View v) {
        // Rebuilds the same url as startDownload from the row's index, because downloaders is
        // keyed by url.
        TextView resource_index=(TextView)((RelativeLayout)v.getParent()).findViewById(R.id.resource_index);
        int index=Integer.parseInt(resource_index.getText()+"");
        String headUrl="media.example:8087";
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
        ImageView btn_start  = (ImageView) ((View)v.getParent()).findViewById(R.id.downloadstart_img);
        ImageView btn_pause=(ImageView)((View)v.getParent()).findViewById(R.id.downloadpause_img);
        btn_pause.setVisibility(View.GONE);
        btn_start.setVisibility(View.VISIBLE);
    }
    /*
     * 下载完成文件重命名
     */
    private void renameDownFile(String resname) {
        // Both names must stay inside the video folder. For example, resname abc renames abc.mpx
        // to abc.mp4 there.
        String localfile=FileMulit.getfwSD(mContext, "baby", "vedio");
        String oldName=resname+".mpx";
        String newName=resname+".mp4";
        if (!isInsideFolder(localfile, localfile+"/"+oldName) || !isInsideFolder(localfile, localfile+"/"+newName)) {
            return;
        }
        FileMulit.renameFile(localfile, oldName,newName);
        Log.i("LOG", "/=="+localfile+"=="+resname+"==="+newName);
    }

    private static boolean isInsideFolder(String folder, String file) {
        // Compares canonical paths, which resolve .. and symbolic links, and requires the folder
        // path plus a separator as the prefix. A sibling named like the folder with extra letters
        // fails, the folder itself fails, and a name such as ../x is refused. Any IOException
        // counts as outside.
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(file).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /*
     * 显示下载进度条ProgressBar
     */
    private void showProgress(LoadInfo loadInfo, String url,View v) {
         // Keeps at most one bar per url; a second call for the same url leaves the existing bar
         // and its progress. A new bar goes into the LinearLayout two levels above v, at full
         // width and 20 pixels high.
         ProgressBar bar = ProgressBars.get(url);
          if (bar == null) { 
              bar=new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
              bar.setMax( loadInfo.getFileSize());
              bar.setProgress( loadInfo.getComplete());
              ProgressBars.put(url, bar);
              LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 20);
              ((LinearLayout)((RelativeLayout)v.getParent()).getParent()).addView(bar, params);
         }
    }
    /**
     * Serves both as the message target for the refresh codes and as the NetSocket callback.
     * handleMessage turns pull gestures into registerVedio requests for start_num to start_num+30,
     * and onDataFinish applies the reply.
     */
    private final class DataHandler extends Handler implements INetDataCallBack{
        Message dataMessage=new Message();
        @Override
        public void onDataStart() {
        }
        @Override
        public void handleMessage(Message msg) {
            dataMessage=msg;
            switch (msg.what) {
            case COMPLETE_DATA:
                vedioAdapter.notifyDataSetChanged();    
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("没有更多了..");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("亲，没有更多了...");
                mPullRefreshListView.onRefreshComplete();
                ToastUtils.showShort(mContext,"亲，没有更多了...");
                break;
            case WHAT_DID_REFRESH:// 刷新
                // After a pull from the top, items is empty, so the request asks for 1 to 31.
                start_num=items.size()+1;//起始值为界面显示list的值+1
                isHasMoreData=true;
                NetSocket.SendData(this, NetSocket.registerVedio(request_type, start_num,start_num+30));
                break;
            case WHAT_DID_MORE:// 加载更多是
                start_num=items.size()+1;//更多加载起始值为界面显示list的值+1
                // With no more data, no request is sent; COMPLETE_DATA only relabels the footer
                // and closes the indicator.
                if(!isHasMoreData){
                   dataHandler.sendEmptyMessage(COMPLETE_DATA);
                   break;
                }
                NetSocket.SendData(this, NetSocket.registerVedio(request_type, start_num,start_num+30));
                break;
            case NET_ERROR://网络错误
                // onRefresh sends this when offline; the items already shown stay as they are.
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("已为您加载离线数据");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("亲,网络异常，无法加载更多...");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("...");
                mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("亲,网络异常，无法加载更多...");
                mPullRefreshListView.onRefreshComplete();
                ToastUtils.showShort(mContext,"亲,网络异常，无法加载更多...");
                break; 
            }
        }
        @Override
        public void onDataFinish(BaseEntity entity) {
            try {
                // A null entity or null data does nothing here, so only the other branches close
                // the indicator.
                if (entity != null && entity.data!= null) {
                    NetInfoRsp netInfoRsp=new NetInfoRsp();
                    // The reply is gzip-compressed JSON. ret 0 is success, and ResDataAry is read
                    // only when num is above 0.
                    JSONObject jsonObject = new JSONObject(Util.unCompressByGzip(entity.data));
                    Log.i("FW", jsonObject.toString());
                    int ret = jsonObject.getInt("ret");
                    netInfoRsp.setRet(ret);
                    if (ret == 0) {
                        int num = jsonObject.getInt("num");
                        int cmd = jsonObject.getInt("cmd");
                        String infotype = jsonObject.getString("infotype");
                        netInfoRsp.setCmd(cmd);
                        netInfoRsp.setNum(num);
                        if(num>0){
                            netInfoRsp.setInfotype(infotype); 
                            JSONArray  JsonResDataAry= jsonObject.getJSONArray("ResDataAry");
                            // The application's cached list is emptied, and the new items reach
                            // storage through SaveInfo2DB.
                            if ((mCommonApplication.getVedioInfos() != null)&& (mCommonApplication.getVedioInfos().size() != 0)) {
                                mCommonApplication.getVedioInfos().clear();
                            }
                            List<VedioInfo> vedio_NetInfos=new ArrayList<VedioInfo>();
                            for (int i = 0; i < JsonResDataAry.length(); i++) {
                                JSONObject jsonary = JsonResDataAry.getJSONObject(i);
                                VedioInfo info=new VedioInfo();
                                info.setResclass( jsonary.getString("resclass"));
                                info.setResname( jsonary.getString("resname"));
                                info.setRespath( jsonary.getString("respath"));
                                info.setName( jsonary.getString("name"));
                                info.setClassname( jsonary.getString("classname")); 
                                vedio_NetInfos.add(info);
                            }
                            // Items are appended in reply order, so a refresh after clearing
                            // rebuilds the list and a load-more extends it.
                            items.addAll(vedio_NetInfos);
                            vedioAdapter.notifyDataSetChanged();
                            // The whole shown list is passed to SaveInfo2DB, not only the new
                            // items.
                            SaveInfo2DB(items);
                            // Exactly 30 items means another block may follow. A reply of 12, for
                            // example, stops paging until the next top pull sets the flag again.
                            if(vedio_NetInfos.size()==30){
                                isHasMoreData=true;
                            }else{
                                isHasMoreData=false;
                            }
                            // The pull indicator is closed when GetDataTask finishes, four
                            // seconds later.
                            new GetDataTask().execute();
                        }else{
                            // num 0 means the end was reached, so the footer shows the no-more
                            // labels.
                            dataHandler.sendEmptyMessage(COMPLETE_DATA);
                        }
                    } else {// 解析错误
                        // A non-zero ret is reported as a parse error and closes the indicator.
                        Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_LONG).show();
                        mPullRefreshListView.onRefreshComplete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "数据解析错误", Toast.LENGTH_LONG).show();
                mPullRefreshListView.onRefreshComplete();
            }
        }
        @Override
        public void onDataError() {
        }
    }
    private class GetDataTask extends AsyncTask<Void, Void, List<VedioInfo>> {
        /**
         * Sleeps four seconds off the main thread and returns items unchanged; onPostExecute then
         * refreshes the adapter and ends the pull indicator on the main thread.
         */
        protected List<VedioInfo> doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
            }
            return items;
        }

        protected void onPostExecute(List<VedioInfo> result) {
            vedioAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
    /*
     * 更新数据库中内容
     */
    private void SaveInfo2DB(List<VedioInfo> vedio_NetInfos){
        List<VedioInfo> netdbInfos;
        // Looks up stored rows by resname for each item. The item is saved only when none exists
        // or the first match's resname differs, so an item already stored is not saved twice.
        for (int i = 0; i < vedio_NetInfos.size(); i++) {
            String resname = vedio_NetInfos.get(i).getResname();
            // 转义双引号，防止拼接到查询条件中出错
            String safeResname = resname == null ? null : resname.replace("\"", "\"\"");
            // Doubling quotes keeps the value inside the quoted condition; for example, ab"c
            // becomes ab""c.
            netdbInfos = mCommonApplication.cookieDB.findAllByWhere(VedioInfo.class, " resname=\"" + safeResname + "\"");
            if ((netdbInfos != null) && (netdbInfos.size() > 0)) {
                Log.i("FWD", netdbInfos.get(0).getResname() + "======" + vedio_NetInfos.get(i).getResname());
                if (!vedio_NetInfos.get(i).getResname().equals(netdbInfos.get(0).getResname())) {
                    mCommonApplication.cookieDB.save(vedio_NetInfos.get(i));
                    Log.i("FWD", "进来的数据01" + vedio_NetInfos.get(i).getResname());
                }
            } else {
                Log.i("FWD", "进来的数据02" + vedio_NetInfos.get(i).getResname());
                mCommonApplication.cookieDB.save(vedio_NetInfos.get(i));
            }
        }
    }
}
