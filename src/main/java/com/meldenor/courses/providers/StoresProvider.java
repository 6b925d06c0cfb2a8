/*
 * Exposes the stores table through TableProvider's single path: uriStores builds its content URI
 * from this provider's authority, and uriBulkStores returns that same URI.
 */
package com.meldenor.courses.providers;

import android.content.Context;
import android.net.Uri;

/** Content provider for the stores table. */
public class StoresProvider extends TableProvider {
    public StoresProvider() {
        super("stores");
    }

    public static Uri uriStores(Context context) {
        return Uri.parse(CONTENT_URI_BASE + getAuthority(context, StoresProvider.class) + "/stores");
    }

    public static Uri uriBulkStores(Context context) {
        return uriStores(context);
    }
}
