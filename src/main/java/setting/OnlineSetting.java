/*
 * Sets the inherited setting and title fields to the setting_online XML resource.
 */
package setting;

import com.alrivio.R;

/**
 * Description: 在线识别设置
 */
public class OnlineSetting extends CommonSetting {
	public OnlineSetting(){
		setting = R.xml.setting_online;
		title = "在线识别设置";
	}
}
