/*
 * Shows a preference screen built from the XML resource in setting and titled with title; a
 * subclass must set both before onCreate runs.
 */
package setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 识别设置公共界面：子类在构造方法里给出 setting（xml）和 title
 */
public class CommonSetting extends PreferenceActivity {

    protected int setting;

    protected String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        addPreferencesFromResource(setting);
    }
}
