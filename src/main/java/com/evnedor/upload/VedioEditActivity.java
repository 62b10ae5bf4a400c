/*
 * Shows the viedo_edit_layout screen; it keeps no state and sets no listeners.
 */
package com.evnedor.upload;

import android.app.Activity;
import android.os.Bundle;

import com.evnedor.tmip.R;

public class VedioEditActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viedo_edit_layout);
	}
}
