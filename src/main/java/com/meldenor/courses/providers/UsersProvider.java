/*
 * Exposes the users table through TableProvider's single path: uriUsers builds its content URI
 * from this provider's authority, and uriBulkUsers returns that same URI.
 */
package com.meldenor.courses.providers;

import android.content.Context;
import android.net.Uri;

/** Content provider for the users table. */
public class UsersProvider extends TableProvider {
    public UsersProvider() {
        super("users");
    }

    public static Uri uriUsers(Context context) {
        return Uri.parse(CONTENT_URI_BASE + getAuthority(context, UsersProvider.class) + "/users");
    }

    public static Uri uriBulkUsers(Context context) {
        return uriUsers(context);
    }
}
