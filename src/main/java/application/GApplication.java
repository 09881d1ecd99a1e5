package application;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

/**
 * The app's Application. It only remembers itself, so static code (ApiUrl, ToastUtil) can reach a
 * Context through getInstance().
 */
public class GApplication extends Application {

    private static GApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static GApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The device id from TelephonyManager. Returns "" when READ_PHONE_STATE is not granted, when
     * the device has no id, or when the system refuses it (newer Android throws SecurityException
     * for ordinary apps).
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public String getIMEI() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "";
            }
            String deviceId = telephonyManager.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (SecurityException e) {
            return "";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
