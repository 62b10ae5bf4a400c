/*
 * Builds a centred loading dialog from a style and a layout, starts the picture's turning
 * animation each time the dialog starts, and lets the caller set the message text in a chained
 * call.
 */
package com.evnedor.tmip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedor.tmip.R;

/** A small loading dialog: a turning picture above a message. */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Use this factory rather than the constructor: the setContentView call here is what lets
	 * onStart and setMessage find their views.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ImageView image = (ImageView) findViewById(R.id.loadingImageView);
		image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
	}

	public CustomProgressDialog setMessage(String message) {
		TextView text = (TextView) findViewById(R.id.id_tv_loadingmsg);
		text.setText(message);
		return this;
	}
}
