/*
 * Stand-in for the FFmpeg camera recorder (a device; not the real library): a plain screen that
 * "records" a small .mp4 file (just a file-type header) and returns its path under the result
 * extra "path" that the callers read.
 */
package com.qd.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FFmpegRecorderActivity extends Activity {

	private static final byte[] VIDEO = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
			'i', 's', 'o', 'm', 'm', 'p', '4', '1' };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = new File(Environment.getExternalStorageDirectory(), "vshixj/video");
		dir.mkdirs();
		File file = new File(dir, "rec_" + System.currentTimeMillis() + ".mp4");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(VIDEO);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
