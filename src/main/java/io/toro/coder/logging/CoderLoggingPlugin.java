package io.toro.coder.logging;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

/**
 * Sets up the SLF4J backend, logback, from the logback.xml beside this class.
 */
public class CoderLoggingPlugin {

	private static boolean initialized;

	private CoderLoggingPlugin() {
	}

	/**
	 * Configures logback once; later calls change nothing.
	 */
	public static synchronized void init() throws JoranException {
		if (initialized) {
			return;
		}
		
		final LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		final JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(loggerContext);
		loggerContext.reset();
		configurator.doConfigure(CoderLoggingPlugin.class.getResource("logback.xml"));
		
		initialized = true;
	}
}
