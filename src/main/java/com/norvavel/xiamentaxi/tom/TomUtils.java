/*
 * Static Android helpers used across the app: intents for the dialer and the Amap navigation app,
 * fastjson conversions into HashMap form, ValueAnimator-driven layout animations, screen and
 * status-bar measurements, vibration, input checks and dp/px conversion. The only state shared
 * between calls is the private SharedPreferences file "tom". writeStorage, getStorage and getToken
 * use it, and TomVolumeUtil reads its "volume" key through getStorage. The animation helpers
 * change layout params on every frame, so the target view must already have params of the type
 * each one casts to.
 */
package com.norvavel.xiamentaxi.tom;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TomUtils {

    public static void goLogin(Context context) {
    }


    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call, so no call permission is needed.
     */
    public static void callPhone(final Activity context, String phoneNumber) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            context.startActivity(intent);
    }


    /**
     *  jsonObject 转换成 hashMap 对象
     * @param jsonObject
     * @return
     */
    public static HashMap<String, Object> jsonObjectToHashMap(JSONObject jsonObject){
        HashMap<String, Object> map = new HashMap<>();
        // Round-trips through JSON text so that fastjson builds a fresh HashMap; the empty map
        // made on the line above is replaced.
        map = JSONObject.parseObject(jsonObject.toJSONString(), new TypeReference<HashMap<String,Object>>(){});
        return  map;
    }

    /**
     * 获取版本号
     * @param context
     * @return
     */
    public static String getVersionName(Context context){
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName="";
        try {
            // Flag 0 asks only for basic package info; null is returned if the package lookup
            // throws NameNotFoundException.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return versionName;
    }

    /**
     * 高德地图导航
     * @param context
     */
    public static void goGaoDeMap(Context context,String lat,String lon,String poiName){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Values are inserted as given into the androidamap navi URI; if no installed app handles
        // that scheme, startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse("androidamap://navi?sourceApplication=" + "appname" + "&poiname=" + poiName + "&lat=" + lat +
                "&lon=" + lon + "&dev=1" + "&style=2"));
        context.startActivity(intent);
    }

    /**
     * 把view绘制成bitmap
     * @param view
     * @return
     */
    public static Bitmap convertViewToBitmap(View view) {
        // Measuring with UNSPECIFIED lets the view take its natural size, and the layout at the
        // origin gives the drawing cache those bounds; the bitmap returned is the view's own
        // drawing cache.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 点赞和摇一摇后通知主页发生的变化
     * @param context
     */
    public static void sendHeartAndZanChange(Context context) {
        // Reaches only receivers registered through LocalBroadcastManager for the action
        // "HEARTANDZANCHANGE".
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("HEARTANDZANCHANGE"));
    }

    /**
     * jsonObject 转换成hashMap对象
     *
     * @param jsonObject
     * @return
     */
    public static HashMap<String, Object> JSONObjectToHashMap(JSONObject jsonObject){
        HashMap<String, Object> map = new HashMap<>();
        map = JSONObject.parseObject(jsonObject.toJSONString(), new TypeReference<HashMap<String,Object>>(){});
        return  map;
    }

    /**
     * 转换jsonArray为ListHashMap的数组
     * @param jsonArray
     * @return
     */
    public static List<HashMap<String,Object>> jsonArrayToListHashMap(JSONArray jsonArray){
        List<HashMap<String,Object>> listHashMap = new ArrayList<>();
        List<Map> maps;
        // Each parsed Map is copied key by key into a new HashMap, so every element of the result
        // is a HashMap whatever map type fastjson returned.
        maps = JSONArray.parseArray(jsonArray.toJSONString(),Map.class);
        for (Map map : maps) {
            // 遍历map
            Set<String> keys = map.keySet();
            HashMap<String,Object> tempMap = new HashMap<>();
            for (String key : keys) {
                tempMap.put(key, map.get(key));
            }
            listHashMap.add(tempMap);
        }
        return listHashMap;
    }

    /**
     * 展示view ，并且有高度从0增加到规定高度
     * @param a
     * @param targetView
     * @param duration
     * @param heightDp
     */
    public static void showWithHeight(final Activity a, final View targetView, int duration, int heightDp){
        // The dp target is converted to pixels first; for example, 100 dp at density 3 animates
        // the height from 0 to 300 px over duration milliseconds.
        int heightPx = dip2px(a, heightDp);
        ValueAnimator animator = ValueAnimator.ofInt(0, heightPx);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = targetView.getLayoutParams();
                params.height = currentValue;
                targetView.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * 展示view ，右边距从屏幕宽度减到0的动画，顶部边距固定
     * @param a
     * @param targetView
     * @param duration
     * @param topMarginDp
     */
    public static void showWithMarginRight(final Activity a, final View targetView, int duration, int topMarginDp){
        final int topMargin = dip2px(a, topMarginDp);
        int widthPx = a.getResources().getDisplayMetrics().widthPixels;
        // Animates the right margin from the full screen width down to 0, so the view slides in
        // from the right. The left and bottom margins are set to 0, and the params must be
        // MarginLayoutParams or the cast fails.
        ValueAnimator animator = ValueAnimator.ofInt(widthPx, 0);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)targetView.getLayoutParams();
                params.setMargins(0, topMargin, currentValue, 0);
                targetView.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * 展示view width 从0增长到屏幕宽度
     * @param a
     * @param targetView
     * @param duration
     */
    public static void showWithWidth(final Activity a, final View targetView, int duration){
        int widthPx = a.getResources().getDisplayMetrics().widthPixels;
        // The width grows from 0 to the full screen width in pixels, whatever width the view had
        // before.
        ValueAnimator animator = ValueAnimator.ofInt(0, widthPx);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = targetView.getLayoutParams();
                params.width = currentValue;
                targetView.setLayoutParams(params);
            }
        });
        animator.start();
    }

    public static void hideKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window's decor exists, and in that case there is
        // nothing to hide.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }



    public static void showNetWrong(Context context) {
        // A null context is ignored, so no toast is attempted without one.
        if(context == null) {
            return;
        }
        Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
    }

    public static void showNetWrong(Context context, String code) {
    }

    public static void vibrate(final Context context, int during) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds.
        vibrator.vibrate(during);
    }

    /**
     * 震动两次 间隔300毫秒
     * @param context
     */
    public static void vibrate2Times(final Context context) {
        // Each pulse lasts 200 ms and the second starts 300 ms after the first, leaving a 100 ms
        // gap. The second pulse runs on a Timer thread, which ends after it.
        vibrate(context, 200);
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                vibrate(context, 200);
                timer.cancel();
            }
        };
        timer.schedule(task, 300);
    }


    /**
     * 获取当前时间
     * @return
     */
    public static String getCurrentTime() {
        Date currentDate = new Date(System.currentTimeMillis());//获取当前时间
        // Gives only the date part in the default time zone, for example "yyyy-MM-dd" filled with
        // the current day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String str = formatter.format(currentDate);
        return str;
    }

    public static int getScreenWidth(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the metrics of the default display in pixels; getAvailableScreenHeight reads the
        // same height.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    public static int getScreenHeight(Activity context){
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static String createUUid(){
        // Gives 32 lowercase hex characters, because the four hyphens of the standard UUID text
        // are removed.
        return UUID.randomUUID().toString().replaceAll("-","");
    }

    public static boolean isMobile(String number){
        // Only 11-character strings reach the pattern, which takes 13x, 14x, 15x, 17x, 18x or 19x
        // followed by 8 digits, plus 166 followed by 8 digits; so 165 followed by 8 digits fails.
        // A null number throws NullPointerException.
        if (number.length() != 11) {
            return false;
        } else {
            Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(166)|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
            Matcher m = p.matcher(number);
            return m.matches();
        }
    }

    public static void writeStorage(Context context,String key,String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tom",context.MODE_PRIVATE);
        // apply() writes in the background; getStorage and getToken read the same "tom" file and
        // return "" for a missing key.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static String getStorage(Context context,String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tom", context.MODE_PRIVATE);
        return sharedPreferences.getString(key,"");
    }

    public static String getToken(Context context, String token){
        SharedPreferences sharedPreferences = context.getSharedPreferences("tom", context.MODE_PRIVATE);
        // Always reads the fixed key "token", whatever is passed as the token argument.
        String tokenString = sharedPreferences.getString("token","");
        return tokenString;
    }


    /**
     * 根据手机分辨率从 px(像素) 转成 dip(dp)
     * @param context
     * @param px
     * @return
     */
    public static int px2dip(Context context, float px) {

        // Adding 0.5 before truncating rounds positive results to the nearest integer; for
        // example, 100 px at density 3 is 33.33, which gives 33.
        return (int) ((px / context.getResources().getDisplayMetrics().density) + 0.5f);

    }

    public static int dip2px(Context context, float dip) {

        // For example, 10 dp at density 2.75 is 27.5, and adding 0.5 makes it 28.
        return (int) ((dip * context.getResources().getDisplayMetrics().density) + 0.5f);

    }

    public static String unicodeToEmoji(String unicode) {
        String result = "";
        try {
            // The input is read as a hex code point. Non-hex text or an invalid code point lands
            // in the catch, which logs the input and returns the fixed code point 1F601 instead.
            result = String.valueOf(Character.toChars(Integer.parseInt(unicode, 16)));
        } catch (Exception e) {
            Log.d("unicodeToEmoji", "unicodeToEmoji: "+unicode);
            result = String.valueOf(Character.toChars(Integer.parseInt("1F601", 16)));
        }
        return result;
    }

    public static float getTextViewSelectionLeft(AppCompatTextView textView, int selectionIndex) {
        Layout layout = textView.getLayout();
        Rect lineBounds = new Rect();
        // getLayout() is null until the text view has been laid out. The returned x offset comes
        // from getPrimaryHorizontal alone.
        layout.getLineBounds(layout.getLineForOffset(selectionIndex), lineBounds);
        return layout.getPrimaryHorizontal(selectionIndex);
    }
    //状态栏文字变为黑色模式
    public static void setStatusBarTextColor(Window window, boolean applyDarkTextColor) {
        View decor = window.getDecorView();
        // OR-ing into the current flags keeps the other system UI flags already set on the decor
        // view.
        int ui = decor.getSystemUiVisibility();
        ui |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The light-status-bar flag exists only from API 23 (M) on; below that only LAYOUT_STABLE
        // is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (applyDarkTextColor) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(ui);
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform dimension by name; if it is missing, the id is 0 and
        // getDimensionPixelSize throws Resources.NotFoundException.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    public static int getAvailableScreenHeight(Activity activity){
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int screenHeight = displaymetrics.heightPixels;// 屏幕的高度；
        return screenHeight;
    }


    /**
     * 排序
     *
     * @param jsonArrayStr
     * @param key
     * @return
     */
    public static JSONArray jsonArraySort(String jsonArrayStr, final String key) {
        JSONArray jsonArr = JSON.parseArray(jsonArrayStr);
        JSONArray jsonArrayTo = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArr.size(); i++) {
            jsonValues.add(jsonArr.getJSONObject(i));
        }

        // Sorts in descending order because the comparison result is negated. Values are compared
        // as strings with hyphens removed, so "1-2" compares as "12", and comparison is character
        // by character, so "9" sorts ahead of "10".
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                String valA = new String();
                String valB = new String();

                try {
                    valA = a.getString(key).replaceAll("-", "");
                    valB = b.getString(key).replaceAll("-", "");
                } catch (JSONException e) {
                }

                return -valA.compareTo(valB);
            }
        });
        for (int i = 0; i < jsonArr.size(); i++) {
            jsonArrayTo.add(jsonValues.get(i));
        }
        return jsonArrayTo;
    }

}
