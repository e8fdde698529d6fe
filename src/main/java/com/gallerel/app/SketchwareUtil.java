/*
 * The screens' feedback goes through showMessage, which shows the text as a short Toast in the
 * given context.
 */
package com.gallerel.app;

import android.content.Context;
import android.widget.Toast;

public class SketchwareUtil {

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
