/*
 * Maps the server's six-digit status strings to Chinese messages for the user. The table is filled
 * once when the class loads and is only read afterwards.
 */
package util;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器返回状态码对应的提示文字
 */
public class ErrorCode {
    /**
     * Keys are compared as exact strings, so "0100001" or " 100001" finds no entry and gives the
     * fallback text.
     */
    private static final Map<String, String> CODE_NAMES = new HashMap<String, String>();

    static {
        CODE_NAMES.put("100001", "参数错误");
        CODE_NAMES.put("100002", "该手机号已注册");
        CODE_NAMES.put("100003", "该手机号未注册");
        CODE_NAMES.put("100004", "账号或密码错误");
        CODE_NAMES.put("100005", "短信验证码错误");
        CODE_NAMES.put("100006", "签名错误");
        CODE_NAMES.put("100007", "图形验证失败，请重试");
        CODE_NAMES.put("100008", "登录已失效，请重新登录");
        CODE_NAMES.put("100009", "原密码错误");
        CODE_NAMES.put("100010", "文件格式错误");
        CODE_NAMES.put("100011", "BOM不存在");
        CODE_NAMES.put("999999", "服务器错误");
    }

    /**
     * The text for a status the server sends. A status not listed above, null included, gives
     * "未知错误".
     */
    public static String getCodeName(String status) {
        String name = status == null ? null : CODE_NAMES.get(status);
        return name == null ? "未知错误" : name;
    }
}
