/*
 * Offers an update, downloads the new APK with a progress bar, then hands the file to the system
 * installer. The download dialog's worker thread never touches views. It reports only through
 * mHandler messages, and the handler moves the bar and, at the end, dismisses the dialog and calls
 * installApk. showDownloadDialog sets mProgress and mDownloadDialog before starting the thread, so
 * both exist when the first message arrives.
 */
package com.qualelix.page.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.torrabex.news.activity.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：提示对话框，下载新版本的apk并显示进度，下载完成后请求系统安装
 */
public class UpdateManager {
	/* 服务器上新版本apk的路径 */
	private static final String APK_PATH = "/update.apk";
	/* 下载到手机内存里的文件名 */
	private static final String APK_NAME = "update.apk";
	/**
	 * Message codes from the download thread; DOWN_UPDATE carries the percentage in arg1.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	private Context mContext;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that constructs
	 * this object, normally the main thread, which is where the view updates below run.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/*
	 * 弹出更新提示对话框
	 */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("发现新版本，是否下载更新？");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/*
	 * 显示下载进度对话框并开始下载
	 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setView(v);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new Thread() {
			public void run() {
				downloadApk();
			}
		}.start();
	}

	private void downloadApk() {
		try {
			URL url = new URL(mContext.getString(R.string.text_url) + APK_PATH);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			// 安装程序要能读取这个文件
			FileOutputStream fos = mContext.openFileOutput(APK_NAME,
					Context.MODE_WORLD_READABLE);
			int count = 0;
			byte[] buf = new byte[1024];
			int numread;
			while ((numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				// Percentage of the reported Content-Length read so far: 512 of 2048 bytes gives
				// 51200 / 2048 = 25, and the last chunk gives 100.
				mHandler.obtainMessage(DOWN_UPDATE, count * 100 / length, 0)
						.sendToTarget();
			}
			fos.close();
			is.close();
			// Sent only after both streams are closed, so the installer reads a complete file.
			mHandler.sendEmptyMessage(DOWN_OVER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 请求系统安装下载的apk
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// getFileStreamPath resolves the same private file that openFileOutput wrote to.
		i.setDataAndType(Uri.fromFile(mContext.getFileStreamPath(APK_NAME)),
				"application/vnd.android.package-archive");
		// The context may not be an Activity, and starting an activity from a non-activity context
		// requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
