package com.solderio.tech.utils;

/**
 * Fixed indices 0 to 3 that identify the home, category, collection and settings fragments on
 * return.
 */
public class ConstantValues {
	
	/** 首页Fragment返回标识 */
	public static final int HOME_FRAGMENT_INDEX = 0;
	
	/** 分类Fragment返回标识 */
	public static final int CATEGORY_FRAGMENT_INDEX = 1;
	
	/** 我的收藏Fragment返回标识 */
	public static final int COLLECT_FRAGMENT_INDEX = 2;
	
	/** 设置中心Fragment返回标识 */
	public static final int SETTING_FRAGMENT_INDEX = 3;

}
