/*
 * Keeps a list of activities so that exit can finish each one and then end the process.
 * addActivity first drops entries that are already finishing, so the list does not grow with
 * closed screens.
 */
package com.syvovik.util;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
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
		// 已关闭的不再持有
		Iterator<Activity> it = kList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		kList.add(activity);
	}
	
	public void exit() {
		for(Activity activity : kList) {
			activity.finish();
		}
		System.exit(0);
	}
}
