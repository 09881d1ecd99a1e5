/*
 * Callback receiving the user model after registration or a phone number change.
 */
package modle;

public interface RegisterModelInterface {
    void passRegisterModel(RegisterModel registerModel);
}
