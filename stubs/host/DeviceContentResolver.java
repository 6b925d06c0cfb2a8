// The host's ContentResolver shadow: on a device notifyChange(uri) reaches the observers registered on
// addresses beneath uri as well, and the app's loaders rely on it (a course or topic is notified, the
// loaders watch its topics, attempts and sessions); Robolectric's own shadow skips them. After its
// notification this one also tells, once each, the observers registered beneath the changed address.
package host;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.Collection;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

@Implements(ContentResolver.class)
public class DeviceContentResolver extends ShadowContentResolver {

	/** Every notifyChange variant of Robolectric's shadow ends here. */
	@Implementation(minSdk = 24)
	@Override
	protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
		super.notifyChange(uri, observer, flags);
		Collection<ContentObserver> reached = getContentObservers(uri);
		for (Object entry : ReflectionHelpers.<List<?>>getStaticField(ShadowContentResolver.class, "contentObservers")) {
			Uri at = ReflectionHelpers.getField(entry, "uri");
			ContentObserver beneath = ReflectionHelpers.getField(entry, "observer");
			if (beneath != observer && !reached.contains(beneath) && String.valueOf(at.getAuthority()).equals(uri.getAuthority())
					&& String.valueOf(at.getPath()).startsWith(uri.getPath() + "/")) {
				reached.add(beneath);
				beneath.dispatchChange(false, uri);
			}
		}
	}
}
