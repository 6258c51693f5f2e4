/*
 * Shows the signed-in user's saved jobs as a paged list fetched from the server's getUserJob
 * endpoint, one page per request. The list grows when the user scrolls to the bottom, and is
 * rebuilt from page 1 on pull-to-refresh and on some resumes. The flags candown, isdown and
 * isfresh, the page counter and the ask sequence number are shared by the scroll listener, the
 * refresh and reload handlers, and adddata's reply callbacks. Three footer views signal the list's
 * state: loading, no more pages, or tap to retry. Tapping a row opens DetailsActivity with a page
 * URL chosen by the row's type.
 */
package com.lt.ltrecruit;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.CollectAdapter;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectActivity extends Baseactivity {
	/**
	 * Rows parsed from every page received so far; the adapter reads this same list, so every
	 * change is followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listindata = new ArrayList<HashMap<String, Object>>();
	private boolean candown = true;// 是否能分页
	private boolean isdown = false;// 是否加载中
	private boolean isfresh = false;
	/**
	 * Next page to request; it goes back to 1 on a reset and only advances after a non-empty
	 * reply.
	 */
	private int page = 1;
	/**
	 * Largest first+visible count seen while scrolling down; only rows past it get the entry
	 * animation.
	 */
	int VisibleItem = 0;
	int oldVisibleItem = 0;
	private View footview;
	private View footviewn;
	private View relodingview;
	private ImageView title_back_img;
	private VpSwipeRefreshLayout zw_sref;// 下拉刷新
	private ListView zw_list;// 显示数据的控件
	private TextView foottext;// 底部脚部文本

	private CollectAdapter adapter_collct;
	private boolean first=true;
	/**
	 * Each adddata call takes the next number, so only the callback holding the latest one may
	 * change the list.
	 */
	private int ask = 0;// 最近一次列表请求的序号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		findid();
		setonclick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// first starts true and onPause flips it, so the list reloads on the resume after creation
		// and then on every second resume after that. For example: create (load), pause→false,
		// resume (no load), pause→true, resume (load).
		if (first) {
			page = 1;
			listindata.clear();
			adapter_collct.notifyDataSetChanged();
			candown = true;
			adddata();

		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(!first){
			first=true;
		}else{
			first=false;
		}
	}
	private void setonclick() {
		title_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.back();
			}
		});

		zw_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Footer rows have positions at or past the data size, so the check ignores taps
				// on them.
				if (listindata.size() > position) {
					Bundle bundle = new Bundle();
					// Type "1" opens companyW_pro1.html, "2" opens companyW_pro.html, and any
					// other type opens duanGong.html; each URL carries the token and the row id.
					if(listindata.get(position).get("type").toString().equals("1")){
						bundle.putString("joburl", dataaplication.getInstance().getURLH5()+"companyW_pro1.html?token="+Util.getsp("token")+"&id="+listindata.get(position).get("id").toString());
					}else if(listindata.get(position).get("type").toString().equals("2")){
						bundle.putString("joburl", dataaplication.getInstance().getURLH5()+"companyW_pro.html?token="+Util.getsp("token")+"&id="+listindata.get(position).get("id").toString());
					}else{
						bundle.putString("joburl", dataaplication.getInstance().getURLH5()+"duanGong.html?token="+Util.getsp("token")+"&id="+listindata.get(position).get("id").toString());
					}
					bundle.putString("jobid", listindata.get(position).get("id").toString());
					IntentUtil.startA(CollectActivity.this, DetailsActivity.class, bundle);
				}
			}
		});
		relodingview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the scroll, a tap starts no second load while one runs.
				if (!isdown) {
					isdown = true;
					adddata();
				}
			}
		});
		zw_sref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// isfresh stops adddata from adding the loading footer, because the swipe spinner
				// is already showing.
				isfresh = true;
				page = 1;
				listindata.clear();
				adapter_collct.notifyDataSetChanged();
				candown = true;
				adddata();
			}
		});
		zw_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > oldVisibleItem) {// 向下滚动
					if (firstVisibleItem + visibleItemCount > VisibleItem) {
						zw_list.getChildAt(visibleItemCount - 1)
								.setAnimation(AnimationUtils.loadAnimation(CollectActivity.this, R.anim.list_anim));
					}
					if (VisibleItem < firstVisibleItem + visibleItemCount) {
						VisibleItem = firstVisibleItem + visibleItemCount;
					}
				}
				oldVisibleItem = firstVisibleItem;

				// The bottom is reached when the last visible index equals the total. Footer rows
				// count in the total, so loading is also gated on having data, on candown and on
				// no request being in flight.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (listindata.size() > 0) {
						if (candown) {
							if (!isdown) {
								isdown = true;
								adddata();
							}
						}
					}
				}
			}
		});
	}

	private void findid() {
		footview = View.inflate(this, R.layout.loadingfoot, null);
		footviewn = View.inflate(this, R.layout.footviewn, null);
		relodingview = View.inflate(this, R.layout.reloding, null);
		foottext = (TextView) footviewn.findViewById(R.id.foot_text);
		foottext.setText("去收藏更多职位");
		foottext.setTextSize(13);
		zw_sref = (VpSwipeRefreshLayout) findViewById(R.id.zw_sref);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		zw_list = (ListView) findViewById(R.id.zw_list);
		adapter_collct = new CollectAdapter(CollectActivity.this, listindata);
		zw_list.setAdapter(adapter_collct);
	}

	private void adddata() {
		if (!isfresh) {
			// The footer is added before the request and removed in both callbacks.
			zw_list.addFooterView(footview);
		}

		String url = dataaplication.getInstance().get_URL() + "getUserJob" + "?token=" + Util.getsp("token")+"&page="+page;
		final int myask = ++ask;
		OkhttpHelper.GetStringGet(CollectActivity.this, url, new OkhttpHelper.okhttpGetString() {

			@Override
			public void getSucceedString(String str) {
				zw_sref.setEnabled(true);
				isdown = false;
				zw_list.removeFooterView(relodingview);
				// Footers are removed and isdown is cleared even for stale replies, so a
				// superseded request cannot leave the list stuck loading.
				zw_list.removeFooterView(footview);
				// A reply to a request made before a newer one (refresh, reload on resume) is dropped.
				if (myask != ask) {
					return;
				}
				if (zw_sref.isRefreshing()) {
					zw_sref.setRefreshing(false);
				}
				// An empty array or empty body means there are no more pages. The end footer is
				// removed first so it is never attached twice.
				if (str.equals("[]")||str.equals("")) {
					zw_list.removeFooterView(footviewn);
					candown = false;
					zw_list.addFooterView(footviewn);
				} else if (!str.equals("")) {
					zw_list.removeFooterView(footviewn);
					// The page only advances on data, so a failed request retries the same page
					// from the reload footer.
					page++;
					List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(str);
					if (jsonlist != null) {
						listindata.addAll(jsonlist);
						Util.GeturlCache(CollectActivity.this, listindata);
					}
					adapter_collct.notifyDataSetChanged();
				}
				isfresh = false;
			}

			@Override
			public void getFailure() {
				zw_list.removeFooterView(footview);
				if (myask != ask) {
					return;
				}
				zw_list.removeFooterView(relodingview);
				zw_list.removeFooterView(footviewn);
				zw_sref.setRefreshing(false);
				// Pull-to-refresh stays disabled after a failure until a later success re-enables
				// it.
				zw_sref.setEnabled(false);
				zw_list.addFooterView(relodingview);
				isdown = false;
				isfresh = false;

			}
		});
	}
}
