/*
 * Searches places by keyword within the city of the app-wide current location and returns the
 * tapped result's coordinates. Every text change runs getaddresss, which retries until a location
 * exists and then starts a city search. resultListener replaces the shared list shown by
 * FuzzyAdapter. Tapping a row hands currentLatitude and currentLongitude to IntentUtil.setResult
 * and finishes.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.FuzzyAdapter;

import java.util.ArrayList;
import java.util.List;

public class FuzzyActivity extends Baseactivity {

	private EditText ed_search;
	private TextView cancel_text;
	private ListView mylist;

	/**
	 * Shared with the adapter and refilled on each search result; item positions index straight
	 * into it.
	 */
	private List<PoiInfo> list = new ArrayList<>();
	private FuzzyAdapter fuzzyAdapter;
	private PoiSearch poiSearch;
	private Handler handler = new Handler();//等待定位的轮询，onDestroy 时移除


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuzzy);

		ed_search = (EditText) findViewById(R.id.ed_search);
		cancel_text = (TextView) findViewById(R.id.cancel_text);
		mylist = (ListView) findViewById(R.id.mylist);

		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(resultListener);
		fuzzyAdapter = new FuzzyAdapter(list, this);
		mylist.setAdapter(fuzzyAdapter);

		cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.back();
			}
		});

		ed_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change of the text, including one that empties the field, starts a new
				// search.
				getaddresss(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Coordinates come from the tapped PoiInfo's location.
				bundle.putDouble("currentLatitude", list.get(position).location.latitude);
				bundle.putDouble("currentLongitude", list.get(position).location.longitude);
				IntentUtil.setResult(FuzzyActivity.this, bundle, 2);
				FuzzyActivity.this.finish();
			}
		});

	}

	private void getaddresss(final String keystr) {
		// The app-wide location may not be ready yet. Retry every 100 ms until it is, because the
		// search needs its city. A new keyword replaces a pending retry.
		handler.removeCallbacksAndMessages(null);
		if (dataaplication.getInstance().getBdLocation() != null) {
			PoiCitySearchOption poiCity = new PoiCitySearchOption();
			poiCity.keyword(keystr).city(dataaplication.getInstance().getBdLocation().getCity());
			// At most 20 places are asked for per search.
			poiCity.pageCapacity(20);
			poiSearch.searchInCity(poiCity);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getaddresss(keystr);
				}
			}, 100);
		}
	}


	OnGetPoiSearchResultListener resultListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			// Cleared before the result is checked, so a null or failed result shows an empty
			// list.
			list.clear();
			if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
				list.addAll(poiResult.getAllPoi());
			}
			fuzzyAdapter.notifyDataSetChanged();

		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release the search object and the pending retry. Its listener holds this activity.
		handler.removeCallbacksAndMessages(null);
		poiSearch.destroy();
	}

}
