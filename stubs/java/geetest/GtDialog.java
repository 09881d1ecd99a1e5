// Stands in for the captcha widget (the captcha SDK's dialog): a plain dialog with one button that
// passes the check, written from its callers in this app.
package geetest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 安全验证 dialog. show() shows it and then reports gtCallReady(true). Its one button "验证" reports gtResult(true, json)
 * with geetest_challenge = params' challenge, geetest_validate = SHA-1 hex of the challenge and
 * geetest_seccode = validate + "|jordan", and dismisses. Cancelling it reports gtCallClose().
 */
public class GtDialog extends Dialog {

    private final JSONObject params;
    private GtListener gtListener;

    public GtDialog(Context context, JSONObject params, int theme) {
        super(context, theme);
        this.params = params == null ? new JSONObject() : params;
        setContentView(buildContent(context));
    }

    private View buildContent(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        root.setMinimumWidth((int) (260 * density));

        TextView title = new TextView(context);
        title.setText("安全验证");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button verify = new Button(context);
        verify.setText("验证");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerify();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = (int) (16 * density);
        root.addView(verify, buttonParams);
        return root;
    }

    public void setGtListener(GtListener listener) {
        this.gtListener = listener;
    }

    @Override
    public void show() {
        Context context = getContext();
        Activity activity = context instanceof Activity ? (Activity) context
                : context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() instanceof Activity
                ? (Activity) ((ContextWrapper) context).getBaseContext() : null;
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            // The screen is gone: there is no window to show the dialog in.
            if (gtListener != null) {
                gtListener.gtError();
            }
            return;
        }
        super.show();
        if (gtListener != null) {
            gtListener.gtCallReady(true);
        }
    }

    /**
     * One tap passes the check, and geetest_validate is worked out on the device from the
     * challenge. The real captcha widget instead has the user solve a puzzle and takes that value
     * from the captcha service.
     */
    private void onVerify() {
        String challenge = params.optString("challenge");
        String validate = sha1Hex(challenge);
        JSONObject result = new JSONObject();
        try {
            result.put("geetest_challenge", challenge);
            result.put("geetest_validate", validate);
            result.put("geetest_seccode", validate + "|jordan");
        } catch (JSONException e) {
            if (gtListener != null) {
                gtListener.gtError();
            }
            dismiss();
            return;
        }
        if (gtListener != null) {
            gtListener.gtResult(true, result.toString());
        }
        dismiss();
    }

    @Override
    public void cancel() {
        super.cancel();
        if (gtListener != null) {
            gtListener.gtCallClose();
        }
    }

    private static String sha1Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface GtListener {
        void gtResult(boolean success, String result);

        void gtCallClose();

        void gtCallReady(Boolean status);

        void gtError();
    }
}
