/*
 * Builds the home screen of a job app: a banner carousel, a three-item marquee and a nearby-jobs
 * list in the list headers, followed by a paged main job list that loads more rows as the user
 * scrolls. onActivityCreated binds the adapters and requests the banner and marquee. onResume, the
 * retry footer and pull-to-refresh reset paging, fill smap with lat, lng and area, then call
 * adddata. Coordinates come from a saved address or from the app-wide location, which caninitlist
 * and setcity poll for until getlocation stores it. adddata's page, candown, isdown and isfresh
 * flags decide when more rows load. The first non-empty page also triggers the nearby-jobs
 * request.
 */
package com.lt.ltrecruit.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.lt.ltrecruit.DetailsActivity;
import com.lt.ltrecruit.IntentionActivity;
import com.lt.ltrecruit.ParttimeActivity;
import com.lt.ltrecruit.R;
import com.lt.ltrecruit.ResumeActivity;
import com.lt.ltrecruit.SearchActivity;
import com.lt.ltrecruit.SharewebActivity;
import com.lt.ltrecruit.SiteActivity;
import com.lt.ltrecruit.Utils.Baidulocation;
import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.ViewAdapter.Adapter_home;
import com.lt.ltrecruit.ViewAdapter.bannerAdapter;
import com.lt.ltrecruit.Zlist2Activity;
import com.lt.ltrecruit.ZlistActivity;
import com.lt.ltrecruit.dataaplication;
import com.lt.ltrecruit.model.Addressinfo;
import com.lt.ltrecruit.view.AccordionTransformer;
import com.lt.ltrecruit.view.MyListview;
import com.lt.ltrecruit.view.VpSwipeRefreshLayout;
import com.qrcode.ZXing.zxing.android.CaptureActivity;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private ListView home_listview;
	private LinearLayout home_ll_ws, home_ll_toup, homehead_ll_set;
	private LinearLayout home_ll_title, home_ll_search;
	private View viewhomehead, viewhomehead1, footview, footviewn, relodingview;
	private ImageView home_img_site, home_img_scann, home_img_close;
	private TextView home_text_search, home_text_site, foottext;
	private VpSwipeRefreshLayout swipe_container;
	private RollPagerView homehead_banner;
	private RelativeLayout homehead_rl_today, homehead_rl_fair,
			homehead_rl_recruitment, homehead_rl_alljob, homehead_rl_r,
			rl_gotosite, homehead_re_q, homehead_rl_z, homehead_rl_w,
			homehead_rl_hz;
	private MarqueeView homehead_marqueeView;
	private MyListview homehead_inlist;
	/**
	 * Rows of the main list. Each row is a map of JSON fields, and adapter_home reads this same
	 * list, so a change shows only after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows of the nearby-jobs list in the first header. getinlistdata only appends to it.
	 */
	private ArrayList<HashMap<String, Object>> listindata = new ArrayList<HashMap<String, Object>>();
	/**
	 * Marquee items. The marquee click handler looks up the tapped index here, so the list must
	 * match the titles on screen.
	 */
	private ArrayList<HashMap<String, Object>> speakdata = new ArrayList<HashMap<String, Object>>();
	private Adapter_home adapter_home, adapter_homeinlist;
	/**
	 * candown turns false once the server returns an empty page, which ends scroll loading until a
	 * reset. isdown is true while a scroll-triggered page request is in flight, so repeated
	 * onScroll calls add no duplicate request.
	 */
	private boolean candown = true, isdown = false;
	/**
	 * Next page number to request. It is reset to 1 on every reload and advanced only by a
	 * non-empty response for the page still expected.
	 */
	private int page = 1;
	/**
	 * Set only by pull-to-refresh, so adddata skips the loading footer while the refresh spinner
	 * shows. Both request callbacks clear it.
	 */
	private boolean isfresh = false;
	/**
	 * Query values lat, lng and area for adddata and getinlistdata. A key that was never put is
	 * concatenated as the text null.
	 */
	private Map<String, Object> smap = new HashMap<String, Object>();
	private ArrayList<HashMap<String, Object>> bannerdata = new ArrayList<HashMap<String, Object>>();
	/**
	 * VisibleItem is the highest first+count index reached so far, and oldVisibleItem is the
	 * previous first visible position. Together they animate only rows revealed by scrolling down.
	 */
	int VisibleItem = 0, oldVisibleItem = 0;
	/**
	 * Flipped in onPause. onResume reloads only while it is true.
	 */
	private boolean first = true;
	/**
	 * Request code for the location permission request. The camera request uses 11003.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSION = 123;
	private bannerAdapter banneradapter;
	private Baidulocation baidulocation;
	/**
	 * Hold the 100 ms location polls of caninitlist and setcity, one pending poll each.
	 */
	private Handler listhandler = new Handler(), cityhandler = new Handler();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for inflating headers, building adapters, starting activities and checking
		// permissions.
		this.context = context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both headers are added here, before onActivityCreated sets the adapter. That is why the
		// item click handler must subtract getHeaderViewsCount from each position.
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		home_img_site = (ImageView) view.findViewById(R.id.home_img_site);
		home_img_scann = (ImageView) view.findViewById(R.id.home_img_scann);
		home_img_close = (ImageView) view.findViewById(R.id.home_img_close);
		home_text_search = (TextView) view.findViewById(R.id.home_text_search);
		home_text_site = (TextView) view.findViewById(R.id.home_text_site);
		rl_gotosite = (RelativeLayout) view.findViewById(R.id.rl_gotosite);
		home_ll_title = (LinearLayout) view.findViewById(R.id.home_ll_title);
		home_ll_search = (LinearLayout) view.findViewById(R.id.home_ll_search);
		home_ll_toup = (LinearLayout) view.findViewById(R.id.home_ll_toup);
		home_ll_ws = (LinearLayout) view.findViewById(R.id.home_ll_ws);
		swipe_container = (VpSwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		home_listview = (ListView) view.findViewById(R.id.home_listview);
		swipe_container.setViewGroup(home_listview);
		viewhomehead = View.inflate(context, R.layout.home_head, null);
		home_listview.addHeaderView(viewhomehead);
		viewhomehead1 = View.inflate(context, R.layout.home_head1, null);
		home_listview.addHeaderView(viewhomehead1);
		// Three footers: loading, end of list and retry. adddata swaps among them based on the
		// outcome of each request.
		footview = View.inflate(context, R.layout.loadingfoot, null);
		footviewn = View.inflate(context, R.layout.footviewn, null);
		relodingview = View.inflate(context, R.layout.reloding, null);
		foottext = (TextView) footviewn.findViewById(R.id.foot_text);
		foottext.setText("----啊哦，一不小心到底了----");
		// Consumes taps on the end-of-list footer so that they do nothing.
		footviewn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Retry tap repeats the onResume reset. With the mylocation flag and a saved homeaddress,
		// the saved coordinates are used and loading starts at once. Otherwise caninitlist waits
		// for the app location before loading.
		relodingview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				listdata.clear();
				adapter_home.notifyDataSetChanged();
				candown = true;
				if (Util.getspb("mylocation")) {
					if (!Util.getsp("homeaddress").equals("")) {
						Addressinfo myaddress = JSON.parseObject(
								Util.getsp("homeaddress"), Addressinfo.class);
						smap.put("lat", myaddress.getLat());
						smap.put("lng", myaddress.getLon());
						if (!Util.getsp("zwcity").equals("")) {
							// The 市 and 地区 text is removed only for display. smap keeps the full
							// stored city name for the requests.
							home_text_site.setText(Util.getsp("zwcity")
									.replace("市", "").replace("地区", ""));
							smap.put("area", Util.getsp("zwcity"));
						} else {
							setcity();
						}
						adddata();
					} else {
						if (!Util.getsp("zwcity").equals("")) {
							home_text_site.setText(Util.getsp("zwcity")
									.replace("市", "").replace("地区", ""));
							smap.put("area", Util.getsp("zwcity"));
						} else {
							setcity();
						}
						caninitlist();
					}
				} else {
					if (!Util.getsp("zwcity").equals("")) {
						home_text_site.setText(Util.getsp("zwcity").replace("市",
								"").replace("地区", ""));
						smap.put("area", Util.getsp("zwcity"));
					} else {
						setcity();
					}
					caninitlist();
				}
			}
		});
		foottext.setTextSize(12);
		findheadid();
		setlistener();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 with the same location and area rules as the retry footer, but only
		// on resumes where first is still true.
		if (first) {
			page = 1;
			listdata.clear();
			adapter_home.notifyDataSetChanged();
			candown = true;
			if (Util.getspb("mylocation")) {
				if (!Util.getsp("homeaddress").equals("")) {
					Addressinfo myaddress = JSON.parseObject(
							Util.getsp("homeaddress"), Addressinfo.class);
					smap.put("lat", myaddress.getLat());
					smap.put("lng", myaddress.getLon());
					if (!Util.getsp("zwcity").equals("")) {
						home_text_site.setText(Util.getsp("zwcity")
								.replace("市", "").replace("地区", ""));
						smap.put("area", Util.getsp("zwcity"));
					} else {
						setcity();
					}
					adddata();
				} else {
					if (!Util.getsp("zwcity").equals("")) {
						home_text_site.setText(Util.getsp("zwcity").replace("市",
								"").replace("地区", ""));
						smap.put("area", Util.getsp("zwcity"));
					} else {
						setcity();
					}
					caninitlist();
				}
			} else {
				if (!Util.getsp("zwcity").equals("")) {
					home_text_site.setText(Util.getsp("zwcity").replace("市", "")
							.replace("地区", ""));
					smap.put("area", Util.getsp("zwcity"));
				} else {
					setcity();
				}
				caninitlist();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Flips first on each pause. Trace: resume 1 loads, pause sets false, resume 2 skips,
		// pause sets true, resume 3 loads. So the list reloads on every second resume.
		if (!first) {
			first = true;
		} else {
			first = false;
		}
	}

	/**
	* 定位服务开启后再初始化信息
	*/
	public void caninitlist() {
		// Polls every 100 ms until the app holds a location. Only then are coordinates set and the
		// first page requested. A new call drops the pending poll, so one chain runs at a time;
		// onDestroy drops it too.
		listhandler.removeCallbacksAndMessages(null);
		if (dataaplication.getInstance().getBdLocation() != null) {
			smap.put("lat", dataaplication.getInstance().getBdLocation()
					.getLatitude());
			smap.put("lng", dataaplication.getInstance().getBdLocation()
					.getLongitude());
			adddata();
		} else {
			listhandler.postDelayed(new Runnable() {
				public void run() {
					caninitlist();
				}
			}, 100);
		}
	}

	/**
	* 定位服务开启后再显示所在城市
	*/
	public void setcity() {
		// Polls every 100 ms until a location with a non-null city exists, one chain at a time as in
		// caninitlist.
		cityhandler.removeCallbacksAndMessages(null);
		if (dataaplication.getInstance().getBdLocation() != null
				&& dataaplication.getInstance().getBdLocation().getCity() != null) {
			home_text_site.setText(dataaplication.getInstance()
					.getBdLocation().getCity().replace("市", "").replace("地区", ""));
			smap.put("area",dataaplication.getInstance().getBdLocation().getCity());
		} else {
			cityhandler.postDelayed(new Runnable() {
				public void run() {
					setcity();
				}
			}, 100);
		}
	}
	/**
	* 请求滚动招聘信息
	*/
	private void langspeak() {
		// Asks for page 1 with 3 rows, so the marquee shows at most three titles.
		final String url1 = dataaplication.getInstance().get_URL()
				+ "getJobskill?token=" + Util.getsp("token")
				+ "&page=1&rows=3";
		OkhttpHelper.GetStringGet(getActivity(), url1,
				new OkhttpHelper.okhttpGetString() {
					@Override
					public void getSucceedString(String str) {
						// An empty body or list leaves the marquee and speakdata unchanged; new
						// items replace both, so a tap always finds its item.
						if (!str.equals("")) {
							List<HashMap<String, Object>> li = JsonUtil
									.json2List(str);
							if (li != null && li.size() > 0) {
								speakdata.clear();
								speakdata.addAll(li);
								Util.GeturlCache4(context, speakdata);
							}
							if (speakdata.size() > 0) {
								// 设置数据
								List<String> info = new ArrayList<>();
								for (int i = 0; i < speakdata.size(); i++) {
									info.add(speakdata.get(i).get("title").toString());
								}
								homehead_marqueeView.startWithList(info);
								// Each marquee child is set to ellipsize at the end
								// (valueOf("END") is TruncateAt.END), so long titles are cut with
								// an ellipsis.
								for (int i = 0; i < homehead_marqueeView
										.getChildCount(); i++) {
									TextView labelsItemView1 = (TextView) homehead_marqueeView
											.getChildAt(i);
									labelsItemView1
											.setEllipsize(TextUtils.TruncateAt
													.valueOf("END"));
								}
							}
						}
					}
					@Override
					public void getFailure() {
					}
				});
	}

	/**
	* 请求轮播图地址
	*/
	private void initdata() {
		// Empties the carousel before the request. The success callback then appends to this
		// cleared list, and a failure leaves the carousel empty. This empty state is what makes
		// onRefresh ask again.
		bannerdata.clear();
		banneradapter.notifyDataSetChanged();
		final String url = dataaplication.getInstance().get_URL()
				+ "getCarousel";
		OkhttpHelper.GetStringGet(getActivity(), url,
				new OkhttpHelper.okhttpGetString() {
					@Override
					public void getSucceedString(String str) {
						if (!str.equals("")) {
							List<HashMap<String, Object>> li = JsonUtil
									.json2List(str);
							if (li != null) {
								bannerdata.addAll(li);
							}
							banneradapter.notifyDataSetChanged();
						}
					}
					@Override
					public void getFailure() {
					}
				});
	}

	/**
	* 请求周边工作
	*/
	private void getinlistdata() {
		// Requests nearby jobs for the current smap values. adddata calls this only after a
		// non-empty page 1 while listindata is still empty, so by then lat, lng and area have been
		// resolved.
		String url = dataaplication.getInstance().get_URL() + "getJobList5"
				+ "?area=" + smap.get("area") + "&lat=" + smap.get("lat")
				+ "&lng=" + smap.get("lng");
		OkhttpHelper.GetStringGet(getActivity(), url,
				new OkhttpHelper.okhttpGetString() {
					@Override
					public void getSucceedString(String str) {
						if (!str.equals("")) {
							List<HashMap<String, Object>> li = JsonUtil
									.json2List(str);
							if (li != null) {
								listindata.addAll(li);
							}

							adapter_homeinlist.notifyDataSetChanged();
						}
					}
					@Override
					public void getFailure() {
					}
				});
	}

	/**
	* 设置监听
	*/
	private void setlistener() {

		home_img_scann.setOnClickListener(this);
		rl_gotosite.setOnClickListener(this);
		// Returning true consumes touches that the bar's own children do not take, so they stop at
		// the bar instead of passing to views behind it.
		home_ll_title.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		homehead_banner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Bundle b = new Bundle();
				// The banner item's url field is passed under the key title, with type banner. The
				// position indexes bannerdata directly.
				b.putString("title", bannerdata.get(position).get("url")
						.toString());
				b.putString("type", "banner");
				IntentUtil.startA(context, Zlist2Activity.class, b);
			}
		});
		// Unlike onResume, refresh does not wait for location or re-resolve the area. It uses the
		// saved address, else the current app location, else whatever lat and lng smap already
		// holds. It also refreshes the marquee, and refetches banners only if none loaded.
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isfresh = true;
				page = 1;
				listdata.clear();
				adapter_home.notifyDataSetChanged();
				candown = true;
				if (Util.getspb("mylocation")) {
					if (!Util.getsp("homeaddress").equals("")) {
						Addressinfo myaddress = JSON.parseObject(
								Util.getsp("homeaddress"), Addressinfo.class);
						smap.put("lat", myaddress.getLat());
						smap.put("lng", myaddress.getLon());
						adddata();
					} else {
						if (dataaplication.getInstance().getBdLocation() != null) {
							smap.put("lat", dataaplication.getInstance()
									.getBdLocation().getLatitude());
							smap.put("lng", dataaplication.getInstance()
									.getBdLocation().getLongitude());
							adddata();
						} else {
							// No location yet, so the request goes out with the previous smap
							// coordinates, if any.
							adddata();
						}
					}
				} else {
					if (dataaplication.getInstance().getBdLocation() != null) {
						smap.put("lat", dataaplication.getInstance()
								.getBdLocation().getLatitude());
						smap.put("lng", dataaplication.getInstance()
								.getBdLocation().getLongitude());
						adddata();
					} else {
						adddata();
					}
				}
				langspeak();
				if (bannerdata.size() < 1) {
					initdata();
				}
			}
		});
		homehead_rl_today.setOnClickListener(this);
		homehead_rl_fair.setOnClickListener(this);
		homehead_rl_recruitment.setOnClickListener(this);
		homehead_rl_alljob.setOnClickListener(this);
		homehead_rl_r.setOnClickListener(this);
		homehead_re_q.setOnClickListener(this);
		homehead_rl_z.setOnClickListener(this);
		homehead_rl_w.setOnClickListener(this);
		homehead_rl_hz.setOnClickListener(this);
		home_ll_search.setOnClickListener(this);
		homehead_marqueeView
				.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
					@Override
					public void onItemClick(int position, TextView textView) {
						Bundle b = new Bundle();
						// Builds the share page for the tapped marquee item. The page URL carries
						// the token and the item id as skillid.
						b.putString("id", speakdata.get(position).get("id")
								.toString());
						b.putString("picurl", speakdata.get(position)
								.get("photo").toString());
						b.putString("url", dataaplication.getInstance()
								.getURLH5()
								+ "airect.html?token="
								+ Util.getsp("token")
								+ "&skillid="
								+ speakdata.get(position).get("id")
										.toString());
						b.putString("title", speakdata.get(position)
								.get("title").toString());
						b.putString("type", "jobkills");
						IntentUtil.startA(context, SharewebActivity.class, b);
					}
				});
		home_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Maps an item position to the height and top it had when it was last the first
			// visible child. getScrollY sums these entries to estimate the scroll offset.
			private SparseArray recordSp = new SparseArray(0);
			private int mCurrentfirstVisibleItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Uses the light title style while enough of the banner is on screen under the
				// title bar, and the red-on-white style once it has scrolled away.
				if (isshow(homehead_banner, home_ll_title)) {
					home_ll_title
							.setBackgroundResource(R.drawable.placeholder);
					home_img_site.setImageResource(R.drawable.home_havebanner);
					home_text_site.setTextColor(Color.parseColor("#ffffff"));
					home_img_scann
							.setImageResource(R.drawable.home_scan_havebanner);
					home_ll_search
							.setBackgroundResource(R.drawable.home_searchbg);
				} else {
					home_ll_title.setBackgroundResource(R.drawable.oneborderh_b);
					home_img_site.setImageResource(R.drawable.home_nobanner);
					home_text_site.setTextColor(Color.parseColor("#F04D52"));
					home_img_scann
							.setImageResource(R.drawable.home_scan_nobanner);
					home_ll_search
							.setBackgroundResource(R.drawable.home_searchbg1);
				}

				// Loads the next page when the last item, headers and footers included, is on
				// screen. Example: 2 headers and 20 rows give total 22, and first 15 with 7
				// visible gives 22, so it loads. isdown is set first so that the scroll events
				// that follow before the response arrives do not repeat the request.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& listdata.size() > 0 && candown && !isdown) {
						isdown = true;
						adddata();
					}

				mCurrentfirstVisibleItem = firstVisibleItem;

				View firstView = view.getChildAt(0);
				if (null != firstView) {
					ItemRecod itemRecord = (ItemRecod) recordSp
							.get(firstVisibleItem);
					if (null == itemRecord) {
						itemRecord = new ItemRecod();
					}
					itemRecord.height = firstView.getHeight();
					itemRecord.top = firstView.getTop();
					recordSp.append(firstVisibleItem, itemRecord);

					// Shows the back-to-top button once the estimated offset passes twice the
					// display height. On a 1920-pixel display the threshold is 3840.
					int h = getScrollY();
					if (h > getActivity().getWindowManager()
							.getDefaultDisplay().getHeight() * 2) {
						home_ll_toup.setVisibility(View.VISIBLE);
					} else {
						home_ll_toup.setVisibility(View.GONE);
					}

				}

				// Animates the bottom child only when scrolling down past the furthest index
				// reached before. Example: VisibleItem 10, first goes from 5 to 6 with 5 visible,
				// 11 > 10, so the row is animated and VisibleItem becomes 11. Rows shown again
				// after scrolling back up are not animated.
				if (firstVisibleItem > oldVisibleItem) {
					if ((firstVisibleItem + visibleItemCount) > VisibleItem) {
						View animview = home_listview.getChildAt(visibleItemCount - 1);
						Animation animation = AnimationUtils.loadAnimation(
								context, R.anim.list_anim);
						animview.setAnimation(animation);
					}
					if (VisibleItem < (firstVisibleItem + visibleItemCount)) {
						VisibleItem = firstVisibleItem + visibleItemCount;
					}
				}
				oldVisibleItem = firstVisibleItem;

			}

			// Adds up the recorded heights of all items above the first visible one, minus that
			// item's top, which is zero or negative. Example: heights 300 and 200 with item 2 at
			// top -50 give 500 + 50 = 550. Items never recorded count as 0, so after a jump such
			// as setSelection the estimate comes out low.
			private int getScrollY() {
				int height = 0;
				for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
					ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
					if (null != itemRecod) {
						height += itemRecod.height;
					}
				}
				ItemRecod itemRecod = (ItemRecod) recordSp
						.get(mCurrentfirstVisibleItem);
				if (null == itemRecod) {
					itemRecod = new ItemRecod();
				}
				return height - itemRecod.top;
			}

			class ItemRecod {
				int height = 0;
				int top = 0;
			}
		});
		home_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the list position to a listdata index by removing the two headers. The
				// bounds check ignores taps on headers and footers.
				if ((position - home_listview.getHeaderViewsCount()) > -1
						&& (position - home_listview.getHeaderViewsCount()) < listdata
								.size()) {
					Bundle b = new Bundle();
					// The row's type picks the detail page: type 1 uses companyW_pro1, type 2 uses
					// companyW_pro, and any other type uses duanGong. Each page gets the token and
					// row id, and the id is also passed as jobid.
					if (listdata
							.get((position - home_listview.getHeaderViewsCount()))
							.get("type").toString().equals("1")) {
						b.putString(
								"joburl",
								dataaplication.getInstance().getURLH5()
										+ "companyW_pro1.html?token="
										+ Util.getsp("token")
										+ "&id="
										+ listdata
												.get((position - home_listview
														.getHeaderViewsCount()))
												.get("id").toString());
					} else if (listdata
							.get((position - home_listview.getHeaderViewsCount()))
							.get("type").toString().equals("2")) {
						b.putString(
								"joburl",
								dataaplication.getInstance().getURLH5()
										+ "companyW_pro.html?token="
										+ Util.getsp("token")
										+ "&id="
										+ listdata
												.get((position - home_listview
														.getHeaderViewsCount()))
												.get("id").toString());

					} else {
						b.putString(
								"joburl",
								dataaplication.getInstance().getURLH5()
										+ "duanGong.html?token="
										+ Util.getsp("token")
										+ "&id="
										+ listdata
												.get((position - home_listview
														.getHeaderViewsCount()))
												.get("id").toString());
					}

					b.putString(
							"jobid",
							listdata.get((position - home_listview
									.getHeaderViewsCount())).get("id")
									.toString());
					IntentUtil.startA(context, DetailsActivity.class, b);
				}
			}
		});
		homehead_ll_set.setOnClickListener(this);
		home_ll_toup.setOnClickListener(this);
		home_ll_ws.setOnClickListener(this);
		home_img_close.setOnClickListener(this);
	}

	/**
	* 请求列表数据
	*/
	private void adddata() {
		if (!isfresh) {
			home_listview.addFooterView(footview);
		}
		// Captures the page this request asks for. The callback drops the response if page has
		// changed since. Example: page 3 is in flight and a refresh sets page to 1, so the late
		// page-3 rows are not appended to the new list.
		final int p = page;
		String url = dataaplication.getInstance().get_URL()
				+ "getHomeList" + "?token=" + Util.getsp("token")
				+ "&lat=" + smap.get("lat") + "&lng=" + smap.get("lng")
				+ "&area=" + smap.get("area") + "&page=" + page;
		OkhttpHelper.GetStringGet(getActivity(), url,
				new OkhttpHelper.okhttpGetString() {
					@Override
					public void getSucceedString(String str) {
						// Any success re-enables pull-to-refresh, which a failure disables. It
						// also clears the in-flight flag and removes every footer before deciding
						// which footer to show.
						swipe_container.setEnabled(true);
						isdown = false;
						home_listview.removeFooterView(relodingview);
						home_listview.removeFooterView(footview);
						home_listview.removeFooterView(footviewn);
						if (swipe_container.isRefreshing()) {
							swipe_container.setRefreshing(false);
						}
						if (p != page) {
							// 重新加载前请求的页，不再追加到新列表
						} else if (!str.equals("[]") && !str.equals("")) {
							// 首页第一次有了地区和位置，再请求周边工作
							if (page == 1 && listindata.isEmpty()) {
								getinlistdata();
							}
							page++;
							List<HashMap<String, Object>> li = JsonUtil
									.json2List(str);
							if (li != null) {
								listdata.addAll(li);
								Util.GeturlCache(context, listdata);
								adapter_home.notifyDataSetChanged();
							}
						} else {
							// A body of "[]" or an empty body means there are no more pages.
							// Scroll loading stops and the end-of-list footer appears until the
							// next reset.
							candown = false;
							home_listview.addFooterView(footviewn);
						}
						isfresh = false;
					}
					@Override
					public void getFailure() {
						// Replaces every footer with the retry footer and disables
						// pull-to-refresh, so tapping retry is the only way to reload. Both flags
						// are cleared so that later loads are not blocked.
						home_listview.removeFooterView(footview);
						home_listview.removeFooterView(relodingview);
						home_listview.removeFooterView(footviewn);
						swipe_container.setRefreshing(false);
						swipe_container.setEnabled(false);
						home_listview.addFooterView(relodingview);
						isdown = false;
						isfresh = false;
					}
				});
	}

	/**
	* 初始化控件
	*/
	private void findheadid() {

		// Looks up the views inside the two headers inflated in onCreateView. This must run before
		// setlistener, which attaches listeners to them.
		homehead_rl_today = (RelativeLayout) viewhomehead
				.findViewById(R.id.homehead_rl_today);
		homehead_rl_fair = (RelativeLayout) viewhomehead
				.findViewById(R.id.homehead_rl_fair);
		homehead_rl_recruitment = (RelativeLayout) viewhomehead
				.findViewById(R.id.homehead_rl_recruitment);
		homehead_rl_alljob = (RelativeLayout) viewhomehead
				.findViewById(R.id.homehead_rl_alljob);
		homehead_rl_r = (RelativeLayout) viewhomehead
				.findViewById(R.id.homehead_rl_r);
		homehead_re_q = (RelativeLayout) viewhomehead
				.findViewById(R.id.homehead_re_q);
		homehead_rl_z = (RelativeLayout) viewhomehead
				.findViewById(R.id.homehead_rl_z);
		homehead_rl_w = (RelativeLayout) viewhomehead
				.findViewById(R.id.homehead_rl_w);
		homehead_rl_hz = (RelativeLayout) viewhomehead
				.findViewById(R.id.homehead_rl_hz);
		homehead_inlist = (MyListview) viewhomehead
				.findViewById(R.id.homehead_inlist);
		homehead_banner = (RollPagerView) viewhomehead
				.findViewById(R.id.homehead_banner);
		// The adapter holds the same bannerdata list that initdata fills, so the appended items
		// appear after notifyDataSetChanged.
		banneradapter = new bannerAdapter(context, homehead_banner, bannerdata);
		// Pages change with an accordion transform over 500 ms, with white and grey dots marking
		// the current page.
		homehead_banner.getViewPager().setPageTransformer(true,
				new AccordionTransformer());
		homehead_banner.setAnimationDurtion(500);
		homehead_banner.setAdapter(banneradapter);
		homehead_banner.setHintView(new ColorPointHintView(context, Color.WHITE,
				Color.parseColor("#dedede")));
		homehead_marqueeView = (MarqueeView) viewhomehead
				.findViewById(R.id.homehead_marqueeView);
		homehead_ll_set = (LinearLayout) viewhomehead1
				.findViewById(R.id.homehead_ll_set);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Asks for location only when the app has none yet. The marquee flips only between onStart
		// and onStop.
		if (dataaplication.getInstance().getBdLocation() == null) {
			checkPermissions();
		}
		homehead_marqueeView.startFlipping();
	}

	@Override
	public void onStop() {
		super.onStop();
		homehead_marqueeView.stopFlipping();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 页面销毁后不再等待定位
		listhandler.removeCallbacksAndMessages(null);
		cityhandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Adapters are created here, after onCreateView and before onResume first calls
		// notifyDataSetChanged on adapter_home. Both lists use the Adapter_home class over
		// separate row lists.
		adapter_home = new Adapter_home(context, listdata);
		home_listview.setAdapter(adapter_home);
		adapter_homeinlist = new Adapter_home(context, listindata);
		homehead_inlist.setAdapter(adapter_homeinlist);
		initdata();
		langspeak();
	}

	@Override
	public void onClick(View v) {
		// Header tiles open list screens that receive a title and a type code. Search passes a
		// keyword, and the scan icon goes through the camera permission check.
		switch (v.getId()) {
		case R.id.home_ll_search:
			Bundle b2 = new Bundle();
			b2.putString("keyword", "客服");
			IntentUtil.startA(context, SearchActivity.class, b2);
			break;
		case R.id.rl_gotosite:
			IntentUtil.startA(context, SiteActivity.class);
			break;
		case R.id.home_img_scann:
			startQrCode();
			break;
		case R.id.home_ll_toup:
			// Jumps straight to the first item, which is the first header.
			home_listview.setSelection(0);
			break;
		case R.id.home_ll_ws:
			IntentUtil.startA(context, ResumeActivity.class);
			break;
		case R.id.home_img_close:
			// Hides the prompt only until the view is rebuilt. Nothing is stored.
			home_ll_ws.setVisibility(View.GONE);
			break;
		case R.id.homehead_rl_today:
			Bundle b = new Bundle();
			b.putString("title", "每日新职位");
			b.putString("type", "0");
			IntentUtil.startA(context, ZlistActivity.class, b);
			break;
		case R.id.homehead_rl_fair:
			Bundle b3 = new Bundle();
			b3.putString("title", "现场招聘会");
			b3.putString("type", "1");
			IntentUtil.startA(context, ZlistActivity.class, b3);
			break;
		case R.id.homehead_rl_recruitment:
			Bundle b1 = new Bundle();
			b1.putString("title", "企业直聘");
			b1.putString("type", "2");
			IntentUtil.startA(context, ZlistActivity.class, b1);
			break;
		case R.id.homehead_rl_alljob:
			IntentUtil.startA(context, ParttimeActivity.class);
			break;
		case R.id.homehead_rl_r:
			Bundle br = new Bundle();
			br.putString("title", "热招排行榜");
			br.putString("type", "hot");
			IntentUtil.startA(context, Zlist2Activity.class, br);
			break;
		case R.id.homehead_re_q:
			Bundle bq = new Bundle();
			bq.putString("title", "[预约去企业]");
			bq.putString("type", "go");
			IntentUtil.startA(context, Zlist2Activity.class, bq);
			break;
		case R.id.homehead_rl_z:
			Bundle bz = new Bundle();
			bz.putString("title", "周末双休");
			bz.putString("type", "weekend");
			IntentUtil.startA(context, Zlist2Activity.class, bz);
			break;
		case R.id.homehead_rl_w:
			Bundle bw = new Bundle();
			bw.putString("title", "文职专区");
			bw.putString("type", "civil");
			IntentUtil.startA(context, Zlist2Activity.class, bw);
			break;
		case R.id.homehead_rl_hz:
			Bundle bh = new Bundle();
			bh.putString("title", "好职位，不试试，多可惜");
			bh.putString("type", "good");
			IntentUtil.startA(context, Zlist2Activity.class, bh);
			break;
		case R.id.homehead_ll_set:
			IntentUtil.startA(context, IntentionActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true when v is on screen with a positive global top and the part still visible below
	 * its clipped top is taller than v1. Example: banner height 400, title height 100. A clipped
	 * top of 250 gives 350 < 400, so true. A clipped top of 320 gives 420, so false.
	 */
	private boolean isshow(View v, View v1) {
		boolean bo = false;
		Rect rect = new Rect();
		boolean glova = v.getGlobalVisibleRect(rect);
		if (glova && rect.top > 0) {
			v.getLocalVisibleRect(rect);
			if ((rect.top + v1.getHeight()) < v.getHeight() && rect.top > -1) {
				bo = true;
			} else {
				bo = false;
			}
		} else {
			bo = false;
		}
		return bo;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSION: {
			// Both location permissions are pre-filled as granted. A denial in the result, or an
			// interrupted request (empty arrays), stops getlocation.
			Map<String, Integer> perms = new HashMap<String, Integer>();

			perms.put(Manifest.permission.ACCESS_COARSE_LOCATION,
					PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.ACCESS_FINE_LOCATION,
					PackageManager.PERMISSION_GRANTED);
			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);

			if (grantResults.length > 0 && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				getlocation();
			}
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		case 11003:
			// 获取到相机权限则打开扫码
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startQrCode();
			} else {
				// 没有获取到权限，提示用户
				ToastUtil.show(context,"请至权限中心打开本应用的相机访问权限");
			}

			break;
		}
	}

	/**
	 * Without camera permission this only requests it and returns. The result handler then calls
	 * back into this method.
	 */
	private void startQrCode() {
		// 申请相机权限
		if (ContextCompat.checkSelfPermission(
				context,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA },
					11003);
			return;
		}
		// 二维码扫码
		IntentUtil.startA(context, CaptureActivity.class);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			ToastUtil.toastStop();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void checkPermissions() {

		// Collects only the location permissions not yet granted. If none are missing, location
		// starts at once; otherwise the result handler starts it after a grant.
		final List<String> permissionsList = new ArrayList<String>();
		addPermission(permissionsList,Manifest.permission.ACCESS_COARSE_LOCATION);
		addPermission(permissionsList,Manifest.permission.ACCESS_FINE_LOCATION);

		if (permissionsList.size() > 0) {
			requestPermissions(
					permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSION);
		} else {
			getlocation();
		}
	}

	public boolean addPermission(List<String> permissionsList,
			String permission) {
		if (ContextCompat.checkSelfPermission(
				context, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
		}
		// Always returns true, and the callers ignore the value.
		return true;
	}

	public void getlocation() {
		// Each call creates a new Baidulocation and replaces the field.
		baidulocation = new Baidulocation(context);
		baidulocation.getLocation(new Baidulocation.Bdlocation() {
			@Override
			public void getbdLocation(BDLocation bdLocation) {
				// A location is stored on the app instance only when it has a city. The
				// caninitlist and setcity polls pick it up there.
				if (bdLocation != null && bdLocation.getCity() != null) {
					dataaplication.getInstance().setBD(bdLocation);
				}
			}

		});
	}
}
