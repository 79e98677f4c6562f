/*
 * Builds download-status rows for the video list that the player also reads. getView caches one
 * inflated row per position in lmap, fills the name and zero-based index, and derives the entry's
 * URL from respath and resname + ".mp4". It then sums that URL's download records from Dao and
 * shows the finished icon only when the local file exists and the record sizes match. Otherwise
 * the start icon shows. setSelectItem chooses which row is drawn highlighted.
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
import com.solderio.tech.db.Dao;
import com.solderio.tech.entity.DownloadInfo;
import com.solderio.tech.entity.VedioInfo;
import com.solderio.tech.utils.FileMulit;
import com.solderio.tech.utils.Player;

import java.util.HashMap;
import java.util.List;

/**
 * 视频资源下载列表适配器
 */
public class VedioListAdapter extends BaseAdapter {
	
	Context context;
	List<VedioInfo> vedioInfos;
	private List<DownloadInfo> infos;
	
	/**
	 * Public so other classes can reach these fields directly.
	 */
	public Player player;  
	public int playnum=0;
	public int progress=0;
	/**
	 * Rows kept per position for the adapter's lifetime instead of being recycled through
	 * convertView.
	 */
	HashMap<Integer,View> lmap=new HashMap<Integer,View>();
	/*列表item点击状态标识*/
	private int selectItem = -1;
	
	public VedioListAdapter(Context context, List<VedioInfo> mVedioInfoList) {
		this.context=context;
		this.vedioInfos=mVedioInfoList;
	}

	@Override
	public int getCount() {
		return vedioInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers must take entries from vedioInfos themselves, since nothing is returned here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View m=lmap.get(position);
		ViewHolder holder=null;
		if(m==null){
			holder=new ViewHolder();
			m=LayoutInflater.from(context).inflate(R.layout.channel_expandablelistview, null);
			holder.channel_group_name = (TextView) m.findViewById(R.id.channel_group_name);
			holder.resource_index=(TextView) m.findViewById(R.id.resource_index);
			holder.btn_start=(ImageView) m.findViewById(R.id.downloadstart_img);
			holder.btn_pause=(ImageView) m.findViewById(R.id.downloadpause_img);
			holder.downloadfinish_img=(ImageView) m.findViewById(R.id.downloadfinish_img);
			m.setTag(holder);
			lmap.put(position, m);
		}else{
			m=lmap.get(position);
			holder=(ViewHolder) m.getTag();
		}
		String name = vedioInfos.get(position).getName();
		if (name != null) {
			holder.channel_group_name.setText(name);
		}
		// Overridden below by 22 for the selected row or 16 for the rest.
		holder.channel_group_name.setTextSize(15);
		holder.resource_index.setText(position+"");
        final String fileName=vedioInfos.get(position).getResname()+".mp4";
        String headUrl="media.example:8087";
        String respath=vedioInfos.get(position).getRespath();
        final String urlstr="http://"+headUrl+respath+fileName;
        //查询该url的下载记录
        infos = Dao.getInstance(context).getInfos(urlstr);
        int size=0;
		int compeleteSize=0;
		for(DownloadInfo info:infos){
			compeleteSize+=info.getCompeleteSize();
			// A record spanning 500..999 adds 500 to size; the row is complete only when the
			// downloaded counts reach the same total.
			size+=(info.getEndPos()-info.getStartPos()+1);
		 }
		// Same directory and name the player uses, so a finished download plays locally without
		// streaming.
		String localfile=FileMulit.getfwSD(context,"baby","vedio")+"/"+fileName;
		//判断是否存在本地存储，并判断存在的文件是否完整
		if(FileMulit.fileIsExists(context, localfile)&&compeleteSize==size){
			holder.btn_pause.setVisibility(View.GONE);
			holder.btn_start.setVisibility(View.GONE);
			holder.downloadfinish_img.setVisibility(View.VISIBLE);
		}else{
			// The cached view of this position may still show an earlier finished state.
			holder.btn_pause.setVisibility(View.GONE);
			holder.btn_start.setVisibility(View.VISIBLE);
			holder.downloadfinish_img.setVisibility(View.GONE);
		}
		try{
			// Selection changes the background and sets the final text size and boldness.
			if (position == selectItem)
			{
				m.setBackgroundResource(R.drawable.list_push);
				String itemName = vedioInfos.get(position).getName();
				if (itemName != null) {
					holder.channel_group_name.setText(itemName);
				}
				holder.channel_group_name.getPaint().setFakeBoldText(true);
				
				holder.channel_group_name.setTextSize(22);
			}
			else {
				m.setBackgroundResource(R.drawable.res_list_item);
				String itemName = vedioInfos.get(position).getName();
				if (itemName != null) {
					holder.channel_group_name.setText(itemName);
				}
				holder.channel_group_name.setTextSize(16);
				holder.channel_group_name.getPaint().setFakeBoldText(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return m;
	}
	/**
	 * Applied when getView next draws the chosen position.
	 */
	public void setSelectItem(int selectItem) {  
        this.selectItem = selectItem;  
    } 
	/**
	 * Attached as the row's tag so a cached row can be refilled directly.
	 */
	private class ViewHolder {
		TextView channel_group_name;
		TextView resource_index;
		/*开始按钮*/
		ImageView btn_start;
		/*暂停按钮*/
		ImageView btn_pause;
		ImageView downloadfinish_img;
	}
}
