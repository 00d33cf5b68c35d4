/*
 * A lazily created singleton, guarded by a synchronized getter, that keeps activities in
 * registration order so exit() can finish them all at once.
 */
package com.quatevex.news.service;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存打开的Activity，退出时全部关闭
 */
public class ExitApplication {
	private static ExitApplication instance;
	/**
	 * Activities stay referenced until exit(), the only method that removes them; one added twice
	 * is finished twice.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/*
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/*
	 * 关闭容器中所有的Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
