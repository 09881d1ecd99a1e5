/*
 * Sets the inherited setting and title fields to the setting_offline XML resource.
 */
package setting;

import com.alrivio.R;

/**
 * Description: 离线参数设置
 */
public class OfflineSetting extends CommonSetting {
	public OfflineSetting(){
		setting = R.xml.setting_offline;
		title = "离线命令词设置";
	}
}
