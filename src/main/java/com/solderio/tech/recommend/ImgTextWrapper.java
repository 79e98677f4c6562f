package com.solderio.tech.recommend;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Package-private pair of an image view and a text view, with no behavior.
 */
class ImgTextWrapper {
	
	/** 图片控件 */
	ImageView imageView;
	/** 文本控件 */
	TextView textView;
	
}
