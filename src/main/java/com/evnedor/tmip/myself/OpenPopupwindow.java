/*
 * Presents a full-screen popup offering to take a photo, pick one from the gallery, or cancel. One
 * listener serves all three buttons; it launches the matching system intent with
 * startActivityForResult and closes the window. Results therefore arrive in the hosting activity's
 * onActivityResult under the request codes declared here. startPhotoZoom takes a picture's Uri and
 * opens a crop screen whose 72×72 output returns under PHOTORESOULT. Touches outside the dialog
 * area, or any key event, also close the window.
 */
package com.evnedor.tmip.myself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evnedor.tmip.R;

import java.io.File;

public class OpenPopupwindow {
	private PopupWindow photos_popupwindow;
	private LayoutInflater inflater;
	private Activity activity;
	private LinearLayout ll;
	LinearLayout ll_dialog;
	//照相
	public static final int PHOTOHRAPH = 1;// 拍照
	//显示图片大小
	public static final int HEIGHT = 72;
	public static final int WIDTH = 72;
	public static final int NONE = 0;
	//照片结果(裁剪图片--显示头像)
	public static final int PHOTORESOULT = 3;// 结果
	public static final int PHOTOZOOM = 2;// 缩放,从相没中选择图片
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	public OpenPopupwindow(Activity activity){
		this.activity = activity;
		createAndinitPopup(); 
	}
	private void createAndinitPopup() {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.pop_activity, null);

		photos_popupwindow = new PopupWindow(contentView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);// 1.窗口的布局样式，2.窗口的宽度，3.窗口的高度。
		photos_popupwindow.setFocusable(true);// 设置窗口可以获得焦点
		photos_popupwindow.setAnimationStyle(R.style.popup_animation);// 设置窗口进入和推出的动画效果
		
		Button bt_photograph = (Button) contentView
				.findViewById(R.id.photos_dialog_photograph);
		Button bt_local_Picture = (Button) contentView
				.findViewById(R.id.photos_dialog_local_picture);
		Button bt_cancel = (Button) contentView
				.findViewById(R.id.photos_dialog_cancel);
		ll = (LinearLayout) contentView.findViewById(R.id.layout_popup);
		ll_dialog = (LinearLayout)contentView.findViewById(R.id.photos_dialog);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// Any key event closes the window; returning false leaves the event unconsumed.
		contentView.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				photos_popupwindow.dismiss();
				return false;
			}
		});
		ll.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Down or move events outside the dialog's bounds close the window; returning
				// false lets the touch reach the buttons.
				if( event.getAction() == MotionEvent.ACTION_DOWN  || event.getAction() == MotionEvent.ACTION_MOVE){
					float x = event.getRawX();
					float y = event.getRawY();
					//判断是否在窗口区域内
					if (!(x >ll_dialog.getLeft() && x < ll_dialog.getRight() && y> ll_dialog.getTop() && y< ll_dialog.getBottom())) {
						//执行dismiss（）方法
						if (photos_popupwindow.isShowing() && photos_popupwindow != null) {
							photos_popupwindow.dismiss();
						}
						
					}
					
				}
				return false;
			}
		});
		PopupOnclickListener onclicklister = new PopupOnclickListener();
		bt_photograph.setOnClickListener(onclicklister);
		bt_local_Picture.setOnClickListener(onclicklister);
		bt_cancel.setOnClickListener(onclicklister);
	}
	
	// 裁剪图片方法实现
		public void startPhotoZoom(Uri uri) {
			// Relies on the system crop activity answering this action string; the result comes
			// back under PHOTORESOULT.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
			intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
			// A 72:72 aspect reduces to 1:1, giving a square crop frame that matches the square
			// 72×72 output.
			intent.putExtra("aspectX", 72);// 这两项为裁剪框的比例.
			intent.putExtra("aspectY", 72);// x:y=1:1
			intent.putExtra("outputX", WIDTH);// 图片输出大小
			intent.putExtra("outputY", HEIGHT);
			// Asks for the cropped bitmap inside the result intent's extras rather than in a file.
			intent.putExtra("return-data", true);
			activity.startActivityForResult(intent, PHOTORESOULT);
		}
	private class PopupOnclickListener implements OnClickListener {
		//点击事件监听
		@Override
		public void onClick(View v) {
			
			// Dispatches by view id, so the ids here must match the three buttons registered in
			// createAndinitPopup.
			switch (v.getId()) {
			case R.id.photos_dialog_photograph://拍照
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 访问sd卡，并且写入数据
				i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "temp.jpg")));
				//执行activity返回值
				activity.startActivityForResult(i, PHOTOHRAPH);
				// Closing right after the launch means the popup is gone when the user returns
				// from the camera.
				photos_popupwindow.dismiss();
				break;
				
			case R.id.photos_dialog_local_picture://从相册选择
				//弹出一个新界面，选择相册
				Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
				// Limits the picker to images in the shared external media store.
				pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				activity.startActivityForResult(pickIntent, PHOTOZOOM);
				photos_popupwindow.dismiss();
				break;
			case R.id.photos_dialog_cancel:
				photos_popupwindow.dismiss();
				break;
            default:
            	break;
			}
		} 
		
	}
    /**
     * 显示popuwindow对话框
     */
    public void showPopup(View parent){
    	// The parent view must already be attached to a window; zero offsets keep the popup
    	// centred vertically.
    	photos_popupwindow.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
    }
    /**
	 * 关闭popupWindow
	 */
	public void dismissPopup() {//隐藏popup窗口
		photos_popupwindow.dismiss();
	}
    public boolean isShowPopup(){
    	return photos_popupwindow.isShowing();
    }
}
