/*
 * Tests the static helpers of StringUtil, ExceptionUtil and URIUtil, and Togglable. The string
 * cases fix the default locale first because the number formats depend on it. The exception cases
 * build a two-level cause chain and check which message and exception end up in the status. The
 * Togglable case forwards calls through a proxy listener and records which of them reach the
 * target.
 */
package io.toro.coder.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void stringHelpers() {
		// Fixes the decimal point and grouping comma, as in "12,345.678s".
		Locale.setDefault(Locale.US);
		assertEquals("name", StringUtil.generateUnique(List.of("other"), "name"));
		// name and name1 are taken, so the result is name2; a free base name comes back unchanged.
		assertEquals("name2", StringUtil.generateUnique(List.of("name", "name1"), "name"));

		// true uses powers of 1000 (1500 gives 1.5 kB), false uses powers of 1024 (1536 gives 1.5
		// KiB).
		assertEquals("999 B", StringUtil.formatByte(999, true));
		assertEquals("1.5 kB", StringUtil.formatByte(1500, true));
		assertEquals("1.5 KiB", StringUtil.formatByte(1536, false));
		assertEquals("1.0 MiB", StringUtil.formatByte(1024 * 1024, false));

		// 9999 stays in milliseconds, while 12345678 is shown as seconds with three decimals.
		assertEquals("9999ms", StringUtil.formatMillis(9999));
		assertEquals("12,345.678s", StringUtil.formatMillis(12345678));

		// Underscore and hyphen both split words, and a leading capital is lowered.
		assertEquals("fooBarBaz", StringUtil.snakeCaseToCamelCase("foo_bar-baz"));
		assertEquals("fooBar", StringUtil.snakeCaseToCamelCase("FooBar"));

		// Upper-case words split on underscores come out capitalized and joined with spaces.
		assertEquals("Hello World", StringUtil.prettifyName("HELLO_WORLD"));
		assertEquals("Seconds", StringUtil.prettifyEnum(TimeUnit.SECONDS));
		assertEquals("", StringUtil.prettifyEnum(null));

		// A string longer than the limit keeps that many characters plus "..."; one exactly at the
		// limit is unchanged; null gives an empty string.
		assertEquals("abc...", StringUtil.truncate("abcdef", 3));
		assertEquals("abc", StringUtil.truncate("abc", 3));
		assertEquals("", StringUtil.truncate(null, 3));

		assertEquals("abc", StringUtil.removeAllWhitespace(" a\tb\nc "));
	}

	@Test
	void exceptionsBecomeErrorStatuses() {
		Exception root = new IllegalStateException("root cause");
		Exception thrown = new RuntimeException("wrapper", root);

		MultiStatus multi = ExceptionUtil.createMultiStatus(null, thrown);
		assertEquals(IStatus.ERROR, multi.getSeverity());
		// The message comes from the root cause, the exception kept is the outermost, and the
		// child's text carries the cause trace.
		assertEquals("root cause", multi.getMessage());
		assertSame(thrown, multi.getException());
		assertTrue(multi.getChildren()[0].getMessage().contains("Caused by: java.lang.IllegalStateException"));
		assertEquals("alone", ExceptionUtil.createMultiStatus(null, new Exception("alone")).getMessage());

		// A blank message is replaced by the root cause's message; a non-blank one is kept.
		IStatus status = ExceptionUtil.toStatus(" ", thrown);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("root cause", status.getMessage());
		assertSame(thrown, status.getException());
		assertEquals("given", ExceptionUtil.toStatus("given", thrown).getMessage());
	}

	@Test
	void uriHelpers() {
		assertTrue(URIUtil.isLocal(URI.create("http://localhost:8080/a")));
		assertTrue(URIUtil.isLocal(URI.create("http://127.0.0.1/a")));
		assertFalse(URIUtil.isLocal(URI.create("http://example.com/a")));

		assertTrue(URIUtil.equals(URI.create("http://localhost:8080/a"), URI.create("https://127.0.0.1:8080/a?q")));
		assertFalse(URIUtil.equals(URI.create("http://localhost:8080/a"), URI.create("http://localhost:8081/a")));
		assertFalse(URIUtil.equals(URI.create("http://localhost:8080/a"), URI.create("http://localhost:8080/b")));
		assertFalse(URIUtil.equals(URI.create("http://localhost/a"), URI.create("http://example.com/a")));
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void togglableForwardsOnlyWhileOn() {
		List<Object> heard = new ArrayList<>();
		Togglable<Consumer> togglable = Togglable.create(Consumer.class, heard::add);
		Consumer proxy = togglable.getListener();

		proxy.accept("a");
		// toggle turns forwarding off, so b is dropped, and setToggle(true) turns it back on.
		togglable.toggle();
		proxy.accept("b");
		togglable.setToggle(true);
		proxy.accept("c");
		togglable.setToggle(false);
		// d is not heard, and afterwards the toggle is on even though it was off before run.
		togglable.run(() -> proxy.accept("d"));
		assertTrue(togglable.isToggle());
		proxy.accept("e");

		assertEquals(List.of("a", "c", "e"), heard);
	}
}
