package views;

import android.content.Context;

/**
 * The loading dialog of the requests and of the work screens. It is the same dialog as
 * GTLoadingDialog (same theme, layout and delayed dismiss(GTLoadingDialog, long)), only under the
 * name those callers use.
 */
public class LoadingDialog extends GTLoadingDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

}
