/*
 * Gson target for a login reply, holding a status string, a newToken string and a LoginModel
 * result. LoginModelRequest checks the status first and uses the token and result only when it
 * equals "000000".
 */
package modle;

import java.io.Serializable;

public class LoginFristModel implements Serializable{
     private String newToken;
     private String status;
     private LoginModel result;

    public LoginFristModel(LoginModel result, String newToken,String status) {
        this.result = result;
        this.newToken = newToken;
        this.status = status;
    }

    public LoginModel getResult() {
        return result;
    }

    public void setResult(LoginModel result) {
        this.result = result;
    }

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
