/*
 * Sets the inherited setting and title fields to the setting_all XML resource.
 */
package setting;

import com.alrivio.R;

public class AllSetting extends CommonSetting {
    public AllSetting(){
        setting = R.xml.setting_all;
        title = "全部识别设置";
    }
}
