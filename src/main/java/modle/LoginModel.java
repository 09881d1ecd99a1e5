package modle;

import java.io.Serializable;

/**
 * The result of logon and captchaLogon. Gson fills the fields by name, so they must match the
 * reply keys userId, companyId and registered.
 */
public class LoginModel implements Serializable {
    private String userId;
    private String companyId;
    private boolean registered;

    public String getUserId() {
        return userId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public boolean isRegistered() {
        return registered;
    }
}
