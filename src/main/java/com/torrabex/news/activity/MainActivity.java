/*
 * Shows a server-fed news list for one category, with a horizontal menu of links fetched for the
 * login name and a version check at start. onCreate starts the version check and the menu fetch on
 * worker threads, then binds mNewsData to the list and runs the first LoadNewsAsyncTask. Each task
 * calls getSpeCateNews on a background thread and merges the rows into mNewsData on the UI thread.
 * The refresh button reloads from offset 0, while load more asks for the page after the rows
 * already held. Tapping a row opens NewsDetailsActivity with the whole list and the tapped
 * position.
 */
package com.torrabex.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelix.page.activity.UpdateManager;
import com.quatevex.news.service.ExitApplication;
import com.quatevex.news.service.SyncHttp;
import com.torrabex.news.util.SlideMenuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
   private final int COLUMNWIDTHPX = 220;
   private final int FLINGVELOCITYPX = 950; 
   private int mFlingVelocityDip;
   private int mColumnWidthDip;
   private Button mTitlebarRefresh;
   
	private WebView mWebView;
	private Button mLoadMoreBtn;
	@SuppressWarnings("unused")
	private ProgressBar mLoadnewsProgress;
	
	private SimpleAdapter mNewsListAdapter;
	private LayoutInflater mInflater;
	private ListView mNewsList;
	/**
	 * Category id sent as cid with every news request; onCreate sets it to 1.
	 */
	private int mCid;
	/**
	 * Passed to the details screen as "categoryName".
	 */
	private String mCatName;
	/**
	 * Backing list of the adapter; its size is the offset that load more asks the server to start
	 * from.
	 */
	private ArrayList<HashMap<String, Object>> mNewsData;
	/**
	 * Replaced by a new instance before each load, since an AsyncTask instance can be executed
	 * only once.
	 */
	private LoadNewsAsyncTask loadNewsAsyncTask;
	/**
	 * Result codes returned by getSpeCateNews and turned into toasts in onPostExecute; NEWSCOUNT
	 * is the page size, not a result.
	 */
	private final int SUCCESS = 0;
	private final int NONEWS = 1;
	private final int NEWSCOUNT = 5;
	private final int NOMORENEWS = 2;
	private final int LOADERROR = 3;

	private HorizontalScrollView horizontalScrollView = null;

	private Handler mHandler = new Handler();

	private String[] menus = new String[] { SlideMenuUtil.ITEM_MOBILE,
			SlideMenuUtil.ITEM_WEB, SlideMenuUtil.ITEM_CLOUD,
			SlideMenuUtil.ITEM_DATABASE, SlideMenuUtil.ITEM_EMBED,
			SlideMenuUtil.ITEM_SERVER, SlideMenuUtil.ITEM_DOTNET,
			SlideMenuUtil.ITEM_JAVA, SlideMenuUtil.ITEM_SAFE,
			SlideMenuUtil.ITEM_DOMAIN, SlideMenuUtil.ITEM_RESEARCH,
			SlideMenuUtil.ITEM_MANAGE };

	// 刷新与加载更多按钮事件
	private View.OnClickListener loadMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh task per click, because calling execute a second time on the same AsyncTask
			// throws IllegalStateException.
			loadNewsAsyncTask = new LoadNewsAsyncTask();
			switch (v.getId()) {
			case R.id.titlebar_refresh:
				// Offset 0 with firstTimes true, so the loaded page replaces every row in the
				// list.
				loadNewsAsyncTask.execute(mCid, 0, true);
				break;
			case R.id.loadmore_btn:
				// Offset is the row count already held; with 10 rows loaded the request asks from
				// startnid=10 and the new rows are appended.
				loadNewsAsyncTask.execute(mCid, mNewsData.size(), false);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title shows only when it is requested before the first setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		/**
		 * 检测新版本
		 */
		setContentView(R.layout.main);
		
		final String oldsn;
		// Local version string, sent to the server and compared with the version in its reply.
		oldsn = this.getString(R.string.text_banbenhao);
		// The request runs on a worker thread; the check runs on the UI thread once the reply is in.
		new Thread() {
			public void run() {
				// GetBanBen blocks on a network request, which is why it runs here and not on the
				// UI thread.
				final String newsn = GetBanBen();
				runOnUiThread(new Runnable() {
					public void run() {
						String Version = "";

						JSONObject jsonObject = null;
						// A reply of "0" skips the check entirely.
						if (!newsn.equals("0")) {
							try {
								jsonObject = new JSONObject(newsn);
								// Each getString throws JSONException when its key is absent,
								// which skips the remaining reads; if that happens before
								// "Version" is read, Version stays empty.
								jsonObject.getString("title");
								Version = jsonObject.getString("Version");
								jsonObject.getString("isAuto");
								jsonObject.getString("Context");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Any difference from the local string, not only a higher number,
							// hands over to UpdateManager.
							if (!oldsn.equals(Version)) {
								UpdateManager manager = new UpdateManager(MainActivity.this);
								// 检查软件更新
								manager.checkUpdateInfo();
							}
						}
					}
				});
			}
		}.start();

		/**
		 * 检测新版本结束
		 */

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		setContentView(R.layout.menu);
		mTitlebarRefresh = (Button) findViewById(R.id.titlebar_refresh);
		// Shares loadMoreListener with the load-more button; the listener tells them apart by view
		// id.
		mTitlebarRefresh.setOnClickListener(loadMoreListener);

		mLoadnewsProgress = (ProgressBar)findViewById(R.id.loadnews_progress);

		// 设置横向菜单
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizonMenu);
		
		// 传递登录名
		String value = getIntent().getStringExtra("LogName");

		// State "0" builds the menu without the placeholder item that a retry shows.
		setSlideMenu(value, "0");

		// 添加Activity到容器中
		ExitApplication.getInstance().addActivity(this);

		mInflater = this.getLayoutInflater();
		// 储存新闻信息
		mNewsData = new ArrayList<HashMap<String, Object>>();
		mNewsList = (ListView) findViewById(R.id.newslist);

		// Starting category, used by the first load and by refresh and load more until changed.
		mCid = 1;
		mCatName = "关于我们";
		List<HashMap<String, String>> newsData = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < 10; i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("newslist_item_title",
					"星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团立了星原数码集团成立了星原数码集团成立了");
			hashMap.put("newslist_item_digest",
					"星原数码集团成立了立了星原数码集团成立了星原数码集团成立了立了星原数码集团成立了星原数码集团成立了立了星原数码集团成立了星原数码集团成立了立了星原数码集团成立了星原数码集团成立了");
			hashMap.put("newslist_item_source", "来自星原");
			hashMap.put("newslist_item_ptime", "2013-03-07");
			newsData.add(hashMap);
		}

		// Only the title key is bound to a view; the other keys in each row travel with mNewsData
		// to the details screen.
		mNewsListAdapter = new SimpleAdapter(this, mNewsData,
				R.layout.newslist_item, new String[] { "newslist_item_title" },
				new int[] { R.id.newslist_item_title });

		// 加载更多
		View loadMoreLayout = mInflater.inflate(R.layout.loadmore, null);
		// The footer is added before setAdapter, as older ListView versions accept footers only
		// before an adapter is set.
		mNewsList.addFooterView(loadMoreLayout);

		mNewsList.setAdapter(mNewsListAdapter);
		mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainActivity.this,
						NewsDetailsActivity.class);
				intent.putExtra("categoryName", mCatName);
				// Sends the whole row list and the tapped position, so the details screen can pick
				// the row itself.
				intent.putExtra("newsDate", mNewsData);
				intent.putExtra("position", position);
				startActivity(intent);
			}

		});
		mLoadMoreBtn = (Button) findViewById(R.id.loadmore_btn);

		// 按钮事件
		mLoadMoreBtn.setOnClickListener(loadMoreListener);

		// 设置每次刷新后的默认值！
		loadNewsAsyncTask = new LoadNewsAsyncTask();
		// 默认新闻数据, loaded off the UI thread
		loadNewsAsyncTask.execute(mCid, 0, true);

	}
	
	/**
	 * GET to the base URL from resources plus the version path, with bid set to the local version;
	 * returns the body, or "error" when the request throws.
	 */
	private String GetBanBen() {
		SyncHttp syncHttp = new SyncHttp();
		String url = this.getString(R.string.text_url) + "/Home/AndroidBanBenHao";

		String strBanbenhao = this.getString(R.string.text_banbenhao);
		String params = "bid=" + strBanbenhao;
		String retStr;
		try {
			retStr = syncHttp.httpGet(url, params);
		} catch (Exception e) {
			retStr = "error";
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * Fetches the link list for Logname on a worker thread and rebuilds menuLinerLayout from it in
	 * the handler. With intstate "1" a placeholder item shows until the reply arrives.
	 */
	private void setSlideMenu(final String Logname, final String intstate) {

		final LinearLayout menuLinerLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizonMenu);

		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);

		final String strLogname = Logname;
		final LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;
		if (intstate.equals("1")) {
			TextView tvMenu2 = new TextView(MainActivity.this);
			tvMenu2.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
			tvMenu2.setPadding(10, 5, 10, 10);
			tvMenu2.setText(">>>获取中......");
			tvMenu2.setTextColor(Color.WHITE);
			tvMenu2.setGravity(Gravity.CENTER_HORIZONTAL);
			menuLinerLayout.addView(tvMenu2, menuLinerLayoutParames);
		}

		// Bound to the looper of the calling thread, so setSlideMenu must be called from the UI
		// thread, as onCreate and the retry click do, for the handler to touch views.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					String retStr3 = msg.obj.toString();
					JSONObject jsonObject;
					JSONArray jsonArray;
					String strUrlName;
					try {

						// Clears the placeholder or any earlier items before the reply is turned
						// into new ones.
						menuLinerLayout.removeAllViewsInLayout();

						// This matches the "error" sentinel that getLinks returns on a request
						// failure. Malformed JSON instead falls to the catch block, which shows
						// the same retry item.
						if (retStr3.equals("error")) {
							TextView tvMenu = new TextView(MainActivity.this);
							tvMenu.setLayoutParams(new ViewGroup.LayoutParams(
									30, 30));
							tvMenu.setPadding(10, 5, 10, 10);
							tvMenu.setText("重新获取");
							tvMenu.setTextColor(Color.WHITE);
							tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
							menuLinerLayout.addView(tvMenu,
									menuLinerLayoutParames);
							final String Logname = strLogname;
							tvMenu.setOnClickListener(new View.OnClickListener() {
								public void onClick(View vi) {
									setSlideMenu(Logname, "1");
								}
							});
						} else {

							// Expects an array of objects, each with "urlname" and "urlstr"; a
							// missing key throws and jumps to the catch below, keeping the items
							// already added.
							jsonArray = new JSONArray(retStr3);

							for (int i = 0; i < jsonArray.length(); i++) {
								jsonObject = (JSONObject) jsonArray.opt(i);
								strUrlName = jsonObject.getString("urlname");
								jsonObject.getString("urlstr");

								TextView tvMenu = new TextView(MainActivity.this);
								tvMenu.setLayoutParams(new ViewGroup.LayoutParams(
										30, 30));
								tvMenu.setPadding(10, 5, 10, 0);
								tvMenu.setText(strUrlName);
								// The first item starts red, marking it as the selected one.
								if (i == 0) {
									tvMenu.setTextColor(Color.RED);
								} else {
									tvMenu.setTextColor(Color.WHITE);
								}
								try {
									// Matches the item to the scroll view's height but at least 30
									// px; before layout getHeight returns 0, so 30 is used then.
									int heightint = horizontalScrollView
											.getHeight();
									if (heightint < 30) {
										heightint = 30;
									}
									tvMenu.setHeight(heightint);

								} catch (Exception e) {
									tvMenu.setHeight(30);
								}
								tvMenu.setTextSize(14);
								tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
								menuLinerLayout.addView(tvMenu,
										menuLinerLayoutParames);

								tvMenu.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										System.out.println(v);

										// Resets every item to white and then marks the clicked
										// one red; the cast holds because this handler adds only
										// TextViews to the layout.
										for (int i = 0; i < menuLinerLayout
												.getChildCount(); i++) {
											View vi = menuLinerLayout
													.getChildAt(i);
											((TextView) vi)
													.setTextColor(Color.WHITE);
										}
										((TextView) v).setTextColor(Color.RED);
									}
								});
							}
						}
					} catch (JSONException e) {

						// Any JSON error ends with a retry item that calls setSlideMenu again in
						// the placeholder state.
						try {
							TextView tvMenu = new TextView(MainActivity.this);
							tvMenu.setLayoutParams(new ViewGroup.LayoutParams(
									30, 30));
							tvMenu.setPadding(10, 0, 10, 0);
							tvMenu.setText("重新获取");
							tvMenu.setTextColor(Color.WHITE);
							tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
							menuLinerLayout.addView(tvMenu,
									menuLinerLayoutParames);
							final String Logname = strLogname;
							tvMenu.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									setSlideMenu(Logname, "1");
								}
							});
						} catch (Exception e1) {
						}
						e.printStackTrace();
					}
				}
			};
		};

		// Exceptions here are only printed, and no message is sent, so the menu keeps its current
		// items.
		new Thread() {

			@Override
			public void run() {
				try {
					String ajaxFenLei = getLinks(strLogname, "aaa");

					Message msg = new Message();
					msg.what = 0;
					msg.obj = ajaxFenLei;
					handler.sendMessage(msg);

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * GET with the login name and password URL-encoded by Uri.encode; returns the body, or "error"
	 * when the request throws, which the menu handler checks for.
	 */
	private String getLinks(String username, String Password) {
		SyncHttp syncHttp = new SyncHttp();
		String url = this.getString(R.string.text_url)
				+ "/Account/LianJieByLogname";
		String params = "LogName=" + Uri.encode(username) + "&&password=" + Uri.encode(Password);
		String retStr;
		try {
			retStr = syncHttp.httpGet(url, params);
		} catch (Exception e) {
			retStr = "error";
			e.printStackTrace();
		}
		return retStr;
	}

	/**
	 * Fills mNewsData with a blocking call to getSpeCateNews on the calling thread, then binds a
	 * new adapter, footer and click listener to the list.
	 */
	private void setListMoRen() {
		List<HashMap<String, String>> newsData = new ArrayList<HashMap<String, String>>();

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("newslist_item_title", "点击刷新！");
			hashMap.put("newslist_item_digest",
					"星原数码集团成立了立了星原数码集团成立了星原数码集团成立了立了星原数码集团成立了星原数码集团成立了立了星原数码集团成立了星原数码集团成立了立了星原数码集团成立了星原数码集团成立了");
			hashMap.put("newslist_item_source", "来自星原");
			hashMap.put("newslist_item_ptime", "2013-03-07");
			newsData.add(hashMap);
		

		// 默认新闻数据

		getSpeCateNews(mCid, mNewsData, 0, true);

		mNewsListAdapter = new SimpleAdapter(this, mNewsData,
				R.layout.newslist_item, new String[] { "newslist_item_title" },
				new int[] { R.id.newslist_item_title });

		// 加载更多
		View loadMoreLayout = mInflater.inflate(R.layout.loadmore, null);
		mNewsList.addFooterView(loadMoreLayout);

		mNewsList.setAdapter(mNewsListAdapter);
		mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainActivity.this,
						NewsDetailsActivity.class);
				intent.putExtra("categoryName", mCatName);
				intent.putExtra("newsDate", mNewsData);
				intent.putExtra("position", position);
				startActivity(intent);
			}

		});

	}

	/**
	 * Requests one page for cid starting at startnid, appends parsed rows to newsData and returns
	 * a result code. firstTimes clears newsData first and decides between NONEWS and NOMORENEWS
	 * when the total is 0.
	 */
	private int getSpeCateNews(int cid,
			List<HashMap<String, Object>> newsData, int startnid,
			Boolean firstTimes) {
		if (firstTimes) {
			newsData.clear();
		}

		String url = getString(R.string.text_url) + "/web/getSpecifyCategoryNews";
		// startnid is the offset to start from, and NEWSCOUNT is the page size. For example, with 10
		// rows loaded, load-more asks for rows 10 to 14.
		String params = "startnid=" + startnid + "&count=" + NEWSCOUNT + "&cid=" + cid;
		SyncHttp syncHttp = new SyncHttp();
		String retStr;
		JSONObject jsonObject;
		JSONObject dataObject;
		int retCode;
		int totalNum;
		JSONArray newsList;
		try {
			retStr = syncHttp.httpGet(url, params);
			jsonObject = new JSONObject(retStr);
			retCode = jsonObject.getInt("ret");
			// A "ret" of 0 means the request succeeded; any other value returns LOADERROR without
			// adding rows.
			if (retCode == 0) {
				dataObject = jsonObject.getJSONObject("data");
				totalNum = dataObject.getInt("totalnum");
				// For example, totalnum 0 on a refresh returns NONEWS and on load more returns
				// NOMORENEWS.
				if (totalNum > 0) {
					newsList = dataObject.getJSONArray("newslist");
					for (int i = 0; i < newsList.length(); i++) {
						JSONObject newsObject = (JSONObject) newsList.opt(i);
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						// nid is stored as an Integer and the rest as strings, under the keys the
						// adapter and details screen read.
						hashMap.put("nid", newsObject.getInt("nid"));
						hashMap.put("newslist_item_title",
								newsObject.getString("title"));
						hashMap.put("newslist_item_digest",
								newsObject.getString("digest"));
						hashMap.put("newslist_item_source",
								newsObject.getString("source"));
						hashMap.put("newslist_item_ptime",
								newsObject.getString("ptime"));
						hashMap.put("newslist_item_comments",
								newsObject.getString("commentcount"));
						newsData.add(hashMap);
					}
					return SUCCESS;
				} else if (firstTimes) {
					return NONEWS;
				} else {
					return NOMORENEWS;
				}
			} else {
				return LOADERROR;
			}
		} catch (Exception e) {
			// Any exception, from the request or from parsing, appends ten fixed placeholder rows
			// after any rows already parsed and returns LOADERROR.
			for (int i = 0; i < 10; i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put(
						"newslist_item_title",
						"星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立");
				hashMap.put(
						"newslist_item_digest",
						"星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了星原数码集团成立了");
				hashMap.put("newslist_item_source", "来自星原");
				hashMap.put("newslist_item_ptime", "2013-03-07");
				newsData.add(hashMap);
			}
			e.printStackTrace();
			return LOADERROR;
		}
		
		
		
	}

	/**
	 * Loads one page in the background into its own list and merges it into mNewsData in
	 * onPostExecute; params are cid, startnid and firstTimes in that order.
	 */
	@SuppressLint("NewApi")
	private class LoadNewsAsyncTask extends
			AsyncTask<Object, Integer, Integer> {
		// The rows are read into a list of the task's own and handed to the list's data on the UI
		// thread, as an adapter's data may change only there.
		private final ArrayList<HashMap<String, Object>> loaded = new ArrayList<HashMap<String, Object>>();
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes fields written in the
		 * background visible when onPostExecute runs.
		 */
		private boolean firstTimes;

		@Override
		protected void onPreExecute() {
			// Shows the loading text while the request runs; onPostExecute restores the normal
			// label.
			mLoadMoreBtn.setText(R.string.loadmore_txt);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Object... params : cid, startnid, firstTimes
			firstTimes = (Boolean) params[2];
			// loaded is empty for a new task, so the clear inside getSpeCateNews empties only this
			// list; replacing the shown rows happens in onPostExecute.
			return getSpeCateNews((Integer) params[0], loaded,
					(Integer) params[1], firstTimes);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Refresh replaces every row; load more keeps them and appends the new page.
			if (firstTimes) {
				mNewsData.clear();
			}
			mNewsData.addAll(loaded);
			// Tells the list to redraw after mNewsData has changed on the UI thread.
			mNewsListAdapter.notifyDataSetChanged();
			// SUCCESS shows no toast; each other code shows its own message.
			switch (result) {
			case NONEWS:
				Toast.makeText(MainActivity.this, R.string.no_news, Toast.LENGTH_SHORT).show();
				break;
			case NOMORENEWS:
				Toast.makeText(MainActivity.this, R.string.no_more_news, Toast.LENGTH_SHORT).show();
				break;
			case LOADERROR:
				Toast.makeText(MainActivity.this, R.string.load_news_failure, Toast.LENGTH_SHORT).show();
				break;
			}
			mLoadMoreBtn.setText(R.string.loadmore_btn);
		}
	}

}
