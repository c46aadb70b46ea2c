package com.syvovik.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class KApplication extends Application {
	// 单例模式
	private List<Activity> kList = new LinkedList<Activity>();
	private static KApplication instance;
	
	private KApplication(){}
	
	public static KApplication getInstance() {
		if(null == instance) {
			instance = new KApplication();
		}
		return instance;
	}
	
	public void addActivity(Activity activity) {
		kList.removeIf(Activity::isDestroyed); // 已销毁的不再持有
		kList.add(activity);
	}
	
	public void exit() {
		for(Activity activity : kList) {
			activity.finish();
		}
		System.exit(0);
	}
}
