package com.alrivio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import application.GApplication;

import geetest.Geetest;

import java.util.function.BooleanSupplier;

import modle.RegisterModel;
import modle.RegisterModelInterface;
import modle.ShareDataJsonChildInterface;
import modle.request.RegisterModelRequest;
import modle.request.ShareDataModelRequest;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import util.ApiUrl;
import util.NoDoubleClickUtils;
import util.PreferencesUtils;
import util.Sha1Util;

/**
 * Shared base of the app's tests: the stub server on 127.0.0.1:18080, a bounded wait that idles
 * the main looper while OkHttp works on its own threads, and account set-up through the app's own
 * requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;
    private static int nextPhone = (int) (System.nanoTime() % 100000);

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** A phone number no other test has used in this run. */
    protected static String newPhone() {
        return String.format("1380%07d", nextPhone++);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, failing after 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** A click that util.NoDoubleClickUtils lets through. */
    protected static void tap(View view) {
        ReflectionHelpers.setStaticField(NoDoubleClickUtils.class, "lastClickTime", 0L);
        view.performClick();
        idle();
    }

    /** The next activity the given one started, built and shown as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Passes the captcha and asks the server for an SMS code, as the screens do; returns the code. */
    protected static String smsCode(Activity activity, String phone, String authType) {
        JSONObject params = new Geetest(ApiUrl.HOST_URL + ApiUrl.GET_GEETEST_INIT_ARGUMENTS + 1).checkServer();
        String challenge = params.optString("challenge");
        String validate = Sha1Util.stringToSha1(challenge);
        String before = server.lastSmsCode(phone);
        ShareDataModelRequest.sendCheckCodeRequest(phone, authType, challenge, validate, validate + "|jordan",
                params.optInt("gt_server_status"), params.optString("userid"), activity, new ShareDataJsonChildInterface() {
                    public void callBack(String json) {
                    }

                    public void onDownFailure() {
                    }
                });
        waitFor(() -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
        return server.lastSmsCode(phone);
    }

    /** Registers the phone through the app's requests, leaving it logged in as RegisterActivity does. */
    protected static void registerAndLogIn(String phone, String password) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String code = smsCode(activity, phone, "1");
        RegisterModelRequest.registerCommitRequest(phone, password, code, activity, new RegisterModelInterface() {
            public void passRegisterModel(RegisterModel registerModel) {
                PreferencesUtils.putString(GApplication.getInstance(), "user_id", registerModel.getUserId());
            }
        });
        waitFor(() -> !"".equals(PreferencesUtils.getString(activity, "user_id", "")));
    }
}
