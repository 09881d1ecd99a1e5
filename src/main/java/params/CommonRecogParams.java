/*
 * Reads recognition settings out of SharedPreferences. Subclasses fill the three key lists, and
 * fetch turns each stored value into the type of its list. Keys with no stored value are left out
 * of the map.
 */
package params;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 识别参数：按类型列出设置里的键，fetch 读出已保存的值
 */
public class CommonRecogParams {

    protected ArrayList<String> stringParams = new ArrayList<String>();

    protected ArrayList<String> intParams = new ArrayList<String>();

    protected ArrayList<String> boolParams = new ArrayList<String>();

    /**
     * 只取设置过的键；整数在设置里存成字符串，这里转成 Integer
     */
    public Map<String, Object> fetch(SharedPreferences sp) {
        // One snapshot of all stored values serves every lookup below.
        Map<String, ?> all = sp.getAll();
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : stringParams) {
            Object value = all.get(key);
            if (value != null) {
                map.put(key, value.toString());
            }
        }
        for (String key : intParams) {
            Object value = all.get(key);
            if (value instanceof Number) {
                map.put(key, ((Number) value).intValue());
            } else if (value != null) {
                // A stored " 12 " becomes 12 after trim; text such as "abc" leaves the key out of
                // the map.
                try {
                    map.put(key, Integer.parseInt(value.toString().trim()));
                } catch (NumberFormatException e) {
                    // 不是整数则忽略
                }
            }
        }
        for (String key : boolParams) {
            Object value = all.get(key);
            if (value instanceof Boolean) {
                map.put(key, value);
            } else if (value != null) {
                // Only "true", in any case, gives true; any other text, such as "yes", gives false
                // rather than being skipped.
                map.put(key, Boolean.parseBoolean(value.toString().trim()));
            }
        }
        return map;
    }
}
