/*
 * Collects a phone number and a name, checks them, and registers the device with the server. On
 * success it saves the returned user record, requests an access token, and once a token arrives
 * stores it and opens MainActivity. Network replies come back through the handler keyed by message
 * code: reg passes 1 and getToken passes 2, and getToken is called here only after a code-1 reply
 * succeeds. Both steps write to the shared "User" preferences and to fields of the MyApplication
 * instance, and LoadingActivity reads that same record on the next start. A privacy dialog appears
 * on create whenever no user record has been saved yet.
 */
package com.zenratix.dwzs2.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.dwzs.R;

import butterknife.ButterKnife;

import com.zenratix.dwzs2.Settings.UserInf;
import com.zenratix.dwzs2.UtilAll.MainUtil;
import com.zenratix.dwzs2.UtilAll.MyApplication;
import com.zenratix.dwzs2.UtilAll.MyToast;
import com.zenratix.dwzs2.UtilAll.OkhttpUtil;
import com.zenratix.dwzs2.UtilAll.PermissionUtil;
import com.zenratix.dwzs2.UtilAll.ProgersssDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener serves every clickable view, dispatching on the view id in onClick.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
	
	private EditText textName;
	private EditText textPhone;
	private Button regBtn;
	private ImageView phoneImg;
	private ImageView nameImg;
	private ImageView backImg;
	private LinearLayout pLlout;
	private TextView tv_register;

	private TextView tv_PrivacyPolicy;
	private CheckBox cb_PrivacyPolicy;
	private LinearLayout ll_PrivacyPolicy;

	protected static final int REGIST_ACK = 15;	// 收到注册的反馈
	Context mContext;
	
	boolean bRegistClose = false;
	boolean mBound = false;
	boolean _bSendRequest = false;
	boolean isOK=false;

	protected static final int SEND_FAIL = 9;	// 发送失败
	protected static final int DALAY_MS = 10000;
	private static final int TIMEOUT = 11;
	
	private TextView  textAlert;
	private ProgersssDialog progersssDialog;


	/**
	 * Request handles for registration and token; onPause cancels whichever is non-null.
	 */
	private Call call_reg;
	private Call call_token;

	/**
	 * Application object that supplies the base URL, Gson, OkHttp client and OAID, and that
	 * receives the login state this screen writes.
	 */
	private MyApplication myApp;

	private SharedPreferences user_sp;
	ProgressDialog mypDialog;


	private void ShowToast(String msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();   
	}
	/**
	 * Created on the main thread, so messages are handled there. It dispatches on msg.what: 1 is
	 * the registration reply and 2 the token reply, 5 and 6 report a timeout or a failure, and 200
	 * and 401 only clear a pending 5.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: //登录
					// Removing the queued 5 first means a reply that beats the timeout suppresses
					// the timeout toast.
					handler.removeMessages(5); // 取消超时处理
					String result = msg.obj.toString();
					Log.e("result","---"+result+"---");
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws JSONException when RC or OBJ is absent; the catch only
						// prints it, and the dialog is still closed at the end.
						String rc = "" + jsonObject.getString("RC");
						String obj = "" + jsonObject.getString("OBJ");

						// Only R001 continues the login; R002, R004, R003 and R007 show a toast,
						// and any other code is ignored without a message.
						if(rc.equals("R001")){
							// 成功登录
							// 将json解析为实体类
							if(!obj.equals("null")) {
								// OBJ is parsed into UserInf and then reserialized, so only the
								// fields UserInf maps end up in storage.
								UserInf userInf = myApp.mGson.fromJson(obj,UserInf.class);
								// 将userInf保存到本地用户文件
								String userInfStr = myApp.mGson.toJson(userInf);
								user_sp = getSharedPreferences("User",MODE_PRIVATE);
								SharedPreferences.Editor editor = user_sp.edit();
								editor.putString("UserInf",userInfStr);
								editor.putString("UserCode",userInf.getUserCode());
								editor.putString("IEMI",myApp.OAID);
								// commit writes synchronously, so the record is stored before the
								// token request starts; isFirstEnterApp and LoadingActivity test
								// this UserInf key.
								editor.commit();

								myApp.UserInf = userInfStr;

								Log.e("result","---"+userInfStr+"---"+ MainUtil.getID(LoginActivity.this));
								getToken();
							}
						}else if(rc.equals("R002")){
							MyToast.show(LoginActivity.this, "登录失败！");
						}else if(rc.equals("R004")){
							MyToast.show(LoginActivity.this, "登录失败！");
						}else if(rc.equals("R003")){
							MyToast.show(LoginActivity.this, "上传信息为空！");
						}else if(rc.equals("R007")){
							MyToast.show(LoginActivity.this, "服务器异常！");
						}
					}catch (JSONException ex) {
						ex.printStackTrace();
					}
					break;
				case 2:
					handler.removeMessages(5); // 取消超时处理
					String tokenstring = msg.obj.toString();
					Log.e("---decodeMap---",tokenstring+"|--gettoken--|");

					try{
						JSONObject jsonObject = new JSONObject(tokenstring);
						String access_token = "" + jsonObject.getString("access_token");
						// An empty token leaves the user on this screen with no message; only the
						// dialog is closed.
						if(!access_token.equals("")){
							String strdatetime = MainUtil.getTime();
							// 登录成功
							myApp.access_token = access_token; // token

							user_sp = getSharedPreferences("User",MODE_PRIVATE);
							SharedPreferences.Editor editor = user_sp.edit();
							editor.putString("access_token",access_token);
							editor.putString("time",strdatetime);

							editor.commit();
							MyToast.show(LoginActivity.this, "登录成功");

							myApp.tokenflag = 0;
							// 跳转至主页面
							startActivity(new Intent(mContext,MainActivity.class));
							// Finishing removes the login screen, so Back from MainActivity does
							// not return here.
							finish();
						}

					}catch (JSONException ex) {
						ex.printStackTrace();
					}
					if (progersssDialog!=null) progersssDialog.cancel();

					break;
				// Drops any still-queued 1, 6, 200 and 401 messages, so a reply or failure queued
				// behind the timeout is not acted on after this toast.
				case 5:	// 未收到回复，请检查网络
				{
					MyToast.show(LoginActivity.this, "网络连接超时");
					handler.removeMessages(1); // 取消请求
					handler.removeMessages(6); // 取消连接失败处理
					handler.removeMessages(200); // 取消查询超时
					handler.removeMessages(401); // 取消查询超时
				}
				break;
				case 200: // 查询出现超时
				{
					handler.removeMessages(5); // 取消超时处理
				}
				break;
				case 401: // 查询出现超时
				{
					handler.removeMessages(5); // 取消超时处理
				}
				break;
				// Counterpart of case 5 for a failed connection: it clears the queued reply and
				// timeout messages, then reports the failure.
				case 6: // 仍未有反馈
				{
					handler.removeMessages(1); // 取消请求
					handler.removeMessages(5); // 取消发送超时
					handler.removeMessages(200); // 取消查询超时
					handler.removeMessages(401); // 取消查询超时
					MyToast.show(LoginActivity.this, "连接服务器失败");
				}
				break;
				default:
					break;
			}
			// Reached after every case, including unknown codes and JSON errors, so the spinner
			// closes whenever any message is handled.
			if (progersssDialog!=null) progersssDialog.cancel();
		}
	};


	/**
	 * Posts a form body to BaseUrl + "token": grant_type=password, the current time as username,
	 * and the JSON of IMEI, Android ID and OAID as password, with the values concatenated as they
	 * are. The 2 and handler passed along match case 2 of handleMessage.
	 */
	public void getToken() {
		try {
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("IEMI",MainUtil.getIMEI(this));
			jsonObject1.put("AndroidID",MainUtil.getAndroidId(this));
			jsonObject1.put("OAID",myApp.OAID);
			String jsonString = jsonObject1.toString();

			OkhttpUtil.getToken(myApp.BaseUrl + "token",
					"grant_type=password&username="+MainUtil.getTime()+"&password="+jsonString,
					2,handler,myApp.mOkHttpClient,call_token);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ButterKnife.bind(this);

		myApp = (MyApplication) getApplication();
		mContext = this;

		// findViews must run before setLIsteners, which dereferences the found views.
		findViews();
		setLIsteners();
		mypDialog = new ProgressDialog(this);
		//实例化
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//设置进度条风格，风格为圆形，旋转的
		mypDialog.setMessage("温馨提示: 数据加载中...");
		//设置ProgressDialog 提示信息
		mypDialog.setIndeterminate(false);
		//设置ProgressDialog 的进度条是否不明确
		mypDialog.setCancelable(false);
		//设置ProgressDialog 是否可以按退回按键取消

		Log.v("Error", "onCreate4");

		// The privacy dialog shows only while no user record is stored, that is, until a
		// registration has succeeded.
		if (isFirstEnterApp()) {
			startDialog();
		}


	}
	private void findViews() {
		textName = (EditText) findViewById(R.id.nameEdt);
		textPhone = (EditText) findViewById(R.id.phoneEdt);
		regBtn = (Button) findViewById(R.id.regBtn);
		phoneImg = (ImageView) findViewById(R.id.phoneImg);
		nameImg = (ImageView) findViewById(R.id.nameImg);
		backImg = (ImageView) findViewById(R.id.backbtn);
		pLlout = (LinearLayout) findViewById(R.id.pllout);
		tv_register = (TextView) findViewById(R.id.tv_register);

		tv_PrivacyPolicy = (TextView) findViewById(R.id.tv_PrivacyPolicy);
		cb_PrivacyPolicy = (CheckBox) findViewById(R.id.cb_PrivacyPolicy);
		ll_PrivacyPolicy = (LinearLayout) findViewById(R.id.ll_PrivacyPolicy);


	}
	private void setLIsteners(){
		regBtn.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_PrivacyPolicy.setOnClickListener(this);
		backImg.setOnClickListener(this);
		pLlout.setOnClickListener(this);

	}
	@Override
	protected void onDestroy(){
		super.onDestroy();

	}
	/**
	 * Length is checked first, so any other length fails without running the regex. For 11
	 * characters the first must be 1 and the second 3 to 9: 13912345678 passes and 12912345678
	 * fails. A null argument throws.
	 */
	public static boolean isMobileNO(String mobiles) {  
	  
		if (mobiles.length()!=11) {  
		   return false;  
		}else {  //"[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3、4、5、6、7、8、9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
		   String telRegex = "[1][3456789]\\d{9}";
		   return mobiles.matches(telRegex);  
		  }  
	}


	/**
	 * Walks the string one char at a time and stops at the first char that isChinese rejects and
	 * that is neither an ASCII letter or digit nor '_'. An empty string returns true, so callers
	 * must check the length first, as onClick does. "Li_Ming" passes, while "Li Ming" fails on the
	 * space.
	 */
	public static boolean isRegistName(String str){
		  boolean valid = true;
	      char[] array = str.toCharArray();
	      int i = 0;
	      int len = str.length();
	      while (i < len) {
			  String s = str.substring(i, i+1);
	          if ( !(  isChinese(array[i]) || s.matches("[0-9a-zA-Z]") || array[i] == '_') ) {
	        	  valid = false;
	        	  break;
	          }
	          i++;
	      }
	      return valid;
	}
 
	/**
	 * Besides CJK ideographs this also accepts general punctuation, CJK symbols and
	 * halfwidth/fullwidth forms, so a name containing '，' or fullwidth letters passes
	 * isRegistName.
	 */
	public static boolean isChinese(char a) {
	      Character.UnicodeBlock block = Character.UnicodeBlock.of(a);
	      return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
	              || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
	              || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
	              || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
	              || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
	              || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backbtn:
				finish();
				break;
			case R.id.regBtn:
				// Checks run in this order: policy box, phone, empty name, name characters. The
				// first failure shows a toast and returns before any request is made.
				if (!cb_PrivacyPolicy.isChecked()){
					Toast.makeText(this, "请同意隐私政策！", Toast.LENGTH_SHORT).show();
					return;
				}

				String name = textName.getText().toString();
				String phone = textPhone.getText().toString();
				if (!isMobileNO(phone)){
					Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
					return;
				}
				if (name.length()<1){
					Toast.makeText(this,"姓名不能空，限中文、英文名字",Toast.LENGTH_SHORT).show();
					return;
				}
				if (!isRegistName(name)){
					Toast.makeText(this,"姓名含有特殊字符，限中文、英文名字",Toast.LENGTH_SHORT).show();
					return;
				}

				//申请权限
				if(PermissionUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
					reg(name, phone);
				}else{
					PermissionUtil.applyPermission(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2001);
				}
				break;

			case R.id.tv_register:
			case R.id.tv_PrivacyPolicy:
				startActivity(new Intent(this,PrivacyPolicyActivity.class));
				break;
			case R.id.pllout:
					// Tapping the background layout hides the soft keyboard.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				break;
			default:
				break;
		}
		
	}
	/**
	 * Shows the spinner, then posts JSON with req as the phone, req1 as the name and req2 as the
	 * device JSON to BaseUrl + "User/RegUser". The 1 and handler passed along match case 1 of
	 * handleMessage, which closes the spinner.
	 */
	private void reg(String name, String phone){

		progersssDialog = new ProgersssDialog(LoginActivity.this,"");
		progersssDialog.show();

		try {
			String url = myApp.BaseUrl+"User/RegUser";
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("IEMI",MainUtil.getIMEI(this));
			jsonObject1.put("AndroidID",MainUtil.getAndroidId(this));
			jsonObject1.put("OAID",myApp.OAID);
			String jsonString = jsonObject1.toString();
			Log.e("getID","---"+jsonString+"---");

			Map<String, String> map = new HashMap<>();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("req",phone);
			jsonObject.put("req1",name);
			// req2 holds the device JSON as a string, so it is escaped inside the outer object
			// rather than nested.
			jsonObject.put("req2",jsonString);
			OkhttpUtil.httpPost(url,jsonObject.toString(),1,handler,myApp.mOkHttpClient,call_reg,"");

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a non-empty result whose first entry is not granted shows the toast; otherwise reg
		// runs with whatever text the fields hold now.
		if (requestCode == 2001) {
			if (grantResults.length>0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this,"请允许获取手机状态",Toast.LENGTH_SHORT).show();
			} else {
				reg(textName.getText().toString(),textPhone.getText().toString());
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the screen cancels the stored calls, closes the spinner and drops queued 1, 2
		// and 5 messages, so those pending replies are not processed after the user moves away.
		if (call_reg!=null) call_reg.cancel();
		if (call_token!=null) call_token.cancel();
		if (progersssDialog!=null) progersssDialog.cancel();

		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(5);
	}

	/**
	 * 弹出dialog，显示程序的某些信息，采集、存储、使用权限等
	 */
	private void startDialog()
	{
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		// With cancelable off, only the two buttons can close the dialog.
		dlg.setCancelable(false);
		Window window = dlg.getWindow();
		if (window == null) return;
		window.setContentView(R.layout.dialog_privacy);
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new BitmapDrawable());
		Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		// Width is 5/7 of the display width in integer pixels, so 1080 gives 771; the height wraps
		// the content.
		window.setLayout(d.getWidth() * 5 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
		TextView content = (TextView) window.findViewById(R.id.tv_content);
		TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
		TextView agree = (TextView) window.findViewById(R.id.tv_agree);

		SpannableStringBuilder builder = new SpannableStringBuilder();

		builder.append("欢迎使用星河移动办公系统！我们将通过《隐私政策》," +
				"帮助你了解我们为你提供的服务，及收集、处理个人信息的方式。点击“同意”按钮代表你已同意前述协议以及以下约定：\n" +
				"1.我们会申请相机权限用于填写工作日志时上传现场照片。\n" +
				"2.为了方便公司员工在软件内直接拨号通讯，需要获取自动拨打权限。\n" +
				"3.例如软件更新、待办事项等功能需要获取存储权限来下载存储一些文件。\n" +
				"4.为了实现移动考勤，我们需要获取您的GPS或网络定位权限。\n"+
				"5.在登录时，我们会获取设备信息权限，包括IMEI、ANDROID ID等设备信息上传服务器并与该账号进行绑定。\n" +
				"6.为了显示版本信息，我们会获取设备应用安装列表的权限。\n") ;

		//控制点击的文字范围
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(LoginActivity.this,PrivacyPolicyActivity.class);
				startActivity(intent);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);

				int color= Color.parseColor("#FF0090FF");

				ds.setColor(color);
			}
		};
		// Characters 18 to 23 of the text, the bracketed policy title, become the link; editing
		// the opening sentence shifts this range.
		builder.setSpan(clickableSpan, 18, 24, 0);
		// Without LinkMovementMethod the ClickableSpan would not receive taps.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setText(builder, TextView.BufferType.SPANNABLE);

		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Declining closes both the dialog and the login screen.
				dlg.cancel();
				finish();
			}
		});

		agree.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.cancel();
			}
		});
	}


	/**
	 * True when the "User" preferences hold no non-empty UserInf, the same test LoadingActivity
	 * uses; it also reassigns the shared user_sp field.
	 */
	public boolean isFirstEnterApp()
	{
		user_sp = getSharedPreferences("User",MODE_PRIVATE);
		String userInfo = user_sp.getString("UserInf","");
		if(userInfo != null && !userInfo.equals("")) {
			return false;
		}else{
			return true;
		}
	}


	public void saveFirstEnterApp()
	{
		SharedPreferences preferences = getSharedPreferences("User",MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.commit();
	}


	}
