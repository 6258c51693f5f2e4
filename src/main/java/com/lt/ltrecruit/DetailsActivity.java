/*
 * Shows one job's detail page in a caching WebView loaded from the "joburl" extra. At creation it
 * makes three requests keyed by the "jobid" extra: one records the view, one reads whether the job
 * is saved to set the collect icon, and one fetches the job photo and name used when sharing. When
 * a page finishes loading, the title bar text and its share and collect icons are set from the web
 * page's title. Links that carry an id reopen this activity and close the current one.
 * File-chooser requests from web forms are kept in two callback fields until onActivityResult
 * delivers the picked images.
 */
package com.lt.ltrecruit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.ltrecruit.Utils.IntentUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.myprogressdialog;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.CacheWebView;

public class DetailsActivity extends Baseactivity {
	/**
	 * Shown in onPageStarted and dismissed in onPageFinished; onDestroy cancels it if it is still
	 * showing.
	 */
	private myprogressdialog progressdialog;
	private ImageView title_back_img;
	private TextView title_text_title;
	private CacheWebView webview;
	private ImageView title_img_share;// 分享
	private ImageView title_img_collect;// 收藏
	private String jobid = "";
	/**
	 * Stays empty unless getjobstr finds a non-empty photo; when empty, sharing uses the default
	 * image URL.
	 */
	private String picstr = "";// 头像
	private String jobname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		webview = (CacheWebView) findViewById(R.id.my_webview);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_text_title = (TextView) findViewById(R.id.title_text_title);
		title_img_share = (ImageView) findViewById(R.id.title_img_share);
		title_img_collect = (ImageView) findViewById(R.id.title_img_collect);
		progressdialog=new myprogressdialog(this, "....");
		// getExtras() must be non-null and hold "jobid", because the three requests below all send
		// this value.
		jobid = getIntent().getExtras().getString("jobid");
		//添加数据
		record();
		// 初始化是否收藏
		initdta(jobid);
		// 获取头像
		getjobstr();

		WebSettings webSettings = webview.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true); // 设置可以访问文件
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		
		// 页面加载完成前不加载网络图片
		webSettings.setBlockNetworkImage(true);  

		webview.setWebChromeClient(new WebChromeClient() {
			// 旧版 WebView 的文件选择回调
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			public void openFileChooser(ValueCallback valueCallback, String acceptType) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			// For Android  >= 5.0
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// A callback still pending from an earlier chooser is answered with null before it
				// is replaced, so that earlier page request does not wait forever.
				if (uploadMessageAboveL != null) {
					uploadMessageAboveL.onReceiveValue(null);
					uploadMessageAboveL = null;
				}
				uploadMessageAboveL = filePathCallback;
				// The intent's action and type are overwritten, so whatever accept types the page
				// asked for, only images are offered.
				Intent intent = fileChooserParams.createIntent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				try {
					startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
				} catch (ActivityNotFoundException e) {
					uploadMessageAboveL = null;
					// Returning false after clearing the callback tells the WebView that no
					// chooser was opened.
					return false;
				}
				return true;
			}
			
		    @Override  
		    public void onProgressChanged(WebView view, int newProgress) {   
		        super.onProgressChanged(view, newProgress);  
		        if (newProgress == 100) {  
		            webview.getSettings().setBlockNetworkImage(false);  
		        }  
		    }
		});
		webview.setWebViewClient(new WebViewClient() {

			// Holds the last URL passed to onPageStarted; shouldOverrideUrlLoading compares
			// against it.
			private String startUrl;
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressdialog.showd();
				startUrl = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressdialog.dismis();
				// A "公司详情" page shows only share, a "举报" page hides both icons, and any other
				// title shows both.
				if (webview.getTitle().equals("公司详情")) {
					title_text_title.setText("公司详情");
					title_img_collect.setVisibility(View.GONE);
					title_img_share.setVisibility(View.VISIBLE);
				} else if (webview.getTitle().equals("举报")) {
					title_text_title.setText("举报");
					title_img_collect.setVisibility(View.GONE);
					title_img_share.setVisibility(View.GONE);
				} else {
					title_text_title.setText("职位详情");
					title_img_collect.setVisibility(View.VISIBLE);
					title_img_share.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// "jobid=" is tested before "id=" because every URL containing "jobid=" also
				// contains "id=". The id is the text after the match, so "…?jobid=42" yields "42".
				if (url.contains("jobid=")) {
					Bundle bundle = new Bundle();
					bundle.putString("joburl", url);
					bundle.putString("jobid", url.substring(url.indexOf("jobid=")).replace("jobid=", ""));
					IntentUtil.startA(DetailsActivity.this, DetailsActivity.class, bundle);
					finish();
				} else if (url.contains("id=")) {
					Bundle bundle = new Bundle();
					bundle.putString("joburl", url);
					bundle.putString("jobid", url.substring(url.indexOf("id=")).replace("id=", ""));
					IntentUtil.startA(DetailsActivity.this, DetailsActivity.class, bundle);
					finish();
				} else if (url.contains("questionList.html?m=7")) {
					Bundle bundle = new Bundle();
					bundle.putString("url", dataaplication.getInstance().getURLH5()+"questionList.html?m=7");
					bundle.putString("title", "防骗指南");
					IntentUtil.startA(DetailsActivity.this, WebActivity.class, bundle);
				}  else {
					// A navigation back to the URL the current page started with is reloaded here.
					// Any other URL gets the default handling, which lets the WebView load it.
					if (startUrl != null && startUrl.equals(url)) {
						view.loadUrl(url);
					} else {
						return super.shouldOverrideUrlLoading(view, url);
					}
				}
				// Returning true means the WebView does not load the URL itself, since a new
				// activity or an explicit loadUrl already handled it.
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of continuing.
				handler.cancel();
			}

		});
		webview.loadUrl(getIntent().getExtras().getString("joburl"));
		title_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.back();

			}
		});
		title_img_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collectorc(jobid);

			}
		});
		title_img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The token query is stripped from the shared URL; for example "…?token=T&id=5"
				// becomes "…?&id=5". The default image is used when no job photo was found.
				String restr = "token=" + Util.getsp("token");
				if (picstr.equals("")) {
					Util.showShare(DetailsActivity.this, webview.getUrl().replace(restr, ""),
							"https://mmbiz.qlogo.cn/mmbiz_png/9Uwm8mH8vroI06PUTZJJNVnWicVeezBhDuL2iayj445wpic4Uo0k5Z2KeRj6vJicH1KLOTuJb07wjh0hKY57QJWAvw/0?wx_fmt=png",
							"狼图.让求职更简单", "小伙伴们都在狼图招聘找到了好工作，你～还在等什么？");
				} else {
					Util.showShare(DetailsActivity.this, webview.getUrl().replace(restr, ""), picstr,
							"狼图.让求职更简单", "小伙伴们都在狼图招聘找到了好工作，你～还在等什么？");
				}

			}
		});
	}

	// 收藏
	private void collectorc(String jobid) {
		// The server toggles the saved state. A reply of "0" means the job is now saved; any other
		// reply means it was removed. On failure the icon is left unchanged.
		String url = dataaplication.getInstance().get_URL() + "getConcernJob" + "?token=" + Util.getsp("token") + "&jobid="
				+ jobid;
		OkhttpHelper.GetStringGet(DetailsActivity.this, url, new OkhttpHelper.okhttpGetString() {

			@Override
			public void getSucceedString(String str) {
				if (str.equals("0")) {
					ToastUtil.show(DetailsActivity.this, "收藏成功！");
					title_img_collect.setImageResource(R.drawable.title_collect_selected);
				} else {
					ToastUtil.show(DetailsActivity.this, "取消收藏成功！");
					title_img_collect.setImageResource(R.drawable.title_collect_normal);
				}

			}

			@Override
			public void getFailure() {

			}
		});
	}

	// 初始化是否收藏
	private void initdta(String jobid) {
		String url = dataaplication.getInstance().get_URL() + "isConcern";
		// The same "0" reply means the job is already saved, so the icon starts selected.
		RequestBody requestBody = new FormBody.Builder().add("token", Util.getsp("token")).add("jobid", jobid).build();
		OkhttpHelper.GetStringPost(DetailsActivity.this, url, requestBody, new OkhttpHelper.okhttpGetString() {

			@Override
			public void getSucceedString(String str) {
				if (str.equals("0")) {
					title_img_collect.setImageResource(R.drawable.title_collect_selected);
				} else {
					title_img_collect.setImageResource(R.drawable.title_collect_normal);
				}

			}

			@Override
			public void getFailure() {
				
			}
		});
	}
	public void record(){
		
		// Reports that this job was viewed; both the reply and any failure are ignored.
		String url = dataaplication.getInstance().get_URL() + "postRecord";
		RequestBody requestBody = new FormBody.Builder().add("token", Util.getsp("token")).add("jobid", jobid).build();
		OkhttpHelper.GetStringPost(DetailsActivity.this, url, requestBody, new OkhttpHelper.okhttpGetString() {

			@Override
			public void getSucceedString(String str) {
			}

			@Override
			public void getFailure() {

			}
		});
	}

	// 文件选择器
	private static final int FILE_CHOOSER_RESULT_CODE = 10000;
	private ValueCallback<Uri> uploadMessage;// 表单的数据信息
	private ValueCallback<Uri[]> uploadMessageAboveL;// 表单的数据信息 5.0

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps through the WebView history first. On the first page it finishes the activity
		// and still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回按钮的时候判断有没有上一页
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			} else {
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ToastUtil.toastStop();
	}

	private void getjobstr() {
		String url = dataaplication.getInstance().get_URL() + "getJobByid" + "?jobid=" + jobid;
		OkhttpHelper.GetStringGet(DetailsActivity.this, url, new OkhttpHelper.okhttpGetString() {

			@Override
			public void getSucceedString(String str) {
				if (!str.equals("")) {
					try {
						JSONObject json = new JSONObject(str);
						if (!json.isNull("photo")) {
							if(!json.getString("photo").equals("")){
								// The photo path is prefixed with the image base URL; a null or
								// empty value leaves picstr empty.
								picstr = dataaplication.getInstance().get_URLPIC() + json.getString("photo");
							}
							
						}
						if (!json.isNull("jobname")) {
							if(!json.getString("jobname").equals("")){
								jobname = json.getString("jobname");
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void getFailure() {
			}
		});
	}

	/**
	 * Used by the pre-5.0 callbacks. It opens the same image-only chooser under the shared request
	 * code.
	 */
	private void openImageChooserActivity() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			// With neither callback waiting, there is nobody to deliver the result to.
			if ((uploadMessage == null) && (uploadMessageAboveL == null)) {
				return;
			}
			// A missing intent or a non-OK result becomes null, which the pre-5.0 callback
			// receives as "nothing picked".
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

			// A waiting 5.0+ callback takes priority and gets the array result built below.
			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, data);
			} else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			ToastUtil.show(this, "从相册选取取消");
			uploadMessage.onReceiveValue(null);
			uploadMessage = null;
		} else {
			ToastUtil.show(this, "从相册选取失败");
			uploadMessage.onReceiveValue(null);
			uploadMessage = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
			return;
		Uri[] results = null;
		// A multi-select fills the array from ClipData. A data string, when present, replaces that
		// array with a single Uri, so 3 clip items plus a data string deliver 1 Uri. With neither,
		// null is delivered.
		if (resultCode == Activity.RESULT_OK) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}
			if (dataString != null)
				results = new Uri[] { Uri.parse(dataString) };
			uploadMessageAboveL.onReceiveValue(results);
			uploadMessageAboveL = null;
		} else if (resultCode == Activity.RESULT_CANCELED) {
			ToastUtil.show(this, "从相册选取取消");
			uploadMessageAboveL.onReceiveValue(null);
			uploadMessageAboveL = null;
		} else {
			ToastUtil.show(this, "从相册选取失败");
			uploadMessageAboveL.onReceiveValue(null);
			uploadMessageAboveL = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed with the activity, and a dialog still showing is cancelled.
		webview.destroy();
		if (progressdialog!=null) {
			if (progressdialog.isshowing()) {
				progressdialog.cancel();
			}
		}
	}
}
