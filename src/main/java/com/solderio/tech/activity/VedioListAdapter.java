/*
 * Feeds a list view with one row per video, showing its name, its position and an icon for its
 * download state. The selected row gets a highlighted background and larger bold text. Download
 * state comes from the DownloadInfo records that Dao returns for the video's URL. A row counts as
 * finished only when the local file exists and the completed sizes of all records add up to their
 * combined byte ranges. Callers mark the highlighted row with setSelectItem, and it shows only
 * once the list is redrawn.
 */
package com.solderio.tech.activity;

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

import java.util.ArrayList;
import java.util.List;

public class VedioListAdapter extends BaseAdapter{
	private class ViewHolder {  
        TextView channel_group_name,resource_index;
        ImageView btn_start,btn_pause,downloadfinish_img;  
    }
	
	LayoutInflater mInflater;
	/**
	 * Names are copied once in the constructor, and getCount uses this list, while vedioInfos
	 * keeps the caller's list by reference; getView indexes both, so they must stay the same
	 * length.
	 */
	List<String> group=new ArrayList<String>();	
	public  int playnum=0;
	public int progress = 0;
	public Player player;
	Context context;
	List<VedioInfo>  vedioInfos = new ArrayList<VedioInfo>();
	private List<DownloadInfo> infos;
	/**
	 * -1 means no row is highlighted, since positions start at 0.
	 */
	private int selectItem = -1;
  
	public VedioListAdapter(Context context, List<VedioInfo> mVedioInfoList) {
		this.mInflater = LayoutInflater.from(context);
		if(group!=null&&group.size()>0){
		     group.clear();
	    }
		for(int i=0;i<mVedioInfoList.size();i++){
			 group.add(mVedioInfoList.get(i).getName());
		}
		this.context = context;
		this.vedioInfos = mVedioInfoList;
	}
	
	@Override
	public int getCount() {
		return group.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;  
		if(convertView==null){  
			holder = new ViewHolder();   
			// Inflating with a null parent drops the layout params of the row's root element.
			convertView = LayoutInflater.from(context).inflate(R.layout.channel_expandablelistview, null);   
			holder.channel_group_name = (TextView) convertView.findViewById(R.id.channel_group_name); 
			holder.resource_index = (TextView) convertView.findViewById(R.id.resource_index); 
			holder.btn_start = (ImageView) convertView.findViewById(R.id.downloadstart_img);
			holder.btn_pause = (ImageView) convertView.findViewById(R.id.downloadpause_img);
			holder.downloadfinish_img = (ImageView) convertView.findViewById(R.id.downloadfinish_img);
			convertView.setTag(holder);       
		}else{    
			holder = (ViewHolder)convertView.getTag();   
		}
        String name = group.get(position);  
        if(name != null){  
            holder.channel_group_name.setText(name);  
        }
        holder.channel_group_name.setTextSize(15);
        // The index text is the zero-based position, so the first row shows "0".
        holder.resource_index.setText(String.valueOf(position));
		
		//根据下载线程文件，判断
		String fileName = vedioInfos.get(position).getResname()+".mp4";
		String HEAD_URL = "media.example:8087";
		String respath = vedioInfos.get(position).getRespath();
		String urlstr =  "http://"+HEAD_URL+respath+fileName;
        // infos is replaced on every getView call and holds only the records for the row drawn
        // last.
        infos = Dao.getInstance(context).getInfos(urlstr);
        int size = 0;//文件总下载量
        int compeleteSize = 0; //完成总下载量
        for (DownloadInfo info : infos) {
        	compeleteSize += info.getCompeleteSize();
            // Each record covers the inclusive range startPos..endPos: records 0–499 and 500–999
            // give size 1000, and the row is finished once compeleteSize also reaches 1000. With
            // no records both sums are 0, so an existing file alone marks the row finished.
            size += (info.getEndPos()-info.getStartPos()+1);
        }
        //本地文件目录
        String localfile = FileMulit.getfwSD(context, "baby", "vedio")+"/"+fileName;
        if(FileMulit.fileIsExists(context, localfile)&&compeleteSize == size){//判断线程下载目录是否存在文件且，下载量是否达标，以避免存在完结标志文件，但无文件的t情况
        	holder.btn_pause.setVisibility(View.GONE);
			holder.btn_start.setVisibility(View.GONE);
			holder.downloadfinish_img.setVisibility(View.VISIBLE);
        }else{
			// A recycled row may still show a finished video's icons.
			holder.btn_pause.setVisibility(View.GONE);
			holder.btn_start.setVisibility(View.VISIBLE);
			holder.downloadfinish_img.setVisibility(View.GONE);
        }
		
		
		try {
			// Both branches set the text size and bold flag explicitly, so a recycled view never
			// keeps the other state's style.
			if(position==selectItem){//选中状态下，不同的背景颜色
				convertView.setBackgroundResource(R.drawable.list_push);
				String itemName = group.get(position);  
		        if(itemName != null){  
		            holder.channel_group_name.setText(itemName);  
		        }
		        holder.channel_group_name.getPaint().setFakeBoldText(true);
		        holder.channel_group_name.setTextSize(22);
			}else{//未选中，默认背景颜色
				convertView.setBackgroundResource(R.drawable.res_list_item);
				String itemName = group.get(position);  
		        if(itemName != null){  
		            holder.channel_group_name.setText(itemName);  
		        }
		        holder.channel_group_name.setTextSize(16);
		        holder.channel_group_name.getPaint().setFakeBoldText(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	//刷新列表时，选中当前条目
	public void setSelectItem(int selectItem) {
		// Only stores the index; the highlight appears the next time getView runs for that
		// position.
		this.selectItem = selectItem;
	}

}
