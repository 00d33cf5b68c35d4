/*
 * Hosts the main screen, which has a horizontal strip of menu entries fetched from the server and
 * a WebView that shows the page of the selected entry. onCreate starts a background version check
 * (GetBanBen) and a background menu fetch (setSlideMenu). Each fetch posts its HTTP reply as a
 * Message to a Handler created on the UI thread, so all view and dialog work happens there. The
 * login name arrives as the LogName intent extra, is stored in the userinfo preferences, and is
 * passed to both the menu request and the ServiceManager. The options menu offers logout, exit
 * through ExitApplication and notification settings, and the back key walks the WebView history
 * before leaving the screen.
 */
package com.torrabex.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelix.page.activity.UpdateManager;
import com.quatevex.news.service.ExitApplication;
import com.quatevex.news.service.FileService;
import com.quatevex.news.service.SyncHttp;
import com.torrabex.news.util.SlideMenuUtil;

import java.io.File;

import org.androidpn.client.NotificationSettingsActivity;
import org.androidpn.client.ServiceManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 自定义webview Demo 
 *  
 */  
public class ScrollViewMenuActivity extends Activity {
	private ProgressBar mLoadnewsProgress;//按钮加载动画
	private WebView mWebView;
	private HorizontalScrollView horizontalScrollView = null;
	private SharedPreferences sharedPrefs;
	/*引进升级更新类*/
	public UpdateManager mUpdateManager;
	/*引进文件IO读取数据类*/
	public FileService fileService;

    /**
     * Created on the UI thread when the activity is constructed, so Runnables posted by the page's
     * script bridge run on the main thread rather than on the WebView's JavaScript thread.
     */
    private Handler mHandler = new Handler();
	private String[] menus = { 
			SlideMenuUtil.ITEM_MOBILE, 
			SlideMenuUtil.ITEM_WEB, 
			SlideMenuUtil.ITEM_CLOUD,
			SlideMenuUtil.ITEM_DATABASE, 
			SlideMenuUtil.ITEM_EMBED, 
			SlideMenuUtil.ITEM_SERVER,
			SlideMenuUtil.ITEM_DOTNET, 
			SlideMenuUtil.ITEM_JAVA, 
			SlideMenuUtil.ITEM_SAFE, 
			SlideMenuUtil.ITEM_DOMAIN, 
			SlideMenuUtil.ITEM_RESEARCH,
			SlideMenuUtil.ITEM_MANAGE };
	
	
   @SuppressLint("NewApi") 
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Shared by the exit confirmation and the no-subscription notice; each path sets its own
	// title, message and buttons before showing, so settings left over from the other path are
	// overwritten.
	builder = new AlertDialog.Builder(this); 
	mUpdateManager = new UpdateManager(this);
	fileService = new FileService(this);
	// Returns as soon as its worker thread starts; the version comparison finishes later in its
	// Handler.
	GetBanBen();
	// Must run before setContentView, because the framework rejects window features requested
	// after content is set.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.menu);
	
	
	/*加载按钮资源*/
	mLoadnewsProgress = (ProgressBar) findViewById(R.id.loadnews_progress);
	/*加载*/
	horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizonMenu);
	// Not checked for null; whatever arrives flows unchanged into the menu request, the
	// preferences and the ServiceManager.
	String Logname =getIntent().getStringExtra("LogName");
	/*加载列表*/
	this.setSlideMenu(Logname,"0");
	
	/*向堆栈里添加此activity*/
	ExitApplication.getInstance().addActivity(this);
	SharedPreferences SharedPreference = getSharedPreferences("userinfo",Context.MODE_PRIVATE); 
	/*保存登录的用户名*/
	SharedPreferences.Editor editor = SharedPreference.edit();
	// clear() drops every key in userinfo, so after commit only phone remains; commit writes
	// synchronously.
	editor.clear();
	editor.putString("phone",Logname);
	editor.commit();
	
	/*启动推送服务*/
	ServiceManager serviceManager = new ServiceManager(this);
	serviceManager.setNotificationIcon(R.drawable.ic_launcher);
	// Hands the login name to the ServiceManager before startService is called.
	serviceManager.getLoginName(Logname);
	serviceManager.startService();

}
   

	// 点击物理菜单触发事件 

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 // The back key is consumed only when a page has history; mWebView stays null until the first
	 // menu reply with at least one entry arrives, so before that back leaves the activity.
	 if(keyCode == KeyEvent.KEYCODE_MENU){ 
	  super.openOptionsMenu();
	 }else if(keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
	  mWebView.goBack();
	 }else{
	  return super.onKeyDown(keyCode, event);
	 } 
	 // Reached for the menu and history cases only, marking the event as handled.
	 return true; 
	}

	// 创建物理菜单选项 

	public boolean onCreateOptionsMenu(Menu menu) {
	 // add 组   A1 A2 A3 显示顺序
	   menu.add(0, 2, 5, "注销用户").setIcon(android.R.drawable.ic_menu_delete);
	   // The third argument is the sort order, so 退出 (order 2) is listed before 注销用户 (5) and 提醒设置
	   // (6); item ids 2, 3 and 4 are what onOptionsItemSelected switches on.
	   menu.add(0, 3, 2, "退出").setIcon(android.R.drawable.ic_menu_edit);
	   menu.add(0, 4, 6, "提醒设置").setIcon(android.R.drawable.ic_menu_help);
	 
	 return true; 
	}



	// 物理菜单项 选择的监听 

	public boolean onOptionsItemSelected(MenuItem item) {
	 switch (item.getItemId()) {
	 case 2:
		 // Logout stores empty values under csdn through FileService, then opens LoginActivity and
		 // finishes this screen.
		 fileService.saveBySharedPreferences("","","csdn");
		 Intent i2 =new Intent();
		 i2.setClass(ScrollViewMenuActivity.this,  
	            LoginActivity.class);
		 startActivity(i2);
		 finish();
		 break;
	 case 3:
		 builder.setTitle("退出"); 
		 // 设置参数 
		 builder.setMessage("确定要退出吗！");
		 // The builder keeps only the last button set for each side, so these listener-less
		 // buttons are replaced by the ones below.
		 builder.setPositiveButton("确定", null);
		 //取消按钮    
		 builder.setNegativeButton("取消", null);
		 //确定按钮     
		 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
			 //设置对话框确定按钮的点击监听器
			 public void onClick(DialogInterface dialog, int which) {
				 
				 // This activity is among those ExitApplication holds, since onCreate registered
				 // it.
				 ExitApplication.getInstance().exit();
			 } 
		 });
		 //设置对话框取消按钮的点击监听器
		 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			 public void onClick(DialogInterface dialog, int which) {
			 } 
		 });
		 builder.create().show();
		 break;
	 case 4:
		 Intent i =new Intent();
		 i.setClass(ScrollViewMenuActivity.this,  
	         NotificationSettingsActivity.class);
	      startActivity(i);
	   
	  break;
	 case 5:
	  Toast.makeText(ScrollViewMenuActivity.this, "添加菜单被点击了", Toast.LENGTH_LONG).show();
	  break;
	 case 6:
	  Toast.makeText(ScrollViewMenuActivity.this, "详细菜单被点击了", Toast.LENGTH_LONG).show();
	  break;
	 case 7:
	  Toast.makeText(ScrollViewMenuActivity.this, "发送菜单被点击了", Toast.LENGTH_LONG).show();
	  break;
	 } 

	 // false lets the framework continue its normal handling of the item.
	 return false; 
	}
	/*清除缓存*/
	  private int clearCacheFolder(File dir, long numDays) {  
	        // Works depth-first, clearing a subdirectory's contents before testing the
	        // subdirectory itself; File.delete fails on a non-empty directory, and only successful
	        // deletes are counted. numDays is compared with lastModified(), an epoch time in
	        // milliseconds, so it acts as an absolute cutoff: a file stamped 1000 is deleted when
	        // 2000 is passed.
	        int deletedFiles = 0;  
	        if (dir!= null && dir.isDirectory()) {  
	            try {  
	                // listFiles() returns null on an I/O error; the resulting exception lands in
	                // the catch, and the count reached so far is returned.
	                for (File child:dir.listFiles()) {  
	                    if (child.isDirectory()) {  
	                    	
	                        deletedFiles += clearCacheFolder(child, numDays);  
	                        
	                    }  
	                    
	                    if (child.lastModified() < numDays) {  
	                        if (child.delete()) {  
	                            deletedFiles++;  
	                            
	                        }  
	                    }  
	                }  
	            } catch(Exception e) {  
	                e.printStackTrace();              
	            }  
	        }  
	 
	        return deletedFiles;  
	    }  
	  
	// 菜单关闭后调用
	@Override

	public void onOptionsMenuClosed(Menu menu) {
	  

	}
	 
	// 菜单打开前调用 
	@Override

	public boolean onPrepareOptionsMenu(Menu menu) {
		  
	 return true; 
	} 
	
	  public AlertDialog.Builder builder; 
	/*得到数据*/
	private String getLinks(String loginName,String password){
		// Makes a blocking network call, so it must run off the UI thread; the only caller is the
		// worker in setSlideMenu. Any failure yields the sentinel "error", which the menu Handler
		// checks for.
		String retStr = "";
		SyncHttp syncHttp = new SyncHttp();
		try{
			String urlStr = getString(R.string.text_url) + "/Account/LianJieByLogname";
			// Both values are percent-encoded with Uri.encode, and the pair is joined with "&&".
			String parames = "LogName="+Uri.encode(loginName)+"&&password="+Uri.encode(password);
	        retStr = syncHttp.httpGet(urlStr, parames);
	        
	    }catch(Exception e){
	    	retStr = "error";
	        e.printStackTrace();
        } 

		return retStr;
	}	
	
	/**
	 * GetBanBen returns this field without assigning it.
	 */
	public String BanBenresult;
	   /*得到数据*/
	private String GetBanBen(){
    	 // Bound to the Looper of the calling thread, which is the UI thread when called from
    	 // onCreate, so checkUpdateInfo runs there. A reply of "0" means the versions match and
    	 // nothing happens.
    	 final Handler handler = new Handler(){
 			public void handleMessage(Message msg){
 				switch(msg.what){
 				case 0:
 					String retStr = msg.obj.toString();//调用AJAX获取信息
 					String bantext= ScrollViewMenuActivity.this.getString(R.string.text_banbenhao);

 					/*如果新版本和旧版本一致*/
 					if(retStr.equals("0"))
 					{
 						
 					} else{
 						try {
 				  			// title, isAuto and Context are read only to require that they exist;
 				  			// a missing key throws, sets bantext to "error" and skips the update
 				  			// check.
 				  			JSONObject  jsonobject=new JSONObject(retStr);
 				  			jsonobject.getString("title");//获取标题
 				  			bantext = jsonobject.getString("Version");//获取版本号
 				  			jsonobject.getString("isAuto");
 				  			jsonobject.getString("Context");
 				  			
 			  			} catch (JSONException e) {
			  				bantext="error";
			  				e.printStackTrace();
			  				
			  			}
 						// A failed request also arrives here, because the worker sends "error",
 						// which fails JSON parsing and is ignored. For example, a local
 						// text_banbenhao of 1.0 and a server Version of 1.1 differ, so
 						// checkUpdateInfo is called.
 						if(!bantext.equals("error"))
 						{
 							    String bantextpan= ScrollViewMenuActivity.this.getString(R.string.text_banbenhao);
 							    if(!bantextpan.equals(bantext))
 							    {
 							    	mUpdateManager.checkUpdateInfo();
 							    }
 			 				}
 	  			}
 				break;
 			default:
 				break;
 		   }
 	   }
 	 };

 	   new Thread(){
 		public void run(){
 			try {
 				SyncHttp syncHttp = new SyncHttp();
 		      
 		        String strUrl = getString(R.string.text_url)+"/Home/AndroidBanBenHao";
 		        String strBanbenhao = ScrollViewMenuActivity.this.getString(R.string.text_banbenhao);
 		        // The local version string is sent as bid without encoding.
 		        String strParames = "bid="+strBanbenhao;  		        
 		        	String retString="";
 		            try{
	 		        	
 	 		    		retString = syncHttp.httpGet(strUrl, strParames); 
 	 		    		}catch(Exception e){  
 	 		    		 retString="error";
 	 		    		e.printStackTrace();
 		    		 } 
 		        
 				Message msg = new Message();
 				msg.what = 0;
 				msg.obj = retString;
 				handler.sendMessage(msg);
 					
 			} catch (Exception e) {

 				e.printStackTrace();
 			}
 		}
 	  }.start();
 	 return BanBenresult; 
     }
   	
		/*得到列表值*/
	private void setSlideMenu(String Logname,String intstate) {
		// Copied into a final local so the inner Handler, listeners and thread can capture it.
		final String strLogname=Logname;
		final LinearLayout menuLinerLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizonMenu);
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		 LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		 menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;
		 /*如果状态为1*/
		 if(intstate.equals("1"))
		 {
			 // State "1" is the retry path and shows a placeholder until the reply arrives; the
			 // first call from onCreate passes "0" and shows nothing.
			 final TextView tvMenu2 = new TextView(this);
				ViewGroup.LayoutParams tvMenu2Paramens = new ViewGroup.LayoutParams(30,
						30);
				tvMenu2.setLayoutParams(tvMenu2Paramens);
				tvMenu2.setPadding(10, 5, 10, 10);
				tvMenu2.setText(">>>获取中......");
				tvMenu2.setTextColor(Color.WHITE);
				tvMenu2.setGravity(Gravity.CENTER_HORIZONTAL);
				menuLinerLayout.addView(tvMenu2,menuLinerLayoutParames);
				
		 }
		
		final Handler handler = new Handler(){
	
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch(msg.what){
					case 0:
							String retStr3 = msg.obj.toString();//调用AJAX获取信息
							try {
								// Clears the placeholder and any earlier entries so a retry does
								// not duplicate the strip.
								menuLinerLayout.removeAllViewsInLayout();
								// On a failed request, a single retry label is shown; tapping it
								// calls setSlideMenu again with state "1", starting a new fetch.
								if(retStr3.equals("error"))
								{
									
									final TextView tvMenu = new TextView(
											ScrollViewMenuActivity.this);
									ViewGroup.LayoutParams tvMenuParamens = new ViewGroup.LayoutParams(30,
											30);
									tvMenu.setLayoutParams(tvMenuParamens);
									tvMenu.setPadding(10, 5, 10, 10);
									tvMenu.setText("重新获取");
									tvMenu.setTextColor(Color.WHITE);
									
									tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
									menuLinerLayout.addView(tvMenu,menuLinerLayoutParames);
									

									final String Logname=strLogname;
									tvMenu.setOnClickListener(new OnClickListener() {// 监听	
										public void onClick(View v) {
											setSlideMenu(Logname,"1");
										}
									});
								}
								else
								{
								  // Otherwise the reply must be a JSON array of objects carrying
								  // urlname and urlstr. A non-array reply or a missing key jumps
								  // to the catch below, and entries added before the failure stay
								  // visible.
								  JSONArray jsonArray=new JSONArray(retStr3);
								
									for(int i=0;i<jsonArray.length();i++)
									{
										JSONObject jsonobject1=(JSONObject) jsonArray.opt(i);
										final String strUrlName= jsonobject1.getString("urlname");//菜单名称
										final String strUrl = jsonobject1.getString("urlstr");//菜单路径
										if(i==0)
										{
											
									         // Only the first entry sets up the WebView and loads
									         // its page, which is why the first label starts red.
									         mWebView = (WebView) findViewById(R.id.webview1);

									         //设置是否支持javascript脚本
									         WebSettings webSettings = mWebView.getSettings();
									         webSettings.setJavaScriptEnabled(true);
									         //添加javascript接口：4.2起脚本只能调用注解的方法，更早的版本不添加
									         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
									         // Added only on API 17 and later, where only
									         // @JavascriptInterface methods are reachable from
									         // script; pages call it through the name demo, and
									         // the posted Runnable does nothing.
									         mWebView.addJavascriptInterface(new Object()  
									         {  
									                 @JavascriptInterface
									                 public void clickOnAndroid()  
									                 {  
									                         mHandler.post(new Runnable()  
									                         {  
									                                 public void run()  
									                                 {  
									                                 }
									                         });  
									                 }  
									         }, "demo");  
									         }
									         //webView加载页面

									         mWebView.setWebViewClient(new webViewClient());
									         //加载网页
									         
									         mWebView.loadUrl(ScrollViewMenuActivity.this.getString(R.string.text_url)+strUrl);
											
										}
										
										//创建View
										final TextView tvMenu = new TextView(
												ScrollViewMenuActivity.this);
										ViewGroup.LayoutParams tvMenuParamens = new ViewGroup.LayoutParams(30,
												30);
										tvMenu.setLayoutParams(tvMenuParamens);
										tvMenu.setPadding(10, 5, 10, 0);
										tvMenu.setText(strUrlName);
										/*如果是第一个就是红色*/
										if(i==0)
										{
											// The red label marks the page currently loaded; every
											// other label starts white.
											tvMenu.setTextColor(Color.RED);
										}else
										{
											tvMenu.setTextColor(Color.WHITE);
										}
										tvMenu.setTextSize(14);
										tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
										menuLinerLayout.addView(tvMenu,menuLinerLayoutParames);
										
										tvMenu.setOnClickListener(new OnClickListener() {// 监听	
											public void onClick(View v) {
												System.out.println(v);
												// Resets every child to white before marking the
												// clicked label red; the cast holds because this
												// method only ever adds TextViews to the layout.
												for(int i = 0; i < menuLinerLayout.getChildCount(); i++) {
													View v1 = menuLinerLayout.getChildAt(i);
													TextView tvMenutext = (TextView)v1;
													/*给每个TextView颜色设置成白色*/
													tvMenutext.setTextColor(Color.WHITE);
												}
												((TextView)v).setTextColor(Color.RED);
												
												
												// Each page URL is text_url followed by the entry's
												// urlstr, so an urlstr of /News/1 is appended
												// directly to the base string.
												mWebView.setWebViewClient(new webViewClient());
									            //加载网页
												
												mWebView.loadUrl(ScrollViewMenuActivity.this.getString(R.string.text_url)+strUrl);
												
											}
										});
										
									}
									
								}
	                          
							} catch (JSONException e) {
								 
								// Builds the same retry label as the "error" branch; any exception
								// raised while building it is silently ignored.
								try{
								final TextView tvMenu = new TextView(
										ScrollViewMenuActivity.this);
								ViewGroup.LayoutParams tvMenuParamens = new ViewGroup.LayoutParams(30,
										30);
								tvMenu.setLayoutParams(tvMenuParamens);
								tvMenu.setPadding(10, 0, 10, 0);
								tvMenu.setText("重新获取");
								tvMenu.setTextColor(Color.WHITE);
								tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
								menuLinerLayout.addView(tvMenu,menuLinerLayoutParames);
								

								final String Logname=strLogname;
								tvMenu.setOnClickListener(new OnClickListener() {// 监听	
									public void onClick(View v) {
										setSlideMenu(Logname,"1");
									}
								});
									  }
								catch (Exception e1) {
								}
								e.printStackTrace();
								
							}
						
					    break;
					// Sent when the reply is two characters long, which the Handler treats as an
					// account with no subscriptions; OK then logs out exactly as the logout menu
					// item does.
					case 1:
						builder.setTitle("提示");
						builder.setMessage("该账号还没有订阅产业，请与您的客服人员联系，谢谢！");
						builder.setPositiveButton("确定", null);
					 
						 //确定按钮     
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							//设置对话框确定按钮的点击监听器
							public void onClick(DialogInterface dialog, int which) {
								fileService.saveBySharedPreferences("","","csdn");
								 Intent i =new Intent();
								 i.setClass(ScrollViewMenuActivity.this,  
							            LoginActivity.class);
								startActivity(i);
								finish();
							} 
						});
						builder.create().show();
						break;
				}
				
			
			}
			
		};
		
		new Thread() {
			public void run() {
				try {
					/*加载数据*/
					String retStr2 = getLinks(strLogname,"aaa");//调用AJAX获取信息	
					
					 Message msg = new Message();
				    msg.what = 0;
				    msg.obj = retStr2;
					
				    // Both operands of the non-short-circuit | are evaluated; any reply of exactly
				    // two characters, such as [], switches to what 1, while "error" (five
				    // characters) stays at what 0.
				    if(retStr2=="[]"|retStr2.length()==2)
				    	msg.what = 1;
				    handler.sendMessage(msg);
					
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}.start();
		
		
	}

	 /**
	  * Loading every clicked link into the same view and returning true keeps navigation inside
	  * this WebView instead of handing it to a browser.
	  */
	 class webViewClient extends WebViewClient   
     {   
             public boolean shouldOverrideUrlLoading(WebView view, String url)   
             {   
                     //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器   
                     view.loadUrl(url);   
                     return true;   
             }   
     }   

}
