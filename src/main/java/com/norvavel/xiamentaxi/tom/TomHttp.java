package com.norvavel.xiamentaxi.tom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts form requests to the server with the stored token and hands the reply
 * {"error","msg","data"} to a postInterface on the main thread.
 */
public class TomHttp {
    // The server address; the system property xiamentaxi.server overrides the default.
    public static String serverUrl = System.getProperty("xiamentaxi.server", "http://127.0.0.1:8686");
    private static final OkHttpClient client = new OkHttpClient();

    public interface postInterface {
        void success(String data);
        default void fail(String msg) {}
        default void login() {}
        // Runs after each of the three above.
        default void complete() {}
    }

    /**
     * Each value is sent as its text (an Editable gives what it holds); null values are left out.
     */
    public static void post(Context context, String path, Map<String, Object> params, postInterface callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(serverUrl + path)
                .header("token", TomUtils.getToken(context, "tom")).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply(null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        body = r.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                reply(body, callback);
            }
        });
    }

    /**
     * error "0" gives success with the whole body, "401" (session invalid) gives login, any other
     * error fail(msg); no answer or a body that is not a JSON object gives fail("").
     */
    private static void reply(String body, postInterface callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject json = null;
            try {
                json = JSONObject.parseObject(body);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            String error = json == null ? null : json.getString("error");
            if ("0".equals(error)) {
                callback.success(body);
            } else if ("401".equals(error)) {
                callback.login();
            } else {
                callback.fail(error == null ? "" : json.getString("msg"));
            }
            callback.complete();
        });
    }
}
