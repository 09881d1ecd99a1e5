/*
 * Checks MainActivity's tab switching. It checks which fragment sits in the container after each
 * tab click and how the work tab sends a logged-out user to LoginActivity. It also checks how the
 * stored "fragment_fragment_flag" picks the tab again after a pause and resume.
 */
package com.alrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import fragment.HomeFragment;
import fragment.MeFragment;
import fragment.WorkFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import util.PreferencesUtils;

/** The three tabs of MainActivity, the login gate of the work tab and the stored tab. */
public class MainTabsTest extends AppTest {

    private static Fragment shown(MainActivity activity) {
        // Idles first, so that pending fragment transactions are applied before the container is
        // read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tabsSwitchGateWorkOnLoginAndComeBackOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof HomeFragment);

        click(activity, R.id.checkbox_activity_main_me);
        assertTrue(shown(activity) instanceof MeFragment);

        click(activity, R.id.checkbox_activity_main_project);
        // Logged out, the work tab starts the login screen, keeps the Me tab shown and stores flag
        // "3".
        next(activity, LoginActivity.class);
        assertTrue(shown(activity) instanceof MeFragment);
        assertEquals("3", PreferencesUtils.getString(activity, "fragment_fragment_flag"));

        // A stored user_id alone lets the work tab open here; no server login is involved.
        PreferencesUtils.putString(activity, "user_id", "10001");
        click(activity, R.id.checkbox_activity_main_project);
        assertTrue(shown(activity) instanceof WorkFragment);
        assertEquals("2", PreferencesUtils.getString(activity, "fragment_fragment_flag"));

        PreferencesUtils.putString(activity, "fragment_fragment_flag", "3");
        // Resuming reads the stored flag, so writing "3" brings back the Me tab.
        controller.pause().resume();
        assertTrue(shown(activity) instanceof MeFragment);
    }
}
