/*
 * Compares the version name from the getAppVersion endpoint with the installed versionName, then
 * either shows a toast that the app is current or asks whether to update. init must run before
 * downLoadApk, because init stores the download url. The confirm button only calls the isquanxian
 * callback, so that callback decides when the download starts. The download copies the package
 * into the cache dir on an OkHttp worker thread. done then switches to the main thread to close
 * the progress dialog and either shows a failure toast or opens the system installer.
 */
package com.lt.ltrecruit.Thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.myprogressdialog;
import com.lt.ltrecruit.dataaplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 检查更新：问服务器最新版本（getAppVersion），和当前版本不同就提示更新；
 * 同意后由界面检查存储权限，再调 downLoadApk 下载安装包并交给系统安装。
 */
public class MycheckUpdate {
    private Activity activity;
    /**
     * Called when the user confirms the update; nothing is downloaded from inside the dialog
     * itself.
     */
    private isquanxian quanxian;
    // 安装包地址，来自 getAppVersion 的 url
    private String apkurl = "";
    private myprogressdialog progressdialog;
    /**
     * Bound to the main looper so that done can post UI work from OkHttp's background thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface isquanxian {
        void getquanxian();
    }

    public MycheckUpdate(Activity activity, isquanxian quanxian) {
        this.activity = activity;
        this.quanxian = quanxian;
    }

    public void init() {
        String url = dataaplication.getInstance().get_URL() + "getAppVersion";
        OkhttpHelper.GetStringGet(activity, url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String str) {
                try {
                    // Only the first element of the reply array is read; for example,
                    // [{"banben":"1.3","url":...}] gives banben 1.3. Each of these ends in the
                    // failure toast: a reply that is not such an array, a missing banben, or a
                    // failing getVersionName.
                    JSONObject json = new JSONArray(str).getJSONObject(0);
                    String banben = json.getString("banben");
                    apkurl = json.optString("url");
                    // This is plain string equality, so any difference offers the update, even a
                    // server version older than the installed one.
                    if (banben.equals(getVersionName())) {
                        ToastUtil.show(activity, "已是最新版本");
                    } else {
                        new AlertDialog.Builder(activity).setTitle("版本更新")
                                .setMessage("发现新版本" + banben + "，是否更新？")
                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        quanxian.getquanxian();
                                    }
                                }).setNegativeButton("以后再说", null).show();
                    }
                } catch (Exception e) {
                    ToastUtil.show(activity, "获取版本信息失败！");
                }
            }

            @Override
            public void getFailure() {
                ToastUtil.show(activity, "网络连接失败！");
            }
        });
    }

    /**
     * 下载安装包到缓存目录，完成后打开安装界面。
     */
    public void downLoadApk() {
        progressdialog = new myprogressdialog(activity, "正在下载新版本...");
        progressdialog.showd();
        // The file takes the last path segment of apkurl, so a url ending in files/app-1.3.apk is
        // saved as app-1.3.apk in the cache dir. It replaces any earlier download with the same
        // name.
        final File file = new File(activity.getCacheDir(), Uri.parse(apkurl).getLastPathSegment());
        new OkHttpClient().newCall(new Request.Builder().url(apkurl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays false unless a 2xx body was copied to the end, so a non-2xx status or a
                // read or write error hands null to done.
                boolean ok = false;
                try {
                    if (response.isSuccessful()) {
                        InputStream in = response.body().byteStream();
                        FileOutputStream out = new FileOutputStream(file);
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        out.close();
                        ok = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the connection whether the copy finished or
                    // threw.
                    response.close();
                }
                done(ok ? file : null);
            }
        });
    }

    private void done(final File file) {
        // OkHttp callbacks run off the main thread, while the dialog, the toast and the installer
        // launch belong on the main thread, hence the post.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressdialog.dismis();
                if (file == null) {
                    ToastUtil.show(activity, "下载失败！");
                } else {
                    install(file);
                }
            }
        });
    }

    private void install(File file) {
        // The authority must match a FileProvider declared in the manifest, and that provider's
        // paths must cover the cache dir, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, "com.lt.ltrecruit.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK starts the installer in
        // its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public String getVersionName() throws Exception {
        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
    }
}
