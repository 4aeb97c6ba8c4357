/*
 * Shows a prompt straight from its constructor, with a message, two actions and a checkbox.
 * Toggling the checkbox stores "1" or "0" under the caller's sp_key in the "Check" preferences,
 * where other code can read the choice later. cancel_txt opens ZNKQActivity and open_txt opens the
 * system location settings, each then dismissing the dialog. Both actions also pass their touches
 * to ButtonUtil.Touch.
 */
package com.zenratix.dwzs2.UtilAll;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import app.dwzs.R;

import com.zenratix.dwzs2.ZNKQ.ZNKQActivity;

public class TipDialog extends Dialog  implements View.OnClickListener,View.OnTouchListener {
	private Context context;
	private ImageView img;
	private TextView txt,cancel_txt,open_txt;
	private SharedPreferences sp;
	private CheckBox checkbox;
	/**
	 * sp_key names the preference entry. Nothing is written until the checkbox state changes, so a
	 * dialog closed without touching it leaves any earlier value in place.
	 */
	public TipDialog(final Context context, String str, final String sp_key) {
		super(context,R.style.progress_dialog);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		this.context=context;
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.tip_dialog, null);
		txt=(TextView) view.findViewById(R.id.txt);
		txt.setText(str);
		cancel_txt=(TextView)view.findViewById(R.id.cancel_txt);
		open_txt=(TextView)view.findViewById(R.id.open_txt);
		checkbox=(CheckBox)view.findViewById(R.id.checkbox);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked == true)
				{
					//"已选"
					sp = context.getSharedPreferences( "Check",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(sp_key, "1");
					// commit writes synchronously on the UI thread before the listener returns.
					editor.commit();
				}
				else
				{
					//"未选"
					sp = context.getSharedPreferences( "Check",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(sp_key, "0");
					editor.commit();
				}
			}
		});

		cancel_txt.setOnClickListener(this);
		cancel_txt.setOnTouchListener(this);
		open_txt.setOnClickListener(this);
		open_txt.setOnTouchListener(this);

		setContentView(view);
		show();
	}
	public void setMsg(String str){
	txt.setText(str);
}
	public void setMsg(int msgid){
		txt.setText(msgid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.cancel_txt:
				//打开“智能考勤”界面
				Intent access = new Intent(context, ZNKQActivity.class);
				context.startActivity(access);
				this.dismiss();
				break;


			case R.id.open_txt:
				//打开手机定位设置
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(intent);
				this.dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ButtonUtil.Touch(v, event);
		// Returning false leaves the event unconsumed, so the click listener still fires after
		// ButtonUtil.Touch runs.
		return false;
	}

}
