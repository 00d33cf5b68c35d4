/*
 * Shows one news item from the list passed in the intent, chosen by its position, with the
 * category name in the title bar.
 */
package com.torrabex.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新闻详情：显示列表中被点击的那条新闻
 */
public class NewsDetailsActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdetails);
		Intent intent = getIntent();
		ArrayList<HashMap<String, Object>> newsData = (ArrayList<HashMap<String, Object>>) intent
				.getSerializableExtra("newsDate");
		// A missing position falls back to 0, the first item; the list must come under the key
		// "newsDate" exactly as spelled. Source and time are not cast, so any stored value shows
		// through its string form, joined by two spaces.
		HashMap<String, Object> news = newsData.get(intent.getIntExtra("position", 0));
		((TextView) findViewById(R.id.newsdetails_titlebar_title)).setText(intent
				.getStringExtra("categoryName"));
		((TextView) findViewById(R.id.news_body_title)).setText((String) news
				.get("newslist_item_title"));
		((TextView) findViewById(R.id.news_body_ptime_source)).setText(news
				.get("newslist_item_source") + "  " + news.get("newslist_item_ptime"));
		((TextView) findViewById(R.id.news_body_details)).setText((String) news
				.get("newslist_item_digest"));
	}
}
