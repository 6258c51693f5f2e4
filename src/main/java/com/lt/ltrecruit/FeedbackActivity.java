/*
 * Collects a feedback type, a text of at least five characters and optional photos, then posts
 * them as a form to the server's postAddOpinion endpoint. Each photo is taken with the camera or
 * picked from the gallery once the needed runtime permissions are granted. It is then compressed
 * to a numbered file, shown in the grid through listpath and uploaded at once by uppic, which
 * stores the server's reply in listpicname under the grid path. getpicpath joins those replies for
 * the submit form. canbc and the uploading counter block submitting until every started upload has
 * answered, and local files in listdelepic are deleted after a successful submit or on back.
 */
package com.lt.ltrecruit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.lt.ltrecruit.Utils.FileUtils;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.Utils.compressImage;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.ViewAdapter.MypicaddAdapter;
import com.lt.ltrecruit.view.MyGridview;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FeedbackActivity extends Baseactivity implements View.OnClickListener {

	private LabelsView feedback_labels;

	/**
	 * Label texts in display order; the selection listener maps them by text to the type codes
	 * "1", "2" and "3".
	 */
	private ArrayList<String> label = new ArrayList<>();

	private MyGridview pics_grid;
	private TextView title_text_to;
	private ImageView title_back_img;
	private View picview;
	private PopupWindow picwindow;
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult; PHOTO_RESOULT is
	 * used for every gallery pick.
	 */
	private final static int PHOTO_GRAPH = 1;// 拍照
	private final static int PHOTO_RESOULT = 3;// 结果
	private HashMap<String, String> listpicname = new HashMap<>();
	/**
	 * Paths shown by the grid adapter. onCreate starts it with "0", and each new photo goes in
	 * before that trailing entry by removing the last element, appending the photo and adding "0"
	 * again.
	 */
	public List<String> listpath = new ArrayList<>();
	/**
	 * Local files deleted after a successful submit or on back: the raw camera shot and each
	 * compressed copy.
	 */
	public List<String> listdelepic = new ArrayList<>();
	/**
	 * Fixed output file for camera captures; each shot overwrites it and is then compressed into
	 * its own numbered copy.
	 */
	Uri imagePhotoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Pictures", "ltzp.jpg"));
	/**
	 * Suffix for compressed copies, raised after each added photo: the first becomes ltzp0.jpg,
	 * the second ltzp1.jpg, so copies never overwrite each other.
	 */
	private int num = 0;
	private boolean canbc = true;
	private int uploading = 0;// 正在上传的图片数
	private MypicaddAdapter mypicaddAdapter;

	/**
	 * Empty until a label change arrives; submit is refused while it is empty.
	 */
	public String type = "";
	private EditText feedback_edit;
	public myprogressdialog progressdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		label.add("Bug提交");
		label.add("需求反馈");
		label.add("我要吐槽");
		feedback_labels = (LabelsView) findViewById(R.id.feedback_labels);
		pics_grid = (MyGridview) findViewById(R.id.pics_grid);
		title_text_to = (TextView) findViewById(R.id.title_text_to);
		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		feedback_edit = (EditText) findViewById(R.id.feedback_edit);

		feedback_labels.setLabels(label);

		// Trailing "0" entry that every added photo is placed before.
		listpath.add("0");
		mypicaddAdapter = new MypicaddAdapter(FeedbackActivity.this, listpath);
		// Clicks inside the grid items come back to this activity's onClick, which tells the add
		// tile from the delete icon by view id.
		mypicaddAdapter.setOnClickListener(this);
		pics_grid.setAdapter(mypicaddAdapter);

		title_text_to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: a type is chosen, the text has at least 5 characters, no
				// upload is running; only then is the form sent.
				if (type.equals("")) {
					ToastUtil.show(FeedbackActivity.this, "至少选择一个类型");
				} else if (feedback_edit.getText().toString().length() < 5) {
					ToastUtil.show(FeedbackActivity.this, "请输入不少于5个字的反馈内容");
					feedback_edit.requestFocus();
				} else if (!canbc) {
					ToastUtil.show(FeedbackActivity.this, "图片正在上传，请稍后提交");
				} else {
					tijiao();
				}


			}
		});

		title_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.back();
			}
		});

		// type follows the label of the latest change; isSelect is not read.
		feedback_labels.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
			@Override
			public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
				if (data.toString().equals("Bug提交")) {
					type = "1";
				} else if (data.toString().equals("需求反馈")) {
					type = "2";
				} else if (data.toString().equals("我要吐槽")) {
					type = "3";
				}
			}
		});

	}

	private void tijiao() {

		// Kept in a field so onDestroy can cancel the dialog if the activity goes away during the
		// request.
		progressdialog = new myprogressdialog(FeedbackActivity.this, "提交中....");
		progressdialog.showd();


		String url = dataaplication.getInstance().get_URL() + "postAddOpinion";
		// The photo field is the comma-joined list of upload replies from getpicpath, or an empty
		// string when no upload succeeded.
		RequestBody requestBody = new FormBody.Builder()
				.add("userid", Util.getsp("userid"))
				.add("type", type)
				.add("msg", feedback_edit.getText().toString())
				.add("photo", getpicpath())
				.build();
		OkhttpHelper.GetStringPost(FeedbackActivity.this, url, requestBody, new OkhttpHelper.okhttpGetString() {
			@Override
			public void getSucceedString(String str) {
				progressdialog.dismis();
				// Only the exact body "ok" counts as success; then the local photo files are
				// deleted and the screen closes, while any other reply keeps the form open.
				if (str.equals("ok")) {
					ToastUtil.show(FeedbackActivity.this, "提交成功，我们会尽快处理！");
					FileUtils.deletefile(listdelepic);
					finish();
				} else {
					ToastUtil.show(FeedbackActivity.this, "提交失败！");
				}
			}

			@Override
			public void getFailure() {
				// On a network failure only the dialog is closed; the form stays filled so it can
				// be sent again.
				progressdialog.dismis();
			}
		});


	}


	private void showpicpw() {

		// The popup and its view are built anew on each tap of the add tile.
		picview = View.inflate(this, R.layout.my_setheadpic, null);
		picwindow = new PopupWindow(picview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		picwindow.setTouchable(true);
		// A background drawable together with setOutsideTouchable lets a tap outside the popup
		// dismiss it.
		picwindow.setBackgroundDrawable(new ColorDrawable(0x00000001));
		picwindow.setFocusable(true);
		picwindow.setTouchable(true);
		picwindow.setOutsideTouchable(true);
		picwindow.setAnimationStyle(R.style.MyPW_anim_style_BtoT);

		TextView picx = (TextView) picview.findViewById(R.id.mysetpic_text_x);
		TextView picp = (TextView) picview.findViewById(R.id.mysetpic_text_p);
		TextView cancel = (TextView) picview.findViewById(R.id.mysetpic_text_q);

		picwindow.showAtLocation(picview, Gravity.BOTTOM, 0, 0);
		// The 0.6 dimming set here is undone by the dismiss listener, so every way of closing the
		// popup restores full opacity.
		this.backgroundAlpha(0.6f);
		picwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				FeedbackActivity.this.backgroundAlpha(1f);
			}
		});

		picx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picwindow.dismiss();
				// The gallery opens only when storage permission is already granted; else it is
				// asked for, and onRequestPermissionsResult opens the gallery once granted.
				if (ContextCompat.checkSelfPermission(FeedbackActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					// Whatever the intent, the pick returns to onActivityResult under
					// PHOTO_RESOULT, where the returned uri is resolved to a file path.
					Intent intent;
					//判断系统版本号
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// 4.4以下版本
						intent = new Intent();
						intent.setAction(Intent.ACTION_GET_CONTENT);//action is
						// android.intent.action.GET_CONTENT
						intent.setType("image/*");
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// 在4.4-6.0之间
						intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");//相片类型
					} else {//6.0以上的安卓版本
						intent = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					}
					startActivityForResult(intent, PHOTO_RESOULT);
				} else {
					ActivityCompat.requestPermissions(FeedbackActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_STORAGE);
				}

			}
		});

		picp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				picwindow.dismiss();
				paizhao();

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picwindow.dismiss();
			}
		});

	}

	/**
	 * Request codes handed back to onRequestPermissionsResult: 124 for the camera path, 125 for
	 * the gallery path.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	private final int REQUEST_CODE_ASK_STORAGE = 125;//相册要的存储权限

	public void paizhao() {
		// Only permissions not yet granted are collected; with both held the camera opens at once,
		// else the missing ones are requested and onRequestPermissionsResult opens it.
		List<String> permissionsList = new ArrayList<>();
		addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		addPermission(permissionsList, Manifest.permission.CAMERA);

		if (permissionsList.size() > 0) {
			ActivityCompat.requestPermissions(FeedbackActivity.this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		} else {
			opencamera();
		}
	}


	private void opencamera() {
		// The camera writes its shot to external storage, so it is started only while that storage
		// is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intentCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imagePhotoUri);
			startActivityForResult(intentCamera, PHOTO_GRAPH);
		} else {
			ToastUtil.show(this, "请确认已经插入SD卡！");
		}
	}

	@Override
	public boolean addPermission(List<String> permissionsList, String permission) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				// Both permissions default to granted, because only missing ones were requested;
				// results then overwrite them. Example: only CAMERA requested and granted leaves
				// storage at its default, so the camera opens.
				Map<String, Integer> perms = new HashMap<>();
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);
				}


				// An empty grantResults, as when the request is interrupted, falls to the toast.
				if (grantResults.length > 0 && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					opencamera();
				} else {
					ToastUtil.show(this, "请在设置应用权限中，允许狼图招聘访问照相机和存储！");
				}

				break;
			}
			// Runtime permissions start at API 23, where the album picks from the MediaStore images.
			case REQUEST_CODE_ASK_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PHOTO_RESOULT);
				} else {
					ToastUtil.show(this, "请在设置应用权限中，允许本应用访问存储！");
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PHOTO_GRAPH:// 当选择拍照时调用  
				if (resultCode == RESULT_OK) {
					if (imagePhotoUri == null) {
						ToastUtil.show(this, "没有得到拍照图片");
					} else {
						// The compressed copy's returned path is used both for display and for the
						// upload.
						String picpath = compressImage.getcompressImage(imagePhotoUri.getPath(), new File(Environment.getExternalStorageDirectory() + "/Pictures", "ltzp" + num + ".jpg").getPath(), 60);
						listpath.remove(listpath.size() - 1);
						mypicaddAdapter.notifyDataSetChanged();
						listpath.add("file://" + picpath);
						listpath.add("0");
						// Both the raw shot and its compressed copy are queued for deletion.
						listdelepic.add(imagePhotoUri.getPath());
						listdelepic.add(picpath);
						uppic(picpath);
						mypicaddAdapter.notifyDataSetChanged();
						num++;
					}
				} else if (resultCode == RESULT_CANCELED) {
					ToastUtil.show(this, "取消拍照");
				} else {
					ToastUtil.show(this, "拍照失败");
				}
				break;

			case PHOTO_RESOULT:// 当选择从相册选取时调用
				if (resultCode == RESULT_OK) {
					Uri selectedImage = data.getData();
					String[] filePathColumns = {MediaStore.Images.Media.DATA};

					// No uri, no cursor, no row or no path column leaves imagePath null.
					String imagePath = null;
					// Asks the content provider for the DATA column, which holds the file path of
					// the picked image.
					Cursor c = selectedImage == null ? null : getContentResolver().query(selectedImage, filePathColumns, null, null, null);
					if (c != null) {
						int columnIndex = c.getColumnIndex(filePathColumns[0]);
						if (c.moveToFirst() && columnIndex >= 0) {
							imagePath = c.getString(columnIndex);
						}
						c.close();
					}

					if (imagePath == null) {
						ToastUtil.show(this, "没有得到相册图片");
					} else {
						String picpath = compressImage.getcompressImage(imagePath, new File(Environment.getExternalStorageDirectory() + "/Pictures", "ltzp" + num + ".jpg").getPath(), 60);
						listpath.remove(listpath.size() - 1);
						mypicaddAdapter.notifyDataSetChanged();
						listpath.add("file://" + picpath);
						listpath.add("0");
						// Only the compressed copy is queued, so the chosen gallery image itself
						// is not deleted.
						listdelepic.add(picpath);
						uppic(picpath);
						mypicaddAdapter.notifyDataSetChanged();
						num++;
					}
				} else if (resultCode == RESULT_CANCELED) {// 用户取消
					ToastUtil.show(this, "从相册选取取消");
				} else {
					ToastUtil.show(this, "从相册选取失败");
				}
				break;

			default:
				break;
		}
	}


	private void uppic(final String path) {
		// While this is false, the submit button refuses to send. The callbacks set it back once
		// no other upload is still running.
		canbc = false;
		// Example: two uploads started give uploading 2; the first reply leaves 1 and canbc false,
		// the second leaves 0 and canbc true.
		uploading++;
		String url = dataaplication.getInstance().get_URLUPLOAD();
		File file = new File(path);

		RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);

		// Sent as the multipart part "file" with a fixed file name; the response body is taken as
		// the stored name of the photo.
		RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", "langtupic.jpg", fileBody)
				.build();

		OkhttpHelper.GetStringPost(FeedbackActivity.this, url, requestBody, new OkhttpHelper.okhttpGetString() {
			@Override
			public void getSucceedString(String str) {
				canbc = --uploading == 0;
				listpicname.put("file://" + path, str);
				FileUtils.deletefile(path);
			}

			@Override
			public void getFailure() {
				canbc = --uploading == 0;
				FileUtils.deletefile(path);
			}
		});

	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// For the delete icon the tag carries the grid position of the photo to remove.
		Object tag = v.getTag();

		switch (id) {
			case R.id.ll_add_img:
				showpicpw();
				break;

			case R.id.delet_img:
				if (tag != null && (tag instanceof Integer)) {
					int position = (int) tag;
					// The photo's upload reply stays in listpicname, but getpicpath walks
					// listpath, so a removed photo no longer reaches the form.
					listpath.remove(position);
					mypicaddAdapter.notifyDataSetChanged();
				}

				break;

			default:
				break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not auto-repeats, deletes the files; the key then goes on to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			FileUtils.deletefile(listdelepic);
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Walks listpath in grid order and joins the matching upload replies with commas, then trims
	 * the last comma. Example: replies "a" and "b" give "a,b"; the "0" entry and photos whose
	 * upload failed or is pending are skipped.
	 */
	public String getpicpath() {
		String string = "";
		for (int i = 0; i < listpath.size(); i++) {
			if (listpicname.containsKey(listpath.get(i))) {
				string += listpicname.get(listpath.get(i)) + ",";
			}
		}
		if (!string.equals("")) {
			string = string.substring(0, string.lastIndexOf(","));
		}
		return string;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing from tijiao when the activity is destroyed.
		if (progressdialog != null && progressdialog.isshowing()) {
			progressdialog.cancel();
		}
	}
}
