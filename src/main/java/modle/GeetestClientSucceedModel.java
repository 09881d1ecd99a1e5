package modle;

/**
 * The captcha dialog's result JSON. The field names are the keys it sends, so Gson fills them by
 * name.
 */
public class GeetestClientSucceedModel {
    private String geetest_challenge;
    private String geetest_validate;
    private String geetest_seccode;

    public String getGeetest_challenge() {
        return geetest_challenge;
    }

    public String getGeetest_validate() {
        return geetest_validate;
    }

    public String getGeetest_seccode() {
        return geetest_seccode;
    }
}
