/*
 * Builds and sends crash reports. uncaughtException turns a thread and throwable into text, and
 * buildContent puts version, OS, device and time lines in front of it. commitErrorInfoRequest then
 * URL-encodes the whole text into a GET request whose reply and failure are both ignored. Each
 * step's output fits the next one's input.
 */
package galradex;

import android.os.Build;

import org.json.JSONException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.ApiUrl;
import util.MLog;
import util.OkHttp3Util;

/**
 * 异常日志的生成与提交
 */
public class DiposeExUtils {

    /**
     * 异常信息：线程名 + 完整堆栈（含 cause）
     */
    public static StringBuilder uncaughtException(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        // A null thread is written as "unknown"; ex must not be null, because its stack trace is
        // printed without a check.
        sb.append("Thread: ").append(thread != null ? thread.getName() : "unknown").append("\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // The PrintWriter is flushed before the StringWriter is read, so nothing still buffered is
        // lost.
        printWriter.flush();
        sb.append(writer.toString());
        return sb;
    }

    /**
     * 日志内容：版本、系统、机型、时间、异常信息
     */
    public static StringBuilder buildContent(String bugContent) {
        StringBuilder sb = new StringBuilder();
        sb.append("Version: ").append(ApiUrl.VERSION).append("\n");
        sb.append("OS: ").append(ApiUrl.OS).append("\n");
        sb.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        // The time is local device time in a fixed 24-hour pattern, and Locale.CHINA fixes the
        // digit style.
        sb.append("Time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())).append("\n");
        // A null body leaves only the four header lines.
        sb.append(bugContent == null ? "" : bugContent);
        return sb;
    }

    /**
     * 提交服务器，结果不处理
     */
    public static void commitErrorInfoRequest(StringBuilder content) {
        String url;
        try {
            // The whole report goes into the query string, UTF-8 encoded, so a space becomes + and
            // a newline becomes %0A.
            url = ApiUrl.HOST_PHP_URL + ApiUrl.COMMIT_ERROR_INFO_URL + URLEncoder.encode(content.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch only logs and gives up without
            // sending.
            MLog.e("commitErrorInfoRequest: " + e.getMessage());
            return;
        }
        OkHttp3Util.getJson(url, new OkHttp3Util.OnPostDownListener() {
            @Override
            public void onDownSuccess(String json) throws JSONException {
            }

            @Override
            public void onDownFailure() {
            }
        });
    }
}
