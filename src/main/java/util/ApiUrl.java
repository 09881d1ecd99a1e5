/*
 * Holds the endpoint data for server calls: two host base URLs read from string resources, the app
 * version and OS strings, and relative paths that begin with a slash so they can be joined onto a
 * host.
 */
package util;

import application.GApplication;

import com.alrivio.R;

/**
 * Every field is static final and is computed when the class first loads, so the first reference
 * needs GApplication.getInstance() to already return the running application; paths ending in "="
 * or "/", such as the error log, captcha init and BOM detail ones, expect a value appended.
 */
public class ApiUrl {
    //APP版本
    public static final String VERSION = SystemUtil.getCurrentVersionName(GApplication.getInstance());

    //URL
    public static final String HOST_URL = GApplication.getInstance().getResources().getString(R.string.official_host);
    public static final String HOST_PHP_URL = GApplication.getInstance().getResources().getString(R.string.official_php_host);

    public static final String OS = SystemUtil.getVersion();

    public static final String REGISTER = "/api/user/register";//注册

    public static final String GET_IMG_BASE_URL = "/api/comm/findImage";//获取图片的BaseUrl

    //URl 获取首页 图标地址
    public static final String HOME_TOP_IMAGE_ID = "/pmc/banners";
    /**
     * Unlike the other paths, this is a full absolute URL ending in "/", so it is not joined to a
     * host and callers append a suffix directly.
     */
    public static final String HOME_PriceDetail = "http://search.example/Web/Index/index#/wechat/priceDetail/";

    //获取提示词 api
    public static final String HOME_SUGGESTS = "/pmc/suggests";

    //获取首页清单数据
    public static final String HOME_SearchData = "/pmc/searchData";

    //检测账号注册地址
    public static final String IS_REGISTER_PHONE = "/api/user/checkPhoneIsRegister";

    //登录密码地址
    public static final String USER_LOGIN = "/api/user/logon";

    //验证码登录
    public static final String USER_LOGIN_CODE = "/api/user/captchaLogon";

    //重置密码
    public static final String RESET_PASSWORDS = "/api/user/findPassword";

    //上传异常日志
    public static final String COMMIT_ERROR_INFO_URL = "/Home/ApiAppBug/setAppErr?lang=1&bug=";

    //更换手机
    public static final String CHANGE_PHONE = "/api/user/changePhone";

    //修改密码
    public static final String CHANGE_PASSWORD = "/api/user/modifyPassword";

    //获取验证码 带滑动
    public static final String GET_GEETEST_INIT_ARGUMENTS = "/api/comm/initMobileCaptcha?t=";

    //发送验证码
    public static final String SEND_CHECK_CODE_GEETEST = "/api/comm/appSms";

    //用户意见反馈
    public static final String FEED_BACK = "/api/comm/feedback";

    //BOM详情接口
    public static final String BOMDetail = "/pmc/bom/bomDetail/";

    //BOM匹配接口
    public static final String BOMMatchAll = "/pmc/bom/matchAll";

    //图片上传接口
    public static final String FileUpload = "/pmc/bom/upload";
}
