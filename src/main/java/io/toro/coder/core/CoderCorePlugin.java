/*
 * Bundle activator for the core plugin: on start it initialises logging, publishes itself through
 * a static reference and touches its instance and default preference nodes; on stop it clears that
 * reference. Static accessors return the preference nodes keyed by the plugin identifier.
 */
package io.toro.coder.core;

import io.toro.coder.logging.CoderLoggingPlugin;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoderCorePlugin extends Plugin {

	private static final Logger logger = LoggerFactory.getLogger(CoderCorePlugin.class);

	private static CoderCorePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Runs before the first logger.info call below, so logging is set up when first used.
		CoderLoggingPlugin.init();
		
		plugin = this;
		
		logger.info("CoderCorePlugin started");		
		
		// Make sure defaults are setup
		getPreferences();
		getDefaultPreferences();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// super.stop runs before the reference is cleared, so getInstance still returns this
		// plugin during superclass shutdown.
		super.stop(context);
		
		plugin = null;
		
		logger.info("CoderCorePlugin stopped");		
	}
	/**
	 * Returns null before start has run and after stop.
	 */
	public static CoderCorePlugin getInstance() {
		return plugin;
	}

	public static IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(CoderCoreConstants.ID_PLUGIN);
	}
	public static IEclipsePreferences getDefaultPreferences() {
		return DefaultScope.INSTANCE.getNode(CoderCoreConstants.ID_PLUGIN);
	}
}
