package com.solderio.tech.net;

import com.solderio.tech.entity.BaseEntity;

/**
 * Receives the stages of a network request: start, error, and finished data.
 */
public interface INetDataCallBack {
	
	/** 网络请求开始 **/
	void onDataStart();
	
	/** 网络请求错误 **/
	void onDataError();
	
	/**
	 * 网络数据加载完成
	 * @param entity 返回数据对象
	 * **/
	void onDataFinish(BaseEntity entity);

}
