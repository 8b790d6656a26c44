/*
 * Walks the SMS login from MainActivity through LoginActivity and back against the stub server,
 * then checks LoginActivity's local input checks and a server refusal. The first test drives both
 * activities by hand with ActivityControllers. It reads the code the server generated instead of a
 * real message. It relies on MainActivity being singleTask, so the confirm returns to the same
 * instance.
 */
package com.norvavel.xiamentaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.xiamentaxi.tom.TomUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    private static final String MOBILE = "13800000002";

    // From the main screen's login button: code requested (countdown), the printed code logs in, token stored,
    // confirm brings the one main screen (singleTask) back, which resumes to the logged-in state
    @Test
    public void loginBySmsCode() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView status = main.get().findViewById(R.id.status_textview);
        // The status text is only filled once CheckOrder2 is answered, so the button is pressed
        // after the logged-out text appears.
        waitFor("login state", () -> "未登录".contentEquals(status.getText()));
        main.get().findViewById(R.id.login_button).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        // Pause and stop mirror LoginActivity covering the main screen, so the later restart
        // follows a real stop.
        main.pause().stop();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        ((EditText) activity.findViewById(R.id.phone_box)).setText(MOBILE);
        TextView captcha = activity.findViewById(R.id.captcha_button);
        captcha.performClick();
        // The countdown may already have ticked once by the time the looper is idled, so 60S and
        // 59S are both accepted.
        waitFor("countdown", () -> captcha.getText().toString().matches("(59|60)S"));
        ((EditText) activity.findViewById(R.id.captcha_box)).setText(server.lastCode(MOBILE));
        ((CheckBox) activity.findViewById(R.id.check_box)).setChecked(true);
        activity.findViewById(R.id.login_button).performClick();
        View confirm = activity.findViewById(R.id.tomconfirm_box);
        waitFor("confirm", () -> confirm.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.confirm_box).performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // singleTask means the existing main instance gets the intent through onNewIntent instead
        // of a second one being created, which the controller reproduces next.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                context.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        main.newIntent(back).restart().resume();
        // The logged-in state shows the stop-taking-orders text and hides the login button.
        waitFor("logged-in state", () -> "停止接单".contentEquals(status.getText()));
        assertEquals(View.GONE, main.get().findViewById(R.id.login_button).getVisibility());
    }

    // LoginActivity's checks (bad phone, empty code, agreement unticked) and the server refusing a wrong code
    @Test
    public void loginChecks() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.phone_box);
        EditText code = activity.findViewById(R.id.captcha_box);
        View loading = activity.findViewById(R.id.load_box);
        View login = activity.findViewById(R.id.login_button);
        // A number starting with 12 fails the phone check, and the error is set on the field at
        // once.
        phone.setText("12012345678");
        activity.findViewById(R.id.captcha_button).performClick();
        assertEquals("请输入正确的手机号码", phone.getError().toString());
        phone.setText(MOBILE);
        login.performClick();
        assertEquals("请输入验证码", code.getError().toString());
        // With the agreement box unticked, a filled code only brings up the tips box, and the
        // loading view stays hidden.
        code.setText("000000");
        login.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tips_box).getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        ((CheckBox) activity.findViewById(R.id.check_box)).setChecked(true);
        login.performClick();
        // The server rejects the wrong code: its message shows as a toast, the token stays empty
        // and no confirm box appears.
        waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", TomUtils.getToken(context, "tom"));
        assertEquals(View.GONE, activity.findViewById(R.id.tomconfirm_box).getVisibility());
    }
}
