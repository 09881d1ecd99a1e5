/*
 * Callback that receives a raw JSON string.
 */
package modle;

public interface ShareDataJsonInterface {
    void callBack(String json);

}
