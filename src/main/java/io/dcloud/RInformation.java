package io.dcloud;

import android.content.Context;

/**
 * Resource ids looked up by name, so no generated R class is needed.
 */
public class RInformation {

	/** The id of the resource of this type ("layout", "id", ...) and name; 0 when there is none. */
	public static int getInt(Context context, String type, String name) {
		// Looks only in the context's own package, so other packages' resources are not found.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
