package modle;

import java.io.Serializable;

/**
 * The result of register and changePhone; userId matches the reply key.
 */
public class RegisterModel implements Serializable {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
