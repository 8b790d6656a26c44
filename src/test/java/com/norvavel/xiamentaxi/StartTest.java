/*
 * Robolectric tests that build MainActivity, wait through waitFor until the status text or a
 * dialog shows what is expected, and then check which views are visible and what the inherited
 * server holds. Each test builds its own activity. The two tests that need a driver call login
 * first, and headerSwitchTogglesOnline later asks server.isOnline about that same phone number.
 * The texts are compared with the exact strings the screen shows, so changing a screen string
 * means changing it here too.
 */
package com.norvavel.xiamentaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norvavel.xiamentaxi.tom.TomUpdate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StartTest extends AppTest {
    // A logged-in driver sees the offline state CheckOrder2 answers
    @Test
    public void startShowsTheStateTheServerAnswers() {
        login("13800000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status_textview);
        // getText gives a CharSequence, so the expected string is compared with contentEquals
        // rather than equals.
        waitFor("CheckOrder2", () -> "停止接单".contentEquals(status.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.work_stop_tips).getVisibility());
    }

    // No token shows the login button; the server down shows the network-error box
    @Test
    public void startShowsLoginOrNetworkError() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.status_textview);
        waitFor("login state", () -> "未登录".contentEquals(status.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_button).getVisibility());
        server.stop();
        // With the server stopped, the pause and resume make the activity run its check again, and
        // the expected status moves from the login state to the network error.
        controller.pause().resume();
        waitFor("network error", () -> "网络错误".contentEquals(status.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.netwrong_box).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_button).getVisibility());
    }

    // The header switch sets online on the server and the header text follows, also when the server's state
    // changed behind the screen
    @Test
    public void headerSwitchTogglesOnline() {
        login("13800000004");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status_textview);
        SwitchCompat online = activity.findViewById(R.id.online_switch);
        waitFor("offline", () -> "停止接单".contentEquals(status.getText()));
        // The first pass turns online on and the second turns it off again; after each pass the
        // server's flag must match the text, where 听单中 means online.
        for (String text : new String[]{"听单中", "停止接单"}) {
            online.setPressed(true);
            online.performClick();
            online.setPressed(false);
            waitFor(text, () -> text.contentEquals(status.getText()));
            assertEquals("听单中".equals(text), server.isOnline("13800000004"));
        }
        // The server is set online behind the screen while it still shows 停止接单; the next click
        // must leave the driver online, so the screen has to follow the server's state rather than
        // just flip its own.
        post("/driver/SetOnline", new HashMap<>(Map.of("isOnline", 1)));
        online.setPressed(true);
        online.performClick();
        online.setPressed(false);
        waitFor("still online", () -> "听单中".contentEquals(status.getText()));
        assertTrue(server.isOnline("13800000004"));
    }

    // MainActivity's and TomUpdate's checks offer the server's newer version
    @Test
    public void updateCheckShowsNewerVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Clearing the dialog MainActivity opened means the next wait can only end on the dialog
        // from TomUpdate.checkUpdate.
        ShadowAlertDialog.reset();
        TomUpdate.checkUpdate(activity);
        waitFor("TomUpdate dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("47", dialog.getTitle().toString());
        assertTrue(dialog.getMessage().toString().contains("xiamentaxi-47.apk"));
    }
}
