package setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import params.AllRecogParams;

/** Values changed on a settings screen come back as typed recognition params. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    @SuppressWarnings("deprecation")
    public void changedSettingsAreReadBackTyped() {
        AllSetting screen = Robolectric.buildActivity(AllSetting.class).setup().get();
        assertEquals("全部识别设置", screen.getTitle().toString());

        ((EditTextPreference) screen.findPreference("_language")).setText("cmn-Hans-CN");
        ((ListPreference) screen.findPreference("prop")).setValue("1536");
        ((CheckBoxPreference) screen.findPreference("disable-punctuation")).setChecked(true);

        Map<String, Object> params = new AllRecogParams().fetch(PreferenceManager.getDefaultSharedPreferences(screen));
        assertEquals("cmn-Hans-CN", params.get("_language"));
        assertEquals(1536, params.get("prop"));
        assertEquals(true, params.get("disable-punctuation"));
        assertFalse(params.containsKey("nlu"));
    }
}
