// The client side of the captcha check: asks the captcha server (GET of the given url) for the
// parameters the captcha dialog needs. Small replacement for the captcha SDK's class of this name,
// written from its callers in this app.
package geetest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * checkServer() blocks: call it off the main thread (the callers use an AsyncTask). The listener's
 * callbacks come on that same thread.
 */
public class Geetest {

    private final String captchaURL;
    private int timeout = 10000;
    private boolean success = false;
    private GeetestListener geetestListener;
    private volatile HttpURLConnection connection;

    public Geetest(String url) {
        this.captchaURL = url;
    }

    /** Connect and read timeout of checkServer, in ms. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setGeetestListener(GeetestListener listener) {
        this.geetestListener = listener;
    }

    /**
     * GETs the url and returns its JSON reply, remembering whether it says "success": 1.
     * Returns null when the request fails, times out (then readContentTimeout() is called) or the
     * reply is not a JSON object (then receiveInvalidParameters() is called), and when
     * cancelReadConnection() cut it off.
     */
    public JSONObject checkServer() {
        success = false;
        boolean timedOut = false;
        boolean invalid = false;
        JSONObject result = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(captchaURL).openConnection();
            connection = conn;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String body = readAll(conn.getInputStream());
                try {
                    result = new JSONObject(body);
                    success = result.optInt("success") == 1;
                } catch (JSONException e) {
                    invalid = true;
                }
            }
        } catch (SocketTimeoutException e) {
            timedOut = true;
        } catch (IOException e) {
            result = null;
        } catch (RuntimeException e) {
            // A malformed url or a connection torn down from another thread.
            result = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            connection = null;
        }
        // The listener may not return (the callers loop a Looper in readContentTimeout), so it is
        // called last, after the connection is closed.
        if (timedOut && geetestListener != null) {
            geetestListener.readContentTimeout();
        } else if (invalid && geetestListener != null) {
            geetestListener.receiveInvalidParameters();
        }
        return result;
    }

    /** Whether the last checkServer reply said "success": 1. */
    public boolean getSuccess() {
        return success;
    }

    /** Cuts off a checkServer running on another thread; it then returns null. */
    public void cancelReadConnection() {
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    public interface GeetestListener {
        void readContentTimeout();

        void submitPostDataTimeout();

        void receiveInvalidParameters();
    }
}
