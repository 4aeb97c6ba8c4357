/*
 * Shows a modal loading dialog straight from its constructor: an animated image and a caption,
 * which falls back to the default progress text when given an empty string.
 */
package com.zenratix.dwzs2.UtilAll;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.dwzs.R;

public class ProgersssDialog extends Dialog {
	private Context context;
	private ImageView img;
	private TextView txt;
	/**
	 * str must not be null, because equals is called on it. The dialog is already showing when the
	 * constructor returns, so callers only update or dismiss it.
	 */
	public ProgersssDialog(Context context,String str) {
		super(context,R.style.progress_dialog);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		this.context=context;
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.progress_dialog, null);
		img=(ImageView) view.findViewById(R.id.progress_dialog_img);
		txt=(TextView) view.findViewById(R.id.progress_dialog_txt);
		Animation anim= AnimationUtils.loadAnimation(context, R.anim.loading_dialog_progressbar);
		img.setAnimation(anim);
		if(str.equals("")){
			txt.setText(R.string.progressbar_dialog_txt);
		}else {
			txt.setText(str);
		}
		setContentView(view);
		show();
	}
	/**
	 * Changes the caption of a dialog already on screen, by text or by string resource id.
	 */
	public void setMsg(String str){
		txt.setText(str);
	}
	public void setMsg(int msgid){
		txt.setText(msgid);
	}
}
