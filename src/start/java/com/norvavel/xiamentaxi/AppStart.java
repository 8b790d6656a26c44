package com.norvavel.xiamentaxi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvavel.xiamentaxi.tom.TomHttp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as the manifest declares it (TomApplication, then MainActivity) against
 * TomHttp.serverUrl, waits for the first screen's CheckOrder2 answer and prints what the screen shows.
 * Run: mvn -q exec:exec@app (after the build).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) {
        for (Failure f : JUnitCore.runClasses(AppStart.class).getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void start() throws InterruptedException {
        System.out.println("server: " + TomHttp.serverUrl);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status_textview);
        // The header's text is set when CheckOrder2 is answered or fails.
        for (long end = System.currentTimeMillis() + 10000; status.length() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("status: " + status.getText());
        for (int id : new int[]{R.id.login_button, R.id.waiting_box, R.id.netwrong_box, R.id.work_stop_tips, R.id.current_order_box}) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                System.out.println("bottom: " + activity.getResources().getResourceEntryName(id));
            }
        }
    }
}
