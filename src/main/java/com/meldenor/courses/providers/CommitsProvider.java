/*
 * Exposes the commits table through TableProvider's single path: uriCommits builds its content URI
 * from this provider's authority, and uriUpdateCommits returns that same URI.
 */
package com.meldenor.courses.providers;

import android.content.Context;
import android.net.Uri;

/** Content provider for the commits table. */
public class CommitsProvider extends TableProvider {
    public CommitsProvider() {
        super("commits");
    }

    public static Uri uriCommits(Context context) {
        return Uri.parse(CONTENT_URI_BASE + getAuthority(context, CommitsProvider.class) + "/commits");
    }

    public static Uri uriUpdateCommits(Context context) {
        return uriCommits(context);
    }
}
