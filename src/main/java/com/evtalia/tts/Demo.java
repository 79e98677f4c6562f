/*
 * Activity that only inflates a blank layout when created and has no other behavior.
 */
package com.evtalia.tts;

import android.app.Activity;
import android.os.Bundle;

import com.solderio.tech.R;

public class Demo extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
	}

}
