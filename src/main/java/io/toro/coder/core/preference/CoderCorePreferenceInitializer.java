/*
 * Registers the default-scope preference values for the plugin's node: automatic reconnect is on
 * by default, the reconnect delay is thirty seconds stored as 30000 milliseconds, and the request
 * timeout is 15.
 */
package io.toro.coder.core.preference;

import io.toro.coder.core.CoderCoreConstants;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class CoderCorePreferenceInitializer extends AbstractPreferenceInitializer {
    @Override
    public void initializeDefaultPreferences() {
        IEclipsePreferences prefs = DefaultScope.INSTANCE.getNode(CoderCoreConstants.PREF_NODE);
        prefs.putBoolean(CoderCoreConstants.PREF_AUTO_RECONNECT, true);
        prefs.putLong(CoderCoreConstants.PREF_AUTO_RECONNECT_DELAY, TimeUnit.SECONDS.toMillis(30));
        // The 15 is stored as it stands, without the TimeUnit conversion applied to the delay
        // above.
        prefs.putLong(CoderCoreConstants.PREF_REQUEST_TIMEOUT, 15L);
    }
}
