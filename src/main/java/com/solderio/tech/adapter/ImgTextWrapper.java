/*
 * Pairs one TextView with one ImageView as a package-private holder.
 */
package com.solderio.tech.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ImgTextWrapper {

		TextView textView;

		ImageView imageView;

		public ImgTextWrapper() {
			super();
		}

}
