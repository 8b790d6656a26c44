package com.norvavel.xiamentaxi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    @Test
    public void startShowsTheStateTheServerAnswers() {
        login("13800000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status_textview);
        waitFor("CheckOrder2", () -> "停止接单".contentEquals(status.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.work_stop_tips).getVisibility());
    }
}
