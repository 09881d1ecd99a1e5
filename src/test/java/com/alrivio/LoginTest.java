/*
 * Drives the password login, SMS-code login, registration and password-reset screens through
 * Robolectric against the test server, and checks what each one stores in preferences and cookies.
 * Small helpers open the Me tab, reach the login screen and fill its two fragments, which are
 * found by the tags "login_password" and "login_code". captchaTimesOut and getCode are used as a
 * pair on each code screen. The first points the screen's captcha at a silent local socket so one
 * check times out, and the second then passes the real captcha dialog and reads the code the
 * server sent. registered leaves an account on the server but clears the stored user id, token and
 * cookies, so a test starts logged out.
 */
package com.alrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import geetest.Geetest;
import geetest.GtDialog;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import util.PreferencesUtils;

/** Password login, SMS-code login, register and forgotten password, from the Me tab. */
public class LoginTest extends AppTest {

    /**
     * Runs before each test, and the grant is made on the application, so every activity the test
     * starts sees READ_PHONE_STATE as granted.
     */
    @Before
    public void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Reads with "" as the default, so a missing key and a key cleared by registered() compare the
     * same way.
     */
    private static String stored(String key) {
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    private static MainActivity meTab() {
        // A fresh MainActivity on each call; setup() takes it to resumed, so its views exist
        // before the Me tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.checkbox_activity_main_me);
        return main;
    }

    private static LoginActivity openLogin() {
        MainActivity main = meTab();
        tap(main.findViewById(R.id.fragment_me_login));
        // Returns the LoginActivity that the tap on the login row started, typed by the class
        // passed.
        return next(main, LoginActivity.class);
    }

    private static LoginActivity passwordLogin(String phone, String password) {
        LoginActivity login = openLogin();
        // Both login modes are fragments of one activity, and the phone field id is shared with
        // the code tab. The lookup must therefore go through this fragment's view to reach the
        // right field.
        View tab = login.getSupportFragmentManager().findFragmentByTag("login_password").getView();
        type(tab, R.id.edittext_activity_login_phone, phone);
        type(tab, R.id.edittext_activity_login_passWorld, password);
        // The login request is asynchronous, so callers wait on isFinishing or on a toast to see
        // how it ended.
        tap(tab.findViewById(R.id.button_activity_login_login));
        return login;
    }

    private static View codeTab(LoginActivity login, String phone) {
        // Tapping the tab label switches fragments; the visibility check confirms the code tab is
        // shown before anything is typed into it.
        tap(login.findViewById(R.id.textview_activity_login_tab_code));
        View tab = login.getSupportFragmentManager().findFragmentByTag("login_code").getView();
        assertEquals(View.VISIBLE, tab.getVisibility());
        type(tab, R.id.edittext_activity_login_phone, phone);
        return tab;
    }

    private static Button button(View view) {
        // Depth-first: a view's children are searched before the view itself, so the first Button
        // in layout order wins. A leaf that is not a Button yields null. This is used where the
        // button's id is not known, as in the captcha dialog.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof Button ? (Button) view : null;
    }

    /** Taps "get code", passes the captcha dialog and returns the code the server sent. */
    private static String getCode(View root, int id, String phone) {
        // Kept so the check below can prove a new code was sent: it fails if the server's last
        // code for this phone did not change.
        String before = server.lastSmsCode(phone);
        TextView getCode = (TextView) root.findViewById(id);
        tap(getCode);
        // The captcha dialog appears only after its setup request answers, hence the wait for a
        // showing GtDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GtDialog && ShadowDialog.getLatestDialog().isShowing());
        // Clicking the first Button in the dialog's window passes the check.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        waitFor(() -> getCode.getText().toString().endsWith("秒"));
        // The countdown starts at 60, so 60, or 50 to 59, means fewer than about ten seconds have
        // passed; for example "58秒" matches.
        assertTrue(getCode.getText().toString().matches("(60|5\\d)秒"));
        // The button stays unclickable while counting down, so a second code cannot be requested
        // early.
        assertFalse(getCode.isClickable());
        assertNotEquals(before, server.lastSmsCode(phone));
        return server.lastSmsCode(phone);
    }

    /**
     * Taps "get code" while the captcha server accepts but never answers: the check times out, the
     * loading dialog closes and the task ends, so the next tap can run its own check.
     */
    private static void captchaTimesOut(Object screen, View getCode) throws Exception {
        // Port 0 lets the system pick a free port. The socket accepts connections but never reads
        // or answers, so the captcha request can only end by timing out. The try block closes the
        // socket afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            Geetest captcha = new Geetest("http://127.0.0.1:" + silent.getLocalPort() + "/");
            captcha.setTimeout(300);
            // The screen itself is the listener, so it must implement GeetestListener; it is
            // either the login fragment or an activity.
            captcha.setGeetestListener((Geetest.GeetestListener) screen);
            // The screen's own captcha is saved here and put back at the end, so getCode runs
            // against the real captcha server.
            Geetest before = ReflectionHelpers.getField(screen, "captcha");
            ReflectionHelpers.setField(screen, "captcha", captcha);
            tap(getCode);
            // mGtAppDlgTask stays null until the tap starts the task; waiting for FINISHED shows
            // that the timeout ended it.
            waitFor(() -> ReflectionHelpers.getField(screen, "mGtAppDlgTask") != null
                    && ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(screen, "mGtAppDlgTask")).getStatus() == AsyncTask.Status.FINISHED);
            // The loading dialog opened for the check must be closed again once the check has
            // timed out.
            assertFalse(((Dialog) ReflectionHelpers.getField(screen, "progressDialog")).isShowing());
            ReflectionHelpers.setField(screen, "captcha", before);
        }
    }

    /** A registered phone, logged out again. */
    private static String registered(String password) {
        String phone = newPhone();
        // registerAndLogIn creates the account; the clears below then log the app out while the
        // account stays on the server.
        registerAndLogIn(phone, password);
        Context app = RuntimeEnvironment.getApplication();
        PreferencesUtils.putString(app, "user_id", "");
        PreferencesUtils.putString(app, "api_token", "");
        // commit() writes synchronously, so the cookies are gone before the next request is made.
        app.getSharedPreferences("cookieStore", Context.MODE_PRIVATE).edit().clear().commit();
        return phone;
    }

    @Test
    public void passwordLoginStoresTheUserAndSessionAndCloses() throws Exception {
        String phone = registered("secret1");
        LoginActivity login = passwordLogin(phone, "secret1");
        // The login screen finishes only after a successful login, so this wait is the success
        // signal.
        waitFor(login::isFinishing);
        assertFalse(stored("user_id").isEmpty());
        // The phone is stored as the user name, while no password is kept: it reads back as the
        // empty default.
        assertEquals(phone, stored("user_name"));
        assertEquals("", stored("user_password"));
        assertFalse(stored("api_token").isEmpty());
        // A non-empty cookieStore shows that the session cookie from the login response was
        // persisted.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("cookieStore", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void smsLoginSendsACodeCountsDownAndLogsIn() throws Exception {
        String phone = registered("secret1");
        LoginActivity login = openLogin();
        View tab = codeTab(login, phone);
        // The first tap times out on purpose. The tap inside getCode must still reach a fresh
        // captcha and a code, which shows the failed check left nothing behind.
        captchaTimesOut(login.getSupportFragmentManager().findFragmentByTag("login_code"), tab.findViewById(R.id.textview_vc_get_code_btn));
        String code = getCode(tab, R.id.textview_vc_get_code_btn, phone);
        TextView getCode = (TextView) tab.findViewById(R.id.textview_vc_get_code_btn);
        // Advancing the main looper's clock by 61 seconds runs the whole 60-second countdown in
        // one step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After the countdown the label shows the retry text and the button is clickable again.
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // Logging in with the code that was really sent must finish the screen and store both a
        // user id and a token.
        type(tab, R.id.edittext_vc_code, code);
        tap(tab.findViewById(R.id.button_activity_login_login));
        waitFor(login::isFinishing);
        assertFalse(stored("user_id").isEmpty());
        assertFalse(stored("api_token").isEmpty());
    }

    @Test
    public void registerStoresTheNewUserAndShowsTheAgreement() throws Exception {
        MainActivity main = meTab();
        tap(main.findViewById(R.id.fragment_me_register));
        RegisterActivity register = next(main, RegisterActivity.class);
        View root = register.getWindow().getDecorView();
        String phone = newPhone();
        type(root, R.id.edittext_activity_register_user_phone, phone);
        // As in the SMS login test, one captcha check times out before the real one runs.
        captchaTimesOut(register, root.findViewById(R.id.textview_activity_register_get_code_btn));
        type(root, R.id.edittext_activity_register_user_code, getCode(root, R.id.textview_activity_register_get_code_btn, phone));
        type(root, R.id.edittext_activity_register_user_pwd, "secret1");
        tap(register.findViewById(R.id.button_activity_register_btn));
        // Registration also logs the user in; the wait ends once a user id is stored, and again no
        // password is kept.
        waitFor(() -> !stored("user_id").isEmpty());
        assertEquals("", stored("user_password"));

        // The agreement link opens RegisterNoteActivity, whose WebView receives the agreement as
        // data with a base URL; the text is read through the shadow.
        tap(register.findViewById(R.id.textview_activity_agree_note));
        RegisterNoteActivity note = next(register, RegisterNoteActivity.class);
        WebView web = (WebView) note.findViewById(R.id.webview_activity_registernote_web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("用户注册协议"));
    }

    @Test
    public void forgottenPasswordSetsANewOneThatLogsIn() throws Exception {
        String phone = registered("secret1");
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.textview_activity_login_forget_passWord));
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        View root = forget.getWindow().getDecorView();
        type(root, R.id.edittext_activity_forgetpwd_register_user_phone, phone);
        // The reset screen goes through the same timed-out captcha, then the real captcha and the
        // code, as registration does.
        captchaTimesOut(forget, root.findViewById(R.id.textview_activity_forgetpwd_register_get_code_btn));
        type(root, R.id.edittext_activity_forgetpwd_register_user_code,
                getCode(root, R.id.textview_activity_forgetpwd_register_get_code_btn, phone));
        type(root, R.id.edittext_activity_forgetpwd_register_user_newpassword, "secret2");
        tap(forget.findViewById(R.id.button_activity_forgetpwd_next_btn));
        // Finishing the reset also leaves a token stored, so the reset logs the user in.
        waitFor(forget::isFinishing);
        assertFalse(stored("api_token").isEmpty());

        // A new login with the new password must finish, which proves the server changed it.
        LoginActivity again = passwordLogin(phone, "secret2");
        waitFor(again::isFinishing);
    }

    @Test
    public void badPhoneWrongPasswordWrongCodeRegisteredPhoneAndShortPasswordAreRefused() throws Exception {
        String phone = registered("secret1");
        // A ten-digit number, refused by the phone format check.
        passwordLogin("1238000000", "secret1");
        waitForToast("请填写正确的手机号码");
        // The server refuses a wrong password for a real account; the same login screen is then
        // reused for the code tab.
        LoginActivity login = passwordLogin(phone, "wrong1");
        waitForToast("账号或密码错误");

        View tab = codeTab(login, phone);
        // smsCode yields the code actually sent. Typing 111111 when that is 000000, and 000000
        // otherwise, guarantees a wrong code.
        String sent = smsCode(login, phone, "1");
        type(tab, R.id.edittext_vc_code, sent.equals("000000") ? "111111" : "000000");
        tap(tab.findViewById(R.id.button_activity_login_login));
        waitForToast("短信验证码错误");
        // After the refused code the screen stays open and no user id is stored.
        assertFalse(login.isFinishing());
        assertEquals("", stored("user_id"));

        // Built directly rather than through the Me tab, since only this screen's own checks are
        // under test.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View root = register.getWindow().getDecorView();
        type(root, R.id.edittext_activity_register_user_phone, phone);
        // Asking for a code for an already registered phone is refused.
        tap(register.findViewById(R.id.textview_activity_register_get_code_btn));
        waitForToast("该手机号已注册");
        type(root, R.id.edittext_activity_register_user_phone, newPhone());
        type(root, R.id.edittext_activity_register_user_code, "123456");
        // A fresh phone and a code are filled in, and the toast then shows that the five-character
        // password, below the minimum of six, is what gets refused.
        type(root, R.id.edittext_activity_register_user_pwd, "12345");
        tap(register.findViewById(R.id.button_activity_register_btn));
        waitForToast("密码只能是6-16位");
    }
}
