/*
 * The constructor appends a narrower set of names (language, model, prop and punctuation) to the
 * typed parameter lists inherited from CommonRecogParams.
 */
package params;

import java.util.Arrays;

public class OnlineRecogParams extends CommonRecogParams {

    private static final String TAG = "OnlineRecogParams";

    public OnlineRecogParams() {
        stringParams.addAll(Arrays.asList(
                "_language",
                "_model"
        ));
        intParams.addAll(Arrays.asList(
                "prop"
        ));
        boolParams.addAll(Arrays.asList("disable-punctuation"
        ));
    }
}
