/*
 * Callback with no arguments and no return value.
 */
package modle;

public interface ShareDataModelInterface {
    void callBack();
}
