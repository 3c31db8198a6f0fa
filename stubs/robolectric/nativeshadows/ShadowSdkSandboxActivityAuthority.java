// Stand-in for the SDK-sandbox check of Android's ActivityThread, which Robolectric's package manager can't
// answer (it would throw): an activity started through LocalActivityManager (the main screen's tabs) is
// never an SDK-sandbox activity here.
package nativeshadows;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Any intent gives false here, unlike Android, which answers true for one that starts an
		// SDK-sandbox activity.
		return false;
	}
}
