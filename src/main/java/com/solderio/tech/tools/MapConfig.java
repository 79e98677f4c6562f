package com.solderio.tech.tools;

/**
 * Shared mutable static state. Tile width starts at 256 pixels and every other field at 0.
 */
public class MapConfig {
	public static int blocknum_y; // 竖向列大地图需要的瓦片数
	public static int blocknum_x; // 横行大地图需要的瓦片数
	public static int block_dix = 256; // 瓦片的宽度
	public static int map_start_x; // 开始点x像素
	public static int map_start_y; // 开始点y像素
	public static int title_start_row; // 开始瓦片的行
	public static int title_start_col; // 瓦片的列
}
