/*
 * Password login screen for a phone number. onCreateView inflates the layout, binds the views,
 * fetches the application singleton and then wires the listeners, in that order, because initEvent
 * uses the views that initView finds. Each edit to either field runs judgeButtonClick, which shows
 * or hides the clear icons and restyles the login button. A tap on login reads both trimmed fields
 * and passes them to loginRequest. loginRequest checks the phone format and sends the request
 * through LoginModelRequest; its callback stores the user id and phone in preferences and may ask
 * the host to close through FinishLoginActivityOnClickListener.
 */
package fragment.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import application.GApplication;

import com.alrivio.ForgetPwdActivity;
import com.alrivio.R;
import com.alrivio.RegisterActivity;

import modle.LoginModel;
import modle.LoginModelInterface;
import modle.request.LoginModelRequest;

import util.NoDoubleClickUtils;
import util.PreferencesUtils;
import util.ToastUtil;
import util.ValidationUtil;
import util.ViewUtil;

public class LoginPasswordFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText edittext_activity_login_passWorld;
    private EditText edittext_activity_login_phone;
    private ImageView imagview_activity_login_phone_delete;
    private ImageView imagview_activity_login_passWorld_delete;
    private Button button_activity_login_login;
    private TextView textview_activity_login_create;
    private TextView textview_activity_login_forget_passWord;
    private ImageView imageview_activity_login_wechat;
    /**
     * Trimmed input from the last login tap; loginRequest takes these as parameters of the same
     * names, which hide the fields inside it.
     */
    private String user;
    private String password;
    /**
     * Filled in initData and used as the context both for the login request and for the preference
     * writes in its callback.
     */
    private GApplication gApplication;
    /**
     * Host context saved in onAttach; used to build navigation intents and for CookieSyncManager
     * on older platforms.
     */
    private Context mcontext;
    private CheckBox checkbox_activity_login_isVisible;
    /**
     * Optional host callback; it stays null unless the setter is called, and the login callback
     * checks for that before using it.
     */
    private FinishLoginActivityOnClickListener finishLoginActivityOnClickListener;

    public void setFinishLoginActivityOnClickListener(FinishLoginActivityOnClickListener finishLoginActivityOnClickListener) {
        this.finishLoginActivityOnClickListener = finishLoginActivityOnClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so container plays no part in resolving the
        // root's layout attributes.
        View layout = inflater.inflate(R.layout.fragment_login_password, null);
        // initView must run before initEvent, which calls methods on every view field that
        // initView assigns.
        initView(layout);
        initData();
        initEvent();
        return layout;
    }

    /**
     * Sends clicks and checkbox changes to this fragment, and re-checks both fields after any text
     * change.
     */
    private void initEvent() {
        button_activity_login_login.setOnClickListener(this);
        textview_activity_login_create.setOnClickListener(this);
        textview_activity_login_forget_passWord.setOnClickListener(this);
        imagview_activity_login_phone_delete.setOnClickListener(this);
        imagview_activity_login_passWorld_delete.setOnClickListener(this);
        imageview_activity_login_wechat.setOnClickListener(this);
        checkbox_activity_login_isVisible.setOnCheckedChangeListener(this);
        edittext_activity_login_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers run the same check after every edit, so the icons and button style
                // follow the current contents of both fields.
                judgeButtonClick();
            }
        });
        edittext_activity_login_passWorld.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                judgeButtonClick();
            }
        });
    }

    private void initData() {
        gApplication = GApplication.getInstance();
    }


    private void initView(View layout) {
        button_activity_login_login = (Button) layout.findViewById(R.id.button_activity_login_login);
        textview_activity_login_create = (TextView) layout.findViewById(R.id.textview_activity_login_create);
        textview_activity_login_forget_passWord = (TextView) layout.findViewById(R.id.textview_activity_login_forget_passWord);
        edittext_activity_login_phone = (EditText) layout.findViewById(R.id.edittext_activity_login_phone);
        edittext_activity_login_passWorld = (EditText) layout.findViewById(R.id.edittext_activity_login_passWorld);
        imagview_activity_login_phone_delete = (ImageView) layout.findViewById(R.id.imagview_activity_login_phone_delete);
        imagview_activity_login_passWorld_delete = (ImageView) layout.findViewById(R.id.imagview_activity_login_passWorld_delete);
        imageview_activity_login_wechat = (ImageView) layout.findViewById(R.id.imageview_activity_login_wechat);
        checkbox_activity_login_isVisible = (CheckBox) layout.findViewById(R.id.checkbox_activity_login_isVisible);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void onClick(View v) {
        // A click that NoDoubleClickUtils reports as a fast repeat is ignored for every view
        // handled below.
        boolean fastDoubleClick = NoDoubleClickUtils.isFastDoubleClick();
        if (!fastDoubleClick) {
            switch (v.getId()) {
                case R.id.imagview_activity_login_phone_delete:
                    // Clearing the text fires the watcher, which then hides this icon and returns
                    // the login button to its grey style.
                    edittext_activity_login_phone.setText("");
                    break;
                case R.id.imagview_activity_login_passWorld_delete:
                    edittext_activity_login_passWorld.setText("");
                    break;
                case R.id.textview_activity_login_forget_passWord:
                    Intent intent = new Intent(mcontext, ForgetPwdActivity.class);
                    ViewUtil.startActivity(mcontext, intent);
                    break;
                case R.id.textview_activity_login_create:
                    Intent registerIntent = new Intent(mcontext, RegisterActivity.class);
                    ViewUtil.startActivity(mcontext, registerIntent);
                    break;
                case R.id.button_activity_login_login:
                    // Values are trimmed, so input made only of spaces counts as empty and
                    // loginRequest sends nothing.
                    user = edittext_activity_login_phone.getText().toString().trim();
                    password = edittext_activity_login_passWorld.getText().toString().trim();
                    // Any exception from building or sending the request is printed and swallowed,
                    // so the screen stays as it was.
                    try {
                        loginRequest(user, password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_activity_login_isVisible:
                if (isChecked) {
                    // The variation flag takes effect only when combined with TYPE_CLASS_TEXT;
                    // checked shows the password in plain text, unchecked masks it again.
                    edittext_activity_login_passWorld.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    edittext_activity_login_passWorld.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                break;
        }
    }

    /**
     * Runs only when both values are non-empty; judgeButtonClick only restyles the button, so this
     * check is what stops empty submissions, and it shows no message.
     */
    private void loginRequest(String user, String password) throws Exception {
        if (!user.isEmpty() && !password.isEmpty()) {
            try {
                // The pattern accepts exactly 11 digits that start with 1, followed by one of 3,
                // 4, 5, 7, 8 or 9. For example, 13812345678 passes, but 12812345678 fails on its
                // second digit. A ValidationException shows a toast and returns before any request
                // is sent.
                ValidationUtil.matches(user, "^1[345789][0-9]{9}$", "请填写正确的手机号码");
            } catch (ValidationUtil.ValidationException e) {
                ToastUtil.showMessage("请填写正确的手机号码");
                return;
            }
            LoginModelRequest.getLoginModel(user, password, gApplication, new LoginModelInterface() {
                @Override
                public void passLoginModel(LoginModel loginModel) {
                    // A null model is ignored: nothing is stored and no toast is shown.
                    if (loginModel != null) {
                        String userid = loginModel.getUserId();
                        loginModel.getCompanyId();
                        PreferencesUtils.putString(gApplication, "user_id", userid);
                        // The name is read again from the field when the callback runs, not taken
                        // from the value that was sent.
                        PreferencesUtils.putString(gApplication, "user_name", edittext_activity_login_phone.getText().toString().trim());

                        ToastUtil.showMessage("登录成功");
                        // The host is asked to finish only when the model reports isRegistered and
                        // a listener is set; otherwise only the success toast appears.
                        if (loginModel.isRegistered() && finishLoginActivityOnClickListener != null) {
                            finishLoginActivityOnClickListener.finishLoginActivity();
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes cookie for url into the WebView cookie store, reads it back, and returns true if any
     * cookie string is now stored for that url. Before Lollipop, CookieSyncManager.createInstance
     * has to be called before CookieManager is used.
     */
    public boolean syncCookie(String url, String cookie) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mcontext);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
        String newCookie = cookieManager.getCookie(url);
        return TextUtils.isEmpty(newCookie) ? false : true;
    }

    /**
     * Returns true when both trimmed fields are non-empty; each clear icon is shown only while its
     * own field has text.
     */
    private boolean judgeButtonClick() {
        boolean loginEnabled = false;
        String user = edittext_activity_login_phone.getText().toString().trim();
        String password = edittext_activity_login_passWorld.getText().toString().trim();
        if (!"".equals(user)) {
            imagview_activity_login_phone_delete.setVisibility(View.VISIBLE);
        } else {
            imagview_activity_login_phone_delete.setVisibility(View.GONE);
        }
        if (!"".equals(password)) {
            imagview_activity_login_passWorld_delete.setVisibility(View.VISIBLE);
        } else {
            imagview_activity_login_passWorld_delete.setVisibility(View.GONE);
        }
        if (!"".equals(user) && !"".equals(password)) {
            // When both fields have text, the button gets the active drawable and white text.
            // Otherwise it gets grey text and the default drawable. For example, phone "138" with
            // an empty password gives the grey style, with only the phone clear icon visible.
            button_activity_login_login.setBackgroundResource(R.drawable.selector_include_drawerlayout_activity_order_management_layout_sure_default_pic);
            button_activity_login_login.setTextColor(Color.parseColor("#FFFFFF"));
            loginEnabled = true;
        } else {
            button_activity_login_login.setTextColor(Color.parseColor("#666666"));
            button_activity_login_login.setBackgroundResource(R.drawable.coner_activity_create_order_button_defult_pic);
        }
        return loginEnabled;
    }

    /**
     * Implemented by the host so the fragment can end the login activity after a registered login
     * without depending on the activity's type.
     */
    public interface FinishLoginActivityOnClickListener {
        void finishLoginActivity();
    }
}
