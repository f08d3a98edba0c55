/*
 * Shared string keys and fixed values for the core plugin: identifiers, preference keys, event
 * topics and data keys, directory names, system property keys with defaults, and sets of primitive
 * type names. As interface fields they are all implicitly public static final, so the interface
 * holds no state.
 */
package io.toro.coder.core;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public interface CoderCoreConstants {
	
	/**
	 * CoderCorePlugin uses this value, not PREF_NODE, as the node name for both its instance and
	 * default preferences.
	 */
	public static final String ID_PLUGIN = "io.toro.coder.core";
	
	public static final String PREF_NODE = "io.toro.coder";
	public static final String PREF_AUTO_RECONNECT = "autoReconnect";
	public static final String PREF_AUTO_RECONNECT_DELAY = "autoReconnectDelay";
	public static final String PREF_REQUEST_TIMEOUT = "requestTimeout";
	
	public static final String TOPIC_INTEGRATE_INSTANCE_DISCONNECTED = "coder/integrate-instance/disconnected";
	public static final String TOPIC_INTEGRATE_COMPILED = "coder/integrate/compiled";
	
	public static final String EVENT_DATA = "data";
	
	public static final String EVENT_DATA_PROJECT_NAME = "projectName";
	public static final String EVENT_DATA_INTEGRATE_INSTANCE_ADDRESS = "integrateInstanceAddress";
	
	public static final String SCHEME = "coder";
	
	public static final String CODE_DIR = "code";
	public static final String CONF_DIR = "conf";
	public static final String LIB_DIR = "lib";
	public static final String RESOURCES_DIR = "resources";
	public static final String WEB_DIR = "web";
	public static final String QUERIES_DIR = "queries";
	
	public static final String MARTINI_PROPERTIES_FILENAME = "application.properties";
	public static final String CORE_PCKG = "core";
	public static final String CEJI_CORE_ENDPOINT = "CEJI";
	
	/**
	 * Class.getName() on a primitive class yields the bare keyword, such as "int", while
	 * BOXED_PRIMITIVES below holds qualified names such as "java.lang.Integer"; both sets include
	 * void and are immutable.
	 */
	public static final Set<String> PRIMITIVES = ImmutableSet.of(
			void.class.getName(), boolean.class.getName(), byte.class.getName(), char.class.getName(), short.class.getName(), int.class.getName(), long.class.getName(), float.class.getName(), double.class.getName());
	public static final Set<String> BOXED_PRIMITIVES = ImmutableSet.of(
			Void.class.getName(), Boolean.class.getName(), Byte.class.getName(), Character.class.getName(), Short.class.getName(), Integer.class.getName(), Long.class.getName(), Float.class.getName(), Double.class.getName());
	/**
	 * Package names without a trailing wildcard, e.g. "java.util" rather than "java.util.*".
	 */
	public static final Set<String> DEFAULT_GROOVY_IMPORTS = ImmutableSet.of(
			"java.lang", "java.util", "java.io", "java.net");
	
	public static final String SYS_PROP_AUTH_SERVER_URL = "io.toro.marketplace.auth-url";
	public static final String SYS_PROP_MARKETPLACE_SERVER_URL = "io.toro.marketplace.url";
	
	/**
	 * Omitting public static final here changes nothing, since interface fields always carry those
	 * modifiers; the same holds for the defaults below.
	 */
	final String SYS_PROP_INTEGRATE_JAVADOCS_BASE_URL = "integrateJavadocsBaseUrl";
	final String SYS_PROP_INTEGRATE_DOCS_URL = "integrateDocsUrl";
	final String SYS_PROP_SUPPORT_PORTAL_URL = "supportPortalUrl";
	
	/**
	 * Each default pairs by name with one of the three property keys above.
	 */
	String DEFAULT_INTEGRATE_JAVADOCS_BASE_URL = "https://javadocs.vendor.example/martini/";
	String DEFAULT_INTEGRATE_DOCS_URL = "https://docs.vendor.example/";
	String DEFAULT_SUPPORT_PORTAL_URL = "http://support.vendor.example";
	
	public static final String REQUIRED_JAVA_VERSION = "1.8";
}
