/*
 * Indeterminate spinner progress dialog. Its title comes from the constructor message, or from a
 * default string resource when none is given. show(String) falls back to a default message
 * resource for null text. The back key hides the dialog instead of cancelling it.
 */
package com.solderio.tech.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

import com.solderio.tech.R;

public class WaitDialog extends ProgressDialog{
	private String sText = null;
	/**
	 * Starts empty, so the one-argument constructor takes the default-title branch in initialize.
	 */
	private String sTitle = "";
	
	public WaitDialog(Context context) {
		super(context); 
		initialize(context);
	}
	
	public WaitDialog(Context context, String waitMsg){
		super(context);
		sTitle = waitMsg;
		initialize(context);
	}
	
	private void initialize(Context context){
		sText = context.getString(R.string.progress_text);
		if (sTitle.equals("")) {
			setTitle(R.string.progress_title);
		}else{
			setTitle(sTitle);
		}
		
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setIndeterminate(true);
	}
	
	public void show(String sDialogText){
		if (sDialogText == null) {
			setMessage(sText);
		} else {
			setMessage(sDialogText);
		}
		try {
			// Any exception thrown while showing is swallowed, so callers get no failure signal.
			show(); 
		}catch (Exception e) {
			
		}
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returning true consumes the back key, so default cancel handling does not run, and
			// the hidden dialog can be shown again.
			super.hide();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}	
	}
}
