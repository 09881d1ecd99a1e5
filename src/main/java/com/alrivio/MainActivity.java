/*
 * Shows one of three pages in R.id.container, with three checkboxes acting as the tab bar. The
 * selected page is remembered in the preference "fragment_fragment_flag" ("1" home, "2" work, "3"
 * me). onCreate resets it to "1", onResume reads it back to rebuild the page, and clicks write it.
 * The work page opens only when a non-empty "user_id" is stored; otherwise LoginActivity starts
 * instead.
 */
package com.alrivio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;

import fragment.HomeFragment;
import fragment.MeFragment;
import fragment.WorkFragment;

import util.MLog;
import util.PreferencesUtils;
import util.SystemStartBarUtils;

public class MainActivity extends AppCompatActivity
implements View.OnClickListener{

    /**
     * The three pages are built once with the activity, and the same instances are swapped into
     * the container on each switch.
     */
    private HomeFragment homeFragment = new HomeFragment();
    private MeFragment meFragment = new MeFragment();
    private WorkFragment workFragment = new WorkFragment();
    private String meFragmnetSkipFlag;
    private CheckBox checkbox_activity_main_home;
    private CheckBox checkbox_activity_main_project;
    private CheckBox checkbox_activity_main_me;
    /**
     * Placeholder view that is resized to the status bar height so the page content starts below
     * the transparent status bar.
     */
    private TextView textview_activity_main_statusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initEvent and before the layout params are read, because the
        // view fields are null until findViewById assigns them.
        setContentView(R.layout.activity_main);
        //每次开始都默认选择home
        PreferencesUtils.putString(MainActivity.this, "fragment_fragment_flag", "1");
        //设置状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        //设置状态栏为透明
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
        initView();
        initEvent();
        // Reads the system dimension named "status_bar_height" and writes it into the
        // placeholder's layout height.
        int status_bar_height = SystemStartBarUtils.getSystemComponentDimen(MainActivity.this, "status_bar_height");
        MLog.e("status_bar_height===" + status_bar_height);
        // 状态栏占位TextView的高度设为状态栏高度
        ViewGroup.LayoutParams layoutParams = textview_activity_main_statusBar.getLayoutParams();
        layoutParams.height = status_bar_height;
        textview_activity_main_statusBar.setLayoutParams(layoutParams);
        //设置默认进入home
        initHomeNewFragment();
    }

    /**
     * Routes all three tab clicks to the single onClick handler.
     */
    protected void initEvent() {
        checkbox_activity_main_home.setOnClickListener(MainActivity.this);
        checkbox_activity_main_project.setOnClickListener(MainActivity.this);
        checkbox_activity_main_me.setOnClickListener(MainActivity.this);

    }

    protected void initView() {
        checkbox_activity_main_home = (CheckBox) findViewById(R.id.checkbox_activity_main_home);
        checkbox_activity_main_project = (CheckBox) findViewById(R.id.checkbox_activity_main_project);
        checkbox_activity_main_me = (CheckBox) findViewById(R.id.checkbox_activity_main_me);
        textview_activity_main_statusBar = (TextView) findViewById(R.id.textview_activity_main_statusBar);
    }

    //初始话首页
    private void initHomeNewFragment() {
        // The field starts non-null, so this only rebuilds the page if the field was cleared.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }

        if (homeFragment != null) {
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, instead of throwing.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, homeFragment)
                    .commitAllowingStateLoss();
            // A CheckBox flips its own state when tapped, so all three are set explicitly. This
            // keeps exactly one checked, and re-checks the current tab if the user taps it again.
            checkbox_activity_main_home.setChecked(true);
            checkbox_activity_main_project.setChecked(false);
            checkbox_activity_main_me.setChecked(false);
            textview_activity_main_statusBar.setVisibility(View.VISIBLE);
        }
    }

    //初始话项目
    private void initWorkFragment() {
        if (workFragment == null) {
            workFragment = new WorkFragment();
        }

        if (workFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, workFragment)
                    .commitAllowingStateLoss();
            checkbox_activity_main_home.setChecked(false);
            checkbox_activity_main_project.setChecked(true);
            checkbox_activity_main_me.setChecked(false);
            textview_activity_main_statusBar.setVisibility(View.VISIBLE);

        }
    }

    //初始化我的页面
    private void initMeNewFragment() {
        if (meFragment == null) {
            meFragment = new MeFragment();
        }

        if (meFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, meFragment)
                    .commitAllowingStateLoss();
            checkbox_activity_main_home.setChecked(false);
            checkbox_activity_main_project.setChecked(false);
            checkbox_activity_main_me.setChecked(true);
            textview_activity_main_statusBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkMainOnResumeFragmentSelect();
    }

    /**
     * Runs on every resume, including right after onCreate, so a fresh launch replaces the
     * container with home a second time. An unknown or missing flag leaves the screen unchanged.
     */
    private void checkMainOnResumeFragmentSelect() {
        String fragmentSelectFlag = PreferencesUtils.getString(MainActivity.this, "fragment_fragment_flag");
        if ("3".equals(fragmentSelectFlag)) {
            initMeNewFragment();
        } else if ("1".equals(fragmentSelectFlag)) {
            initHomeNewFragment();
        } else if ("2".equals(fragmentSelectFlag)) {
            initWorkFragment();
        }

    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox_activity_main_home:
                initHomeNewFragment();
                //1表示home
                PreferencesUtils.putString(MainActivity.this, "fragment_fragment_flag", "1");
                break;
            case R.id.checkbox_activity_main_project:
                // Defaults to an empty string, and the null check also covers a stored null.
                String userid = PreferencesUtils.getString(MainActivity.this, "user_id", "");
                //判断是否登录
                if (userid == null || userid.equals("")) {
                    // The flag is not updated here, and the tap has left the work checkbox
                    // checked. On return from LoginActivity, onResume reads the old flag, for
                    // example "1", and calls initHomeNewFragment. That shows home and unchecks
                    // work again, unless the flag was changed meanwhile.
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    initWorkFragment();
                    //2表示work
                    PreferencesUtils.putString(MainActivity.this, "fragment_fragment_flag", "2");
                }
                break;

            case R.id.checkbox_activity_main_me:
                initMeNewFragment();
                //3表示me
                PreferencesUtils.putString(MainActivity.this, "fragment_fragment_flag", "3");
                break;
        }
    }
}
