/*
 * Builds rows for a list of audio entries and marks each one as downloaded or not. getView keeps
 * one inflated row per position in lmap rather than reusing convertView. It fills in the name and
 * index, builds the entry's URL from respath and resname + ".mp3", and sums the download records
 * Dao holds for that URL. The finished icon shows only when the local file exists and those
 * records add up. setSelectItem picks the row drawn highlighted the next time getView runs for it.
 */
package com.solderio.tech.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.tech.R;
import com.solderio.tech.db.Dao;
import com.solderio.tech.entity.AudioInfo;
import com.solderio.tech.entity.DownloadInfo;
import com.solderio.tech.utils.FileMulit;

import java.util.HashMap;
import java.util.List;

/**
 * 音频资源下载列表适配器
 */
@SuppressLint("UseSparseArrays")
public class AudioListAdapter extends BaseAdapter{
	private Context context;
	private List<AudioInfo> list;
	private List<DownloadInfo> infos;
	/**
	 * One view per position, kept for the adapter's lifetime; since convertView is ignored, a row
	 * is never reused for another position.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>(); 
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectItem = -1;  
	
	public AudioListAdapter(Context context,List<AudioInfo> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get nothing from getItem or getItemId and must index the list themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = lmap.get(position);
		ViewHolder holder=null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.channel_expandablelistview,null);
			holder.channel_group_name = (TextView) view.findViewById(R.id.channel_group_name);
			holder.resource_index=(TextView) view.findViewById(R.id.resource_index);
			holder.btn_start=(ImageView) view.findViewById(R.id.downloadstart_img);
			holder.btn_pause=(ImageView) view.findViewById(R.id.downloadpause_img);
			holder.downloadfinish_img=(ImageView) view.findViewById(R.id.downloadfinish_img);
			view.setTag(holder);
			lmap.put(position, view);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		
		String name = list.get(position).getName();
		if (name != null) {
			holder.channel_group_name.setText(name);
		}
		// Base size, replaced just below by 22 for the selected row or 16 for the rest.
		holder.channel_group_name.setTextSize(15);
		// Shows the zero-based position, not a number stored in the entry.
		holder.resource_index.setText(position+"");
		final String fileName = list.get(position).getResname()+".mp3";
        String headUrl="media.example:8087";
        final String respath=list.get(position).getRespath();
        //音频
        String urlstr="http://"+headUrl+respath+fileName;
        //保存下载任务的url项目
        holder.downloadfinish_img.setTag(urlstr);
        // Each control carries the download URL, so code reading the tag can tell which file it
        // belongs to.
        holder.btn_start.setTag(urlstr);
        holder.btn_pause.setTag(urlstr);
		// Overwritten on every getView call, so this field only holds the records of the row drawn
		// last.
		infos = Dao.getInstance(context).getInfos(urlstr);
		int size=0;
		int compeleteSize=0;
		for(DownloadInfo info:infos){
			compeleteSize+=info.getCompeleteSize();
			// Each record covers an inclusive byte range, so its length is end - start + 1;
			// records 0..499 and 500..999 give size 1000, complete when compeleteSize also sums to
			// 1000.
			size+=(info.getEndPos()-info.getStartPos()+1);
		 }
		String localfile=FileMulit.getfwSD(context,"baby","audio")+"/"+fileName;
		//判断是否存在本地存储，并判断存在的文件是否完整
		if(FileMulit.fileIsExists(context, localfile)&&compeleteSize==size){
			holder.btn_pause.setVisibility(View.GONE);
			holder.btn_start.setVisibility(View.GONE);
			holder.downloadfinish_img.setVisibility(View.VISIBLE);
		}else{
			// Pause stays hidden in both branches; only start and finished icons switch.
			holder.btn_pause.setVisibility(View.GONE);
			holder.btn_start.setVisibility(View.VISIBLE);
			holder.downloadfinish_img.setVisibility(View.GONE);
		}
		try{
			// The name is set again in both branches, and the size and boldness chosen here decide
			// the row's final look.
			if (position == selectItem) {
				view.setBackgroundResource(R.drawable.list_push);
				String itemName = list.get(position).getName();
				if (itemName != null) {
					holder.channel_group_name.setText(itemName);
				}
				holder.channel_group_name.getPaint().setFakeBoldText(true);
				
				holder.channel_group_name.setTextSize(22);
			}
			else {
				view.setBackgroundResource(R.drawable.res_list_item);
				String itemName = list.get(position).getName();
				if (itemName != null) {
					holder.channel_group_name.setText(itemName);
				}
				holder.channel_group_name.setTextSize(16);
				holder.channel_group_name.getPaint().setFakeBoldText(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}
	
	public void setSelectItem(int selectItem) {  
        this.selectItem = selectItem;  
    } 
	
	/**
	 * Stored as the row's tag so a cached row can be refilled without looking up its views again.
	 */
	private static class ViewHolder {
		TextView channel_group_name;
		TextView resource_index;
		ImageView btn_start;
		ImageView btn_pause;
		ImageView downloadfinish_img;
	}
}
