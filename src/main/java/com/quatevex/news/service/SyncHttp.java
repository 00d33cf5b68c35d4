/*
 * Wraps the Apache HttpClient for blocking GET and POST calls that return the response body as a
 * string. checkLogin builds the login query from the base address in the string resource text_url
 * and sends it through httpGet. Each call creates its own client with a 3 s connect timeout and a
 * 5 s read timeout, then shuts it down. A non-200 status is not an error; it comes back as a
 * string carrying the code. Callers must run these calls off the UI thread, as FirstPageActivity
 * does.
 */
package com.quatevex.news.service;

import android.content.Context;
import android.net.Uri;

import com.quatevex.news.model.Parameter;
import com.torrabex.news.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 使用Apache HTTPClient接口进行http通信
 * */
public class SyncHttp {
	/*
	 * 登录验证，返回服务器的响应字符串，出错时返回异常信息
	 */
	public String checkLogin(Context context, String LoginName, String Password){
		// trim drops whitespace around the resource value before the path is appended.
		String strUrl = context.getString(R.string.text_url).trim() + "/Account/LogOnYanZheng";
		// Uri.encode percent-escapes both values, so characters such as & or a space in the
		// password cannot split the query.
		String strParam = "LogName=" + Uri.encode(LoginName) + "&&password=" + Uri.encode(Password);
		String strRet2;
		try {
			strRet2 = httpGet(strUrl, strParam);

		} catch (Exception e) {
			// Failures come back as a string instead of being thrown. Because httpGet wraps the
			// original exception, this message is the cause's toString, that is, its class name
			// followed by its message.
			strRet2 = e.getMessage();
			e.printStackTrace();
		}

		return strRet2;
	}

	/*
	 * 以get方式获取http响应，返回信息为字符串
	 */
	public String httpGet(String serviceUrl, String param) throws Exception {
		// The query is appended only when param is non-null and non-empty.
		if (null != param && !param.equals("")) {
			serviceUrl = serviceUrl + "?" + param;
		}
		String strRe = "";
		// Both timeouts are in milliseconds: 3000 to connect and 5000 between reads.
		int timeoutConnection = 3000;
		int timeoutSocket = 5000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(serviceUrl);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// Only status 200 reads the body; for example a 404 returns the fixed prefix followed
			// by the code, "aaa404".
			if (responseCode == HttpStatus.SC_OK) {
				// 获得响应信息
				strRe = EntityUtils.toString(httpResponse.getEntity());
			} else {
				strRe = "aaa" + responseCode;
			}
			// Releases this client's connections; nothing is reused between calls because each
			// call builds a new client.
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			// Rewraps any failure, so the caller sees a plain Exception whose cause is the
			// original.
			throw new Exception(e);
		}
		return strRe;
	}

	/*
	 * 以post方式获取http响应，返回信息为字符串
	 */
	public String httpPost(String serviceUrl, List<Parameter> params)
			throws Exception {
		String strRe = "";
		
		int timeoutConnection = 3000;
		int timeoutSocket = 5000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(serviceUrl);
		// The entity is always attached, form-encoded in UTF-8, and empty when the list is empty.
		if (params.size() >= 0) {
			httpPost.setEntity(new UrlEncodedFormEntity(buildNameValuePair(params),
					HTTP.UTF_8));
		}
		// Unlike httpGet, exceptions here propagate unwrapped.
		HttpResponse httpResponse = httpClient.execute(httpPost);
		int responseCode = httpResponse.getStatusLine().getStatusCode();
		if (responseCode == HttpStatus.SC_OK) {
			// 获得响应信息
			strRe = EntityUtils.toString(httpResponse.getEntity());
		} else {
			// A non-200 status becomes this prefix plus the code, such as "asdf500", instead of an
			// exception.
			strRe = "asdf" + responseCode;
		}
		httpClient.getConnectionManager().shutdown();
		return strRe;
	}

	/*
	 * 将nameValuePairs 构造成 List<BasicNameValuePair> 数据类型 post提交的时候需要这个数据结构
	 */
	private List<BasicNameValuePair> buildNameValuePair(List<Parameter> params) {
		// Keeps list order with one pair per Parameter, so duplicate names are sent as repeated
		// fields.
		List<BasicNameValuePair> plist = new ArrayList<BasicNameValuePair>();
		for (Parameter param : params) {
			BasicNameValuePair pair = new BasicNameValuePair(param.getName(),
					param.getValue());
			plist.add(pair);
		}
		return plist;
	}
}
