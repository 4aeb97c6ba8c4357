/*
 * Searches a server-side contact directory as the user types and shows the matches in an indexed
 * list. Tapping a row opens a bottom popup to call the long or short number or to write a message.
 * The search watcher cancels any pending request and queued handler messages. It then clears the
 * list for empty text, or posts the text to Phone/GetPhone through OkhttpUtil. The handler turns
 * replies into list contents or toasts, refilling mDatas, which the adapter and index bar share by
 * reference. onItemClick stores the tapped contact in fields that the popup and onClick read, and
 * onPause and onResume cancel and rerun the search.
 */
package com.zenratix.dwzs2.TXL;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dwzs.R;

import com.zenratix.dwzs2.UtilAll.BaseActivity;
import com.zenratix.dwzs2.UtilAll.ButtonUtil;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.TitleFragment;
import com.zenratix.dwzs2.UtilItemDecoration.DividerItemDecoration;
import com.google.gson.reflect.TypeToken;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TXLActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TXLAdapter.OnItemClickListener{
	
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private TitleFragment titleFragment;
	private MyApplication myApplication;
	private EditText searchEdittext;
	private MyToast myToast;
	/**
	 * This is the only right-hand title entry; the listener attached in onStart has an empty body.
	 */
	private String[] titleright_txt = {"短信群发"};
	private RecyclerView mRv;
	private LinearLayoutManager mManager;
	private Call call_getTel;
	private TXLAdapter mAdapter;
	/**
	 * The adapter and the index bar hold this same list object. It is only cleared and refilled in
	 * place, so they see every change after notifyDataSetChanged or re-feeding.
	 */
	private ArrayList<UserInfo> mDatas = new ArrayList<>();
	private TextView mTvSideBarHint;
	private IndexBar mIndexBar;
	private PopupWindow popupWindow;
	private View popupView;
	private TranslateAnimation animationpopup;
	private TextView cancel_txt,message_txt,call_l_txt,call_s_txt;
	private View view_1,view_2;
	/**
	 * Set in onItemClick from the tapped row. An empty number hides its call option and divider in
	 * the popup.
	 */
	private String phonenumber_l="",phonenumber_s="",targetname="";

	/**
	 * The popup is built and shown only while none exists. Its dismiss listener nulls popupWindow
	 * and restores brightness, so the next tap builds a fresh popup that reflects the current
	 * contact's numbers. The window is dimmed on every call.
	 */
	private void showCallPopup() {
		if (popupWindow == null) {
			popupView = View.inflate(this, R.layout.activity_popwindow_call,
					null);
			popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							popupWindow = null;
							lighton();
						}

					});
			// The background, focus and outside-touch settings are applied together so that a
			// touch outside the popup can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// The Y offset runs from 1.0 to 0.0 of the parent's height, so the popup slides up
			// from below over 200 ms while accelerating.
			this.animationpopup = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0F,
					Animation.RELATIVE_TO_PARENT, 0.0F,
					Animation.RELATIVE_TO_PARENT, 1.0F,
					Animation.RELATIVE_TO_PARENT, 0.0F);
			this.animationpopup.setInterpolator(new AccelerateInterpolator());
			this.animationpopup.setDuration(200L);
			cancel_txt = (TextView) popupView
					.findViewById(R.id.cancel_txt);
			message_txt=(TextView) popupView
					.findViewById(R.id.message_txt);
			call_l_txt = (TextView) popupView
					.findViewById(R.id.call_l_txt);
			call_s_txt=(TextView) popupView
					.findViewById(R.id.call_s_txt);
			view_1 = popupView.findViewById(R.id.view_1);
			view_2 = popupView.findViewById(R.id.view_2);
			// For example, a contact with only a short number shows the short call and message
			// options, and hides the long call option and view_1.
			if (phonenumber_l.equals("")){
				call_l_txt.setVisibility(View.GONE);
				view_1.setVisibility(View.GONE);
			}else {
				call_l_txt.setVisibility(View.VISIBLE);
				view_1.setVisibility(View.VISIBLE);
			}
			if (phonenumber_s.equals("")){
				call_s_txt.setVisibility(View.GONE);
				view_2.setVisibility(View.GONE);
			}else {
				call_s_txt.setVisibility(View.VISIBLE);
				view_2.setVisibility(View.VISIBLE);
			}
			cancel_txt.setOnClickListener(this);
			cancel_txt.setOnTouchListener(this);
			message_txt.setOnClickListener(this);
			message_txt.setOnTouchListener(this);
			call_l_txt.setOnClickListener(this);
			call_l_txt.setOnTouchListener(this);
			call_s_txt.setOnClickListener(this);
			call_s_txt.setOnTouchListener(this);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				lighton();
			}
			// R.id.view only supplies the window to attach to; the popup sits at the bottom,
			// centred horizontally.
			popupWindow.showAtLocation(
					(View) findViewById(R.id.view),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popupView.startAnimation(this.animationpopup);
		}
		lightoff();
	}

	/**
	 * 调暗窗口
	 */
	private void lightoff() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Alpha 0.3 dims the whole activity window behind the popup. lighton sets it back to 1 on
		// dismiss.
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
	}

	/**
	 * 恢复窗口亮度
	 */
	private void lighton() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	private void initTitle() {
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		titleFragment = TitleFragment.newInstance("通讯录", false,
				titleright_txt);
		fragmentTransaction.add(R.id.fragment, titleFragment);
		fragmentTransaction.commit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txl);
		MainUtil.setTheme(this);
		myApplication = (MyApplication) getApplication();
		initTitle();
		// The watcher uses mAdapter and mIndexBar, which setRecyclerView creates next. It reads
		// them only when the text changes, which happens after onCreate.
		setEditText();
		setRecyclerView();

	}

	private void setEditText(){
		searchEdittext = findViewById(R.id.searchEdittext);
		searchEdittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A search still pending is dropped with its reply and timeout, so an earlier text
				// cannot refill the list after a later one.
				if (call_getTel != null) {
					call_getTel.cancel();
				}
				handler.removeMessages(1);
				handler.removeMessages(5);
				// Empty text clears the list locally without a request, and feeds the index bar
				// the empty list again.
				if (s.toString().equals("")){
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
					// bar 较特殊，强制检测一下
					mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
							.setNeedRealIndex(true)//设置需要真实的索引
							.setmLayoutManager(mManager)//设置RecyclerView的LayoutManager
							.setmSourceDatas(mDatas);//设置数据
				}else {
					// Each change to non-empty text sends a fresh request, which replaces the one
					// cancelled above.
					getUserTelBook(s.toString());
				}

			}
		});
	}

	private void setRecyclerView(){
		mRv = findViewById(R.id.rv);
		mManager = new LinearLayoutManager(this);
		//设置RecyclerView管理器
		mRv.setLayoutManager(mManager);
		// The adapter receives mDatas itself, not a copy, so refilling mDatas changes what it
		// shows.
		mAdapter = new TXLAdapter(this, mDatas);
		mRv.setAdapter(mAdapter);
		mRv.addItemDecoration(new DividerItemDecoration(TXLActivity.this, DividerItemDecoration.VERTICAL));
		mTvSideBarHint = findViewById(R.id.tvSideBarHint);//HintTextView
		mIndexBar = findViewById(R.id.indexBar);//IndexBar
		// The index bar gets the same list and layout manager. The same chain is repeated after
		// every change to mDatas.
		mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
				.setNeedRealIndex(true)//设置需要真实的索引
				.setmLayoutManager(mManager)//设置RecyclerView的LayoutManager
				.setmSourceDatas(mDatas);//设置数据

		mAdapter.setItemClickListener(this);
	}

	@Override
	public void onItemClick(int position) {
		// position comes from the row's tag and indexes mDatas directly.
		targetname = mDatas.get(position).getName();
		phonenumber_l = mDatas.get(position).getLongTel();
		phonenumber_s = mDatas.get(position).getShortTel();
		Log.e("SQLException", "--targetname--" + targetname + "----" + phonenumber_l+ "----" + phonenumber_s+"----");
		showCallPopup();
	}

	private void getUserTelBook(String content) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The request body is {"req": text}. The call returned by OkhttpUtil is stored so that
			// a newer search or onPause can cancel it.
			String url = myApplication.BaseUrl + "Phone/GetPhone";
			jsonObject.put("req", content);
			call_getTel = OkhttpUtil.httpPost(url, jsonObject.toString(), 1, handler, myApplication.mOkHttpClient, call_getTel, myApplication.access_token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A reply removes the pending timeout message 5, so no timeout toast follows a
                    // reply that has already arrived.
                    handler.removeMessages(5);
                    String responsetxt1 = msg.obj.toString();
                    try {
                        JSONObject jsonObject1 = new JSONObject(responsetxt1);
                        // getString throws when RC or OBJ is missing. The catch below then leaves
                        // the list exactly as it was, because the clear comes after these reads.
                        String rc = "" + jsonObject1.getString("RC");
						String obj = "" + jsonObject1.getString("OBJ");
						// The list is cleared and redrawn before RC is checked. Only R001 refills
						// it; R004 also passes the empty list to the index bar.
						mDatas.clear();
						mAdapter.notifyDataSetChanged();
                        if (rc.equalsIgnoreCase("R001")) {
							// A JSON null in OBJ reads back as the text "null". The list then
							// stays empty and the index bar is not fed again.
							if(obj.equals("null")){

							}else {
								List<UserInfo> userList = new ArrayList<UserInfo>();
								Type listType = new TypeToken<List<UserInfo>>() {
								}.getType();
								// The TypeToken keeps the element type List<UserInfo> so that Gson
								// can build UserInfo objects from the OBJ array.
								userList = myApplication.mGson.fromJson(obj, listType);
								mDatas.addAll(userList);
								mAdapter.notifyDataSetChanged();
								// bar 较特殊，强制检测一下
								mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
										.setNeedRealIndex(true)//设置需要真实的索引
										.setmLayoutManager(mManager)//设置RecyclerView的LayoutManager
										.setmSourceDatas(mDatas);//设置数据
							}
                        } else if (rc.equalsIgnoreCase("R002")) {

                        } else if (rc.equalsIgnoreCase("R003")) {

                        } else if (rc.equalsIgnoreCase("R004")) {
							mAdapter.notifyDataSetChanged();
							// bar 较特殊，强制检测一下
							mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
									.setNeedRealIndex(true)//设置需要真实的索引
									.setmLayoutManager(mManager)//设置RecyclerView的LayoutManager
									.setmSourceDatas(mDatas);//设置数据

                        } else if (rc.equalsIgnoreCase("R007")) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Timeout and failure each remove the other queued results, so a single toast is
                // the last word on a request.
                case 5:
                    handler.removeMessages(1);
                    handler.removeMessages(6);
                    handler.removeMessages(200);
                    handler.removeMessages(401);
                    myToast.show(TXLActivity.this,"网络连接超时");
                    break;
                case 6:
                    handler.removeMessages(1);
                    handler.removeMessages(5);
                    handler.removeMessages(200);
                    handler.removeMessages(401);
                    myToast.show(TXLActivity.this,"连接服务器失败");
                    break;
            }
        }
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// The listener is set in onStart, so the title fragment created in onCreate already
		// exists.
		titleFragment.setOtherTxtListener(OtherTxtListener);
	}


	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.call_l_txt:
				// Each popup action dismisses the popup first. The dismiss listener also nulls
				// popupWindow and restores brightness.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					lighton();
				}
				if(MainUtil.hasSimCard(this)) {
					MainUtil.call(this, phonenumber_l);
				}else {
					MyToast.show(this,"请插入SIM卡");
				}
				break;
			case R.id.call_s_txt:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					lighton();
				}
				if(MainUtil.hasSimCard(this)) {
					MainUtil.call(this, phonenumber_s);
				}else {
					MyToast.show(this,"请插入SIM卡");
				}
				break;
			case R.id.cancel_txt:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					lighton();
				}
				break;
			case  R.id.message_txt:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					lighton();
				}
				// The message screen gets only the long number, so a contact with no long number
				// reaches it with an empty phonenumber, and there sending is refused.
				Intent intent = new Intent(TXLActivity.this, SendMessageActivity.class);
				intent.putExtra("targetname", targetname);
				intent.putExtra("phonenumber", phonenumber_l);
				startActivity(intent);
				break;
		}

	}
	private View.OnClickListener OtherTxtListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false keeps the click listener working after ButtonUtil.Touch has seen the
		// event.
		ButtonUtil.Touch(v,event);
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Same handling as in SendMessageActivity: a press hides the keyboard outside the focused
		// input, and other actions go to the window first.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (MainUtil.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause cancels a pending search, so the text shown is searched again.
		if (!searchEdittext.getText().toString().equals("")) {
			getUserTelBook(searchEdittext.getText().toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here, and dropping queued messages 1, 5 and 6, keeps a reply or toast from
		// arriving while the activity is paused.
		if (call_getTel != null) {
			call_getTel.cancel();
		}
		handler.removeMessages(1);
		handler.removeMessages(5);
		handler.removeMessages(6);
	}
}
