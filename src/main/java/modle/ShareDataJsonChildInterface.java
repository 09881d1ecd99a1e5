/*
 * Adds a failure callback to the JSON string callback it extends.
 */
package modle;

public interface ShareDataJsonChildInterface extends ShareDataJsonInterface {
    void onDownFailure();
}
