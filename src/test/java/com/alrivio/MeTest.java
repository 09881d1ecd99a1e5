/*
 * Covers the Me tab's account features against the test server: password change, feedback, the
 * logged-in and logged-out layouts, and the phone-number change. Screens are reached by clicking
 * rows of the Me tab, or built directly when only their own checks matter. logIn and the request
 * classes are also called directly with callbacks, and the tests wait until those callbacks fire.
 * Several tests end by logging in with the changed data, which proves the server kept the change.
 */
package com.alrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import application.GApplication;

import java.util.concurrent.atomic.AtomicReference;

import modle.LoginModel;
import modle.RegisterModel;
import modle.request.LoginModelRequest;
import modle.request.RegisterModelRequest;
import modle.request.ShareDataModelRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.PreferencesUtils;

/** Change password, feedback, the me tab, the change-phone call. */
public class MeTest extends AppTest {

    /** Starts the app, opens the me tab and clicks the given row there. */
    private static MainActivity meTabClick(int id) {
        // setup() takes the activity to resumed, so the tab click and the row click find laid-out
        // views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.checkbox_activity_main_me);
        click(main, id);
        return main;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static LoginModel logIn(String phone, String password) {
        // The callback sets the model later, so it is held in an AtomicReference and the test
        // waits until it is non-null.
        AtomicReference<LoginModel> model = new AtomicReference<>();
        LoginModelRequest.getLoginModel(phone, password, GApplication.getInstance(), model::set);
        waitFor(() -> model.get() != null);
        return model.get();
    }

    @Test
    public void changePasswordFromMeTab() {
        String phone = newPhone();
        registerAndLogIn(phone, "secret1");
        ChangePwdActivity screen = next(meTabClick(R.id.fragment_me_changepsw), ChangePwdActivity.class);

        // The server refuses a wrong old password with a toast, and the screen stays open.
        type(screen, R.id.edittext_activity_change_pwd_old, "wrong99");
        type(screen, R.id.edittext_activity_change_pwd_new, "secret2");
        click(screen, R.id.button_activity_change_pwd_commit);
        waitForToast("原密码错误");
        assertFalse(screen.isFinishing());

        type(screen, R.id.edittext_activity_change_pwd_old, "secret1");
        click(screen, R.id.button_activity_change_pwd_commit);
        // With the right old password the change succeeds and the screen closes.
        waitForToast("密码修改成功");
        assertTrue(screen.isFinishing());
        // No password is kept on the device afterwards; this two-argument read gives null for it.
        assertNull(PreferencesUtils.getString(screen, "user_password"));
        // Logging in with the new password must return the user id already stored, which proves
        // the same account was changed.
        assertEquals(PreferencesUtils.getString(screen, "user_id"), logIn(phone, "secret2").getUserId());
    }

    @Test
    public void feedbackFromMeTabIsKeptByServer() {
        String phone = newPhone();
        registerAndLogIn(phone, "secret1");
        FeedbackActivity screen = next(meTabClick(R.id.fragment_me_feedback), FeedbackActivity.class);

        // Adding the phone makes the content unique to this test run, so the server's list can be
        // matched exactly.
        type(screen, R.id.edittext_activity_feedback_content, "search is slow " + phone);
        type(screen, R.id.edittext_activity_feedback_contact, "13900000000");
        click(screen, R.id.button_activity_feedback_commit);
        waitForToast("提交成功");
        assertTrue(screen.isFinishing());
        String userId = PreferencesUtils.getString(screen, "user_id");
        // The server keeps each feedback as user id, contact and content joined by single spaces.
        assertTrue(server.feedbacks().contains(userId + " 13900000000 search is slow " + phone));
    }

    @Test
    public void meTabShowsVersionDialogAboutAndLogsOut() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.checkbox_activity_main_me);
        // Logged out, the login and register block is shown, and the user block and the logout row
        // are hidden.
        assertEquals(View.VISIBLE, visibility(main, R.id.fragment_me_islogin_linear));
        assertEquals(View.GONE, visibility(main, R.id.fragment_me_linear));
        assertEquals(View.GONE, visibility(main, R.id.fragment_me_logout));
        assertEquals("1.0.0", ((TextView) main.findViewById(R.id.fragment_me_tx_versionnum)).getText().toString());
        // Each of the two rows must start its own screen.
        click(main, R.id.fragment_me_login);
        next(main, LoginActivity.class);
        click(main, R.id.fragment_me_register);
        next(main, RegisterActivity.class);

        click(main, R.id.fragment_me_update);
        // The update row shows a dialog; its single sure button closes it once the main looper has
        // run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.textview_include_popupwindow_new_dialog_style_alone_sure_button_layout_sure).performClick();
        idle();
        assertFalse(dialog.isShowing());

        click(main, R.id.fragment_me_about);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("Alrivio", ((TextView) about.findViewById(R.id.textview_activity_about_name)).getText().toString());
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.textview_activity_about_version)).getText().toString());

        // The login happens outside the activity, so a pause and resume is needed for the Me tab
        // to redraw as logged in.
        registerAndLogIn(newPhone(), "secret1");
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, visibility(main, R.id.fragment_me_islogin_linear));
        assertEquals(View.VISIBLE, visibility(main, R.id.fragment_me_linear));
        assertEquals(View.VISIBLE, visibility(main, R.id.fragment_me_logout));
        SharedPreferences cookies = main.getSharedPreferences("cookieStore", Context.MODE_PRIVATE);
        // The login left session cookies in cookieStore.
        assertFalse(cookies.getAll().isEmpty());

        // Logout empties user_id and every cookie, and the layout returns to the logged-out one.
        click(main, R.id.fragment_me_logout);
        assertEquals("", PreferencesUtils.getString(main, "user_id"));
        assertTrue(cookies.getAll().isEmpty());
        assertEquals(View.VISIBLE, visibility(main, R.id.fragment_me_islogin_linear));
        assertEquals(View.GONE, visibility(main, R.id.fragment_me_linear));
        assertEquals(View.GONE, visibility(main, R.id.fragment_me_logout));
    }

    @Test
    public void changePhoneThenNewNumberLogsIn() {
        String phone = newPhone();
        String newPhone = newPhone();
        registerAndLogIn(phone, "secret1");
        // A bare Activity serves as the context for calling the requests directly.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String code = smsCode(activity, newPhone, "1");
        AtomicReference<RegisterModel> model = new AtomicReference<>();

        // Picks a code that differs from the real one in every case.
        String wrong = code.equals("000000") ? "000001" : "000000";
        RegisterModelRequest.changePhoneNumberCommitRequest(newPhone, wrong, activity, model::set);
        waitForToast("短信验证码错误");
        // On a refused code the callback is not called, so the model stays null.
        assertNull(model.get());

        RegisterModelRequest.changePhoneNumberCommitRequest(newPhone, code, activity, model::set);
        waitFor(() -> model.get() != null);
        String userId = PreferencesUtils.getString(activity, "user_id");
        // The account survives the change: the returned id matches the stored one, and the old
        // password logs in with the new phone.
        assertEquals(userId, model.get().getUserId());
        assertEquals(userId, logIn(newPhone, "secret1").getUserId());
    }

    /** Every call that rotates the token must store the new one, or the next call is refused. */
    @Test
    public void tokenCallsEachStoreTheNextToken() {
        String phone = newPhone();
        registerAndLogIn(phone, "secret1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array counts callbacks, since a lambda cannot assign a local variable.
        // Each wait for the next count makes the calls run one after another, so each call uses
        // the token the previous one stored.
        int[] done = {0};
        ShareDataModelRequest.passwordChangeCommitRequest("secret1", "secret2", activity, () -> done[0]++);
        waitFor(() -> done[0] == 1);
        ShareDataModelRequest.feedBackCommitReuqest("one", phone, activity, () -> done[0]++);
        waitFor(() -> done[0] == 2);
        String newPhone = newPhone();
        // A real code for the new number, so the phone change succeeds and also rotates the token.
        String code = smsCode(activity, newPhone, "1");
        RegisterModelRequest.changePhoneNumberCommitRequest(newPhone, code, activity, m -> done[0]++);
        waitFor(() -> done[0] == 3);
        // The last feedback depends on the token stored by the phone change.
        ShareDataModelRequest.feedBackCommitReuqest("two", newPhone, activity, () -> done[0]++);
        waitFor(() -> done[0] == 4);
    }

    @Test
    public void incompleteFormsAreRefusedOnTheScreen() {
        ChangePwdActivity pwd = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // Toasts are read at once, without waiting, so these checks must happen on the screen
        // before any request is sent.
        click(pwd, R.id.button_activity_change_pwd_commit);
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.edittext_activity_change_pwd_old, "secret1");
        click(pwd, R.id.button_activity_change_pwd_commit);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.edittext_activity_change_pwd_new, "12345");
        click(pwd, R.id.button_activity_change_pwd_commit);
        // A five-character new password is under the minimum of six named in the toast.
        assertEquals("密码只能是6-16位", ShadowToast.getTextOfLatestToast());
        assertFalse(pwd.isFinishing());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Content made only of spaces counts as empty.
        type(feedback, R.id.edittext_activity_feedback_content, "   ");
        click(feedback, R.id.button_activity_feedback_commit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }
}
