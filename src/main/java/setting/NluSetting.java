/*
 * Sets the inherited setting and title fields to the setting_nlu XML resource.
 */
package setting;

import com.alrivio.R;

public class NluSetting extends CommonSetting {
    public NluSetting(){
        setting = R.xml.setting_nlu;
        title = "语义理解设置";
    }
}
