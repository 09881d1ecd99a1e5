/*
 * The constructor appends recognition parameter names, grouped by value type, to the string, int
 * and boolean lists inherited from CommonRecogParams, including the nlu and decoder keys.
 */
package params;

import java.util.Arrays;

public class AllRecogParams extends CommonRecogParams {

    private static final String TAG = "NluRecogParams";

    public AllRecogParams() {
        stringParams.addAll(Arrays.asList("nlu",
                "_language",
                "_model"
        ));
        intParams.addAll(Arrays.asList("decoder",
                "prop"
        ));
        boolParams.addAll(Arrays.asList("disable-punctuation",
                "_nlu_online"
        ));
    }
}
