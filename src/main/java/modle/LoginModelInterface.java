/*
 * Callback that receives the user model after a successful login.
 */
package modle;

public interface LoginModelInterface {
    void passLoginModel(LoginModel loginModel);
}
