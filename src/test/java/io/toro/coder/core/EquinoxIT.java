/*
 * Integration test that boots an Equinox framework from target/equinox once for the whole class,
 * sends standard output into a buffer while it runs, and finds the core bundle by symbolic name.
 * The tests then reach the core bundle's classes through core.loadClass and invoke them
 * reflectively through call, because the same classes on the test class path are separate classes
 * with separate statics. The static context, core and out are shared by every test, so a test that
 * changes bundle state has to restore it before it ends. start must run before any test and stop
 * after all of them.
 */
package io.toro.coder.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Starts the bundles of the README's start command in Equinox, from the same config.ini, and
 * reaches the bundle's classes through its own class loader.
 */
class EquinoxIT {

	/**
	 * Resolved against the working directory once; the plugins and configuration folders, the
	 * workspace and caller.jar are all derived from this path.
	 */
	static final Path EQUINOX = Path.of("target/equinox").toAbsolutePath();
	/**
	 * Kept as a class name, not a class literal, so each lookup resolves it inside the framework
	 * rather than on the test class path.
	 */
	static final String MAPPER = "com.fasterxml.jackson.databind.ObjectMapper";

	/**
	 * Collects everything printed while the framework runs, so tests can search it for the
	 * plugin's start and stop messages.
	 */
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static PrintStream stdout;
	static BundleContext context;
	static Bundle core;

	/**
	 * Target type for the mapper test. Its single public field lets Jackson bind name without a
	 * setter, and it leaves unknown as a key with nothing to bind to.
	 */
	public static class Bean {
		public String name;
	}

	@BeforeAll
	static void start() throws Exception {
		stdout = System.out;
		// Autoflush is on, so printed text is in the buffer before a test reads it.
		System.setOut(new PrintStream(out, true));
		// Must be set before startup to take effect; gosh.args stops the Gogo shell from running
		// interactively on the console.
		EclipseStarter.setInitialProperties(Map.of("osgi.syspath", EQUINOX.resolve("plugins").toString(), "gosh.args", "--nointeractive"));
		context = EclipseStarter.startup(new String[] { "-configuration", EQUINOX.resolve("configuration").toString(), "-data", EQUINOX.resolveSibling("workspace").toString() }, null);
		// If no bundle matches, core stays null and every test fails on it; if several match, the
		// last one wins.
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getSymbolicName().equals(CoderCoreConstants.ID_PLUGIN)) {
				core = bundle;
			}
		}
	}

	@AfterAll
	static void stop() throws Exception {
		EclipseStarter.shutdown();
		System.setOut(stdout);
		System.out.print(out);
	}

	/**
	 * Takes either a Class, for a static method, or an instance. It picks the first public method
	 * with this name and argument count, so overloads of the same arity are not told apart. For a
	 * static method invoke ignores the receiver, which is why passing the Class object works.
	 */
	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> type = target instanceof Class<?> c ? c : target.getClass();
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	void pluginStartsAndStops() throws Exception {
		// Loaded through the bundle so that getInstance reads the static set when the framework
		// activated it.
		Class<?> plugin = core.loadClass(CoderCorePlugin.class.getName());
		assertEquals(Bundle.ACTIVE, core.getState());
		assertSame(core, call(call(plugin, "getInstance"), "getBundle"));
		assertTrue(out.toString().contains("CoderCorePlugin started"));
		assertEquals("/instance/io.toro.coder.core", call(call(plugin, "getPreferences"), "absolutePath"));
		assertEquals("/default/io.toro.coder.core", call(call(plugin, "getDefaultPreferences"), "absolutePath"));

		// The bundle is started again at the end because later tests share core and expect it to
		// be active.
		core.stop();
		assertNull(call(plugin, "getInstance"));
		assertTrue(out.toString().contains("CoderCorePlugin stopped"));
		core.start();
	}

	@Test
	void defaultPreferencesAreInitialized() throws Exception {
		// DefaultScope is looked up through the core bundle so the node is the framework's own
		// default preferences.
		Class<?> scope = core.loadClass("org.eclipse.core.runtime.preferences.DefaultScope");
		Object node = call(scope.getField("INSTANCE").get(null), "getNode", CoderCoreConstants.PREF_NODE);

		// A null default means a key that was never initialized yields null, so the assertion
		// fails instead of passing on a fallback.
		assertEquals("true", call(node, "get", CoderCoreConstants.PREF_AUTO_RECONNECT, null));
		assertEquals("30000", call(node, "get", CoderCoreConstants.PREF_AUTO_RECONNECT_DELAY, null));
		assertEquals("15", call(node, "get", CoderCoreConstants.PREF_REQUEST_TIMEOUT, null));
	}

	@Test
	void objectMapperServiceIgnoresUnknownProperties() throws Exception {
		// getAllServiceReferences returns references whatever class space they belong to, and the
		// service is then used only through reflection.
		Object mapper = context.getService(context.getAllServiceReferences(MAPPER, null)[0]);
		Method readValue = mapper.getClass().getMethod("readValue", String.class, Class.class);

		assertEquals("io.toro.coder.core.inject.ObjectMapper", mapper.getClass().getName());
		// The JSON carries an extra unknown key, so reading it without an exception and with name
		// set to n shows the service ignores unknown properties.
		assertEquals("n", ((Bean) readValue.invoke(mapper, "{\"name\":\"n\",\"unknown\":1}", Bean.class)).name);
	}

	@Test
	void serviceLookupsGoThroughTheServiceClassBundle() throws Exception {
		Class<?> util = core.loadClass("io.toro.coder.core.inject.CoderServiceUtil");
		Class<?> mapper = core.loadClass(MAPPER);
		// The one-argument form returns the service itself, while the form with a filter at 233
		// returns an Optional.
		Object service = call(util, "getBundleService", mapper);

		assertEquals("io.toro.coder.core.inject.ObjectMapper", service.getClass().getName());
		assertSame(service, ((Optional<?>) call(util, "getBundleService", mapper, "component.name=io.toro.coder.core.inject.ObjectMapper")).get());
		// An unbalanced filter string yields an empty Optional rather than an exception.
		assertTrue(((Optional<?>) call(util, "getBundleService", mapper, "(component.name=none")).isEmpty());
		assertTrue(((Collection<?>) call(util, "getBundlesServices", mapper)).contains(service));
		// A class with no registered service gives null.
		assertNull(call(util, "getBundleService", String.class));
	}

	/**
	 * The caller bundle holds only CallerServiceInjector from the test classes.
	 */
	static String callerBundle() throws Exception {
		// Read from target/test-classes, so the test classes must be compiled before this runs.
		String entry = "io/toro/coder/core/caller/CallerServiceInjector.class";
		Path jar = EQUINOX.resolveSibling("caller.jar");
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.putValue("Bundle-ManifestVersion", "2");
		attributes.putValue("Bundle-SymbolicName", "io.toro.coder.core.caller");
		// Lists the packages that CallerServiceInjector refers to, so the framework wires them
		// from other bundles.
		attributes.putValue("Import-Package", "com.fasterxml.jackson.databind,io.toro.coder.core.inject,org.eclipse.e4.core.contexts");
		// The manifest given to JarOutputStream is written as the jar's first entry, before the
		// class file.
		try (JarOutputStream stream = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
			stream.putNextEntry(new JarEntry(entry));
			stream.write(Files.readAllBytes(Path.of("target/test-classes", entry)));
		}
		// The file URI string serves as the bundle location for installBundle.
		return jar.toUri().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	void serviceInjectorMakesConfiguresAndRegistersTheService() throws Exception {
		Bundle caller = context.installBundle(callerBundle());
		caller.start();
		// The cast works because java.util.function is always loaded by the boot loader, which the
		// caller bundle and the test share.
		Function<String, List<Object>> injector = (Function<String, List<Object>>) caller.loadClass("io.toro.coder.core.caller.CallerServiceInjector").getConstructor().newInstance();

		// apply returns the computed service, the instance that was configured, and what the new
		// context holds under the key, in that order.
		List<Object> made = injector.apply(MAPPER);
		assertEquals("io.toro.coder.core.inject.ObjectMapper", made.get(0).getClass().getName());
		assertSame(made.get(0), made.get(1));
		assertSame(made.get(0), made.get(2));
		// Registration belongs to the caller bundle; exactly one service is expected.
		ServiceReference<?>[] registered = caller.getRegisteredServices();
		assertEquals(1, registered.length);
		assertEquals(MAPPER, ((String[]) registered[0].getProperty("objectClass"))[0]);
		assertSame(made.get(0), context.getService(registered[0]));

		// An unknown class name computes nothing and puts nothing in the context, and the count of
		// registered services stays at 1.
		List<Object> unknown = injector.apply("no.such.Service");
		assertNull(unknown.get(0));
		assertNull(unknown.get(2));
		assertEquals(1, caller.getRegisteredServices().length);
	}
}
