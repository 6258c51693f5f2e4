/*
 * Application subclass holding state for the whole process: the server base URLs with getters and
 * setters, the last location stored through setBD, and a static list of activities registered with
 * addActivity. onCreate stores the instance that getInstance returns, starts the push, sharing and
 * map libraries, and sets up the web view cache. finishAllActivity finishes each registered
 * activity and empties the list.
 */
package com.lt.ltrecruit;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.mob.MobSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ren.yale.android.cachewebviewlib.CacheWebView;

public class dataaplication extends Application {
	private static dataaplication instance;
	private String URL = "http://www.sample-host.example/app/ltzp/";
	private String URLPIC = "http://www.sample-host.example/";
	private String URLH5 = "http://h5.sample-host.example:8082/";
	private String URLUPLOAD = "http://www.sample-host.example/app/files/upload/";
	/**
	 * Null until setBD is called; screens poll getBdLocation until it returns a value.
	 */
	private BDLocation BD=null;

	private static List<Activity> activityStack = new ArrayList<Activity>();

	public String getURLH5() {
		return URLH5;
	}

	public void setURLH5(String URLH5) {
		this.URLH5 = URLH5;
	}

	public String get_URL() {
		return URL;
	}

	public void set_URL(String Value) {
		this.URL = Value;
	}

	public String get_URLPIC() {
		return URLPIC;
	}

	public void set_URLPIC(String Value) {
		this.URLPIC = Value;
	}

	public String get_URLUPLOAD() {
		return URLUPLOAD;
	}

	public void set_URLUPLOAD(String Value) {
		this.URLUPLOAD = Value;
	}

	public void setBD(BDLocation BD) {
		this.BD = BD;
	}

	public BDLocation getBdLocation() {
		return BD;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the library setup so getInstance works from here on; before this it returns
		// null.
		instance = this;
		JPushInterface.init(this);
		MobSDK.init(this);
		SDKInitializer.initialize(this);
		File file = new File(getCacheDir(), "ltzpcache");
		// The cache lives in "ltzpcache" under the app cache directory, with size limits of 100
		// MiB and 10 MiB.
		CacheWebView.getCacheConfig().init(this, file.getAbsolutePath(), 100 * 1024 *1024, 10 * 1024 * 1024).enableDebug(true);

	}
	public void addActivity(Activity aty) {
		activityStack.add(aty);
	}

	public void removeActivity(Activity aty) {
		activityStack.remove(aty);
	}

	/**
	 * Finishes each non-null registered activity, then clears the list whether or not any were
	 * finished.
	 */
	public void finishAllActivity() {
		int size = activityStack.size();
		for (int i = 0; i < size; i++) {
			if (activityStack.get(i) != null) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	public static dataaplication getInstance() {
		return instance;
	}
}
