/*
 * Shows a full-screen popup for editing the user's nickname, prefilled from the "USERINFO"
 * preferences. The constructor builds the window and wires its listeners, and the caller then
 * displays it with showPopup. On submit, the code checks connectivity. A background thread then
 * builds a GET URL from the stored email, phone and user name plus the typed nickname, and sends
 * it through NetWorkTool. Outcomes come back as message codes to myhanlder, which on success saves
 * the nickname, updates the activity's user_nickname text view and closes the window.
 */
package com.evnedor.tmip.myself;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedor.tmip.R;
import com.evnedor.tmip.util.NetWorkTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OpenChangeNickNameWindow  {

	/**
	 * Built once in the constructor; every other method assumes it already exists.
	 */
	private PopupWindow popwindow;
	private EditText ed_nickname;
	private LinearLayout ll,ll_dialog;
	private Button btn_submit;
	private Button btn_cancel;
	private LayoutInflater inflater;
	private Activity activity;
	private SharedPreferences sp;
	/**
	 * Trimmed text captured on submit and read afterwards by the worker thread that sends the
	 * request.
	 */
	private String nickname;
	//提交的URL
	private String url ="http://api.example/interface_CB/IUser.ashx?type=nedit&email=" ;
	
	public OpenChangeNickNameWindow(Activity activity){
		this.activity = activity;
		createAndinitPopup();
	}
	
	private void createAndinitPopup() {
		sp = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.pop_changenickname, null);
		popwindow = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		popwindow.setFocusable(true);//设置窗口可以获得焦点
		popwindow.setAnimationStyle(R.style.popup_animation);//设置窗口进入和推出的动画效果
		// These two settings let the soft keyboard appear for the text field and resize the popup
		// around it instead of covering it.
		popwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
       
        btn_submit = (Button)view.findViewById(R.id.submit_nickname);
	    btn_cancel = (Button)view.findViewById(R.id.cancel_nickname);
	    ed_nickname = (EditText)view.findViewById(R.id.txt_nickname);
	    ed_nickname.getText();
	    String NickName = sp.getString("NickName", "");
	    if (NickName == null) {
	    	ed_nickname.setText("未设定");
		}else{
		ed_nickname.setText(NickName);
		}
	    // Selecting the prefilled text means the first keystroke replaces the whole old nickname.
	    Selection.selectAll(ed_nickname.getText());
	    view.setFocusable(true);
	    view.setFocusableInTouchMode(true);
		// Any key event on the content view closes the window; returning false leaves the event
		// unconsumed.
		view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				popwindow.dismiss();
				return false;
			}
		});
		//设置PopWindow的View的事件监听对象
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShowPopup()) {
					popwindow.dismiss();
				}
			}
		});
	    //控件区域外的事件
	    ll = (LinearLayout) view.findViewById(R.id.layout_popup);
	    ll_dialog = (LinearLayout)view.findViewById(R.id.photos_dialog);
			ll.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Only touch-down and move are checked; a point outside the dialog box closes
					// the window, and returning false lets the touch continue to child views.
					if( event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
						float x = event.getRawX();
						float y = event.getRawY();
						//判断是否在窗口区域内
						if (!(x >ll_dialog.getLeft() && x< ll_dialog.getRight() && y> ll_dialog.getTop() && y< ll_dialog.getBottom())) {
							//执行dismiss（）方法
							if (popwindow.isShowing() && popwindow != null) {
								popwindow.dismiss();
							}
							
						}
						
					}
					return false;
				}
			});
		btn_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			//从服务器上获取数据并显示，修改到本地
				if (NetWorkTool.checkNetWorkStatus(activity)) {
					nickname = ed_nickname.getText().toString().trim();
					Change();
				}else {
					myhanlder.sendEmptyMessage(666);
					
				}
			}
		});
	}
	private void Change() {

			// Network I/O runs off the UI thread, and its results reach the screen only through
			// the handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					GetChangeDate();	
				}	
			}).start();
	}

	/**
	 * Maps the reply to a code: exactly "true" gives 777, while null, an empty string, any other
	 * text or a thrown exception give 555.
	 */
	public void GetChangeDate() {
		try {
			try {
				URLEncoder.encode(nickname, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String changeUrl = getUrl(nickname);
			String result = NetWorkTool.GetJsonStrByURL(changeUrl);
			   if(result !=null && !result.equals("")){
				if (result!=null && result.equals("true")) {
					myhanlder.sendEmptyMessage(777);
					}else {
					myhanlder.sendEmptyMessage(555);
					}
			   }else{
				   myhanlder.sendEmptyMessage(555);
			   }
			} catch (Exception e) {
				myhanlder.sendEmptyMessage(555);
				e.printStackTrace();
			}
		}
	public String getUrl(String nickname) {
		String changeUrl = null;
		try {
			String username = sp.getString("UserName", "");
			String phone = sp.getString("Tel", "");
			String email = sp.getString("Email", "");
			changeUrl = url+URLEncoder.encode(email,"UTF-8")+"&uname="+URLEncoder.encode(nickname,"UTF-8")+"&phone="+URLEncoder.encode(phone,"UTF-8")+"&user="+URLEncoder.encode(username,"UTF-8");
		Log.i("change_nickname_接口", changeUrl);
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	
	return changeUrl;
}
	@SuppressLint("HandlerLeak")
	private Handler myhanlder = new Handler(){

	@Override
	public void handleMessage(Message msg) {
		
		switch(msg.what){
	    	case 777:
	    		TextView tv = (TextView)activity.findViewById(R.id.user_nickname);
	    		SharedPreferences.Editor editor = sp.edit();
				editor.putString("NickName", ed_nickname.getText().toString());
				// commit writes synchronously, so the text view below reads the new value back
				// from preferences.
				editor.commit();
				tv.setText(sp.getString("NickName", ""));
				popwindow.dismiss();
				Toast.makeText(activity, "修改成功！", Toast.LENGTH_LONG).show();
	    	break;
	    	case 666:
	    		Toast.makeText(activity, "请检查网络！", Toast.LENGTH_LONG).show();
	    	break;
	    	case 555:
	    		// Failure also closes the window, so the user has to reopen it to try again.
	    		popwindow.dismiss();
	    		Toast.makeText(activity, "修改失败！", Toast.LENGTH_LONG).show();
	    	break;
	    	}
		}
	
};
	/**
	 * 关闭popupWindow
	 */
	public void dismissPopup() {//隐藏popup窗口
		if (popwindow != null || popwindow.isShowing()) {
			popwindow.dismiss();
		}
	}
	public boolean isShowPopup(){
		return popwindow.isShowing();
	}
	public void showPopup(View parent){
		popwindow.showAtLocation(parent,Gravity.CENTER_VERTICAL, 0, 0);
	}
}
