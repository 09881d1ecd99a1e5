/*
 * Gson target for a registration or phone-change reply, holding a status, a newToken and a
 * RegisterModel result. RegisterModelRequest checks the status and, on "000000", stores newToken
 * as "api_token" and passes the result on.
 */
package modle;

import java.io.Serializable;

public class RegisterFristModel implements Serializable{
     private String newToken;
     private String status;
     private RegisterModel result;

    public RegisterFristModel(RegisterModel result, String newToken,String status) {
        this.result = result;
        this.newToken = newToken;
        this.status = status;
    }

    public RegisterModel getResult() {
        return result;
    }

    public void setResult(RegisterModel result) {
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
