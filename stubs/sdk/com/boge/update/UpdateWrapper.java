// Stand-in for com.boge.update: GETs {"versionCode","versionName","notes","downloadUrl"} from the
// URL and offers a newer version in a dialog.
package com.boge.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateWrapper {

    private final Context context;
    private final String url;

    private UpdateWrapper(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    // Any failure (no answer, not that JSON) means no dialog.
    public void start() {
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                JSONObject info = JSON.parseObject(response.body().string());
                int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                if (info.getIntValue("versionCode") > versionCode) {
                    new Handler(Looper.getMainLooper()).post(() -> show(info));
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    private void show(JSONObject info) {
        String downloadUrl = info.getString("downloadUrl");
        new AlertDialog.Builder(context)
                .setTitle(info.getString("versionName"))
                .setMessage(info.getString("notes") + "\n" + downloadUrl)
                .setPositiveButton("下载", (d, w) -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))))
                .setNegativeButton("取消", null)
                .show();
    }

    public static class Builder {
        private final Context context;
        private final String url;

        public Builder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public UpdateWrapper build() {
            return new UpdateWrapper(context, url);
        }
    }
}
