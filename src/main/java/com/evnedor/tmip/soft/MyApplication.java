/*
 * Sets up process-wide state at start-up. It reads the app's version name, initialises Frontia and
 * starts push delivery if the saved switch allows it.
 */
package com.evnedor.tmip.soft;

import android.app.Application;
import android.content.pm.PackageManager;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaPush;

public class MyApplication extends Application {
	/**
	 * "1.0.0" remains if the package lookup fails.
	 */
	public static String localVersion = "1.0.0";
	/**
	 * Holds the result of Frontia.init for other code to check.
	 */
	public static boolean isInit;
	public static FrontiaPush mPush;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 百度社会化服务初始化
		isInit = Frontia.init(getApplicationContext(), "YOUR_FRONTIA_API_KEY");
		// 推送：设置中的开关（TUISONG，默认2=开）
		mPush = Frontia.getPush();
		// Only the stored value 2 starts push, and an unset key counts as 2. mPush is assigned
		// either way.
		if (getSharedPreferences("TUISONG", MODE_PRIVATE).getInt("tuisong", 2) == 2) {
			mPush.start();
		}
	}
}
