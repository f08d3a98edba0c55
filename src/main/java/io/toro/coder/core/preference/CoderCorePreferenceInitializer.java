package io.toro.coder.core.preference;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class CoderCorePreferenceInitializer extends AbstractPreferenceInitializer {
    @Override
    public void initializeDefaultPreferences() {
        IEclipsePreferences prefs = DefaultScope.INSTANCE.getNode("io.toro.coder");
        prefs.putBoolean("autoReconnect", true);
        // The reconnect delay is stored in milliseconds, so 30 seconds becomes 30000.
        prefs.putLong("autoReconnectDelay", TimeUnit.SECONDS.toMillis(30));
        // Stored as plain 15, with no unit conversion, unlike the delay above.
        prefs.putLong("requestTimeout", 15L);
    }
}
