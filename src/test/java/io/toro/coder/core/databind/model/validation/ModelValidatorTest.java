/*
 * Tests ModelValidator walking a tree whose children come from a function over TREE. A single rule
 * matches strings that start with "bad" and returns one error and one warning for each match, and
 * a cycle listener records clear, put and done calls in order. Each match call also records the
 * context it was given. One full validation visits root, bad-a, b and bad-c, so it adds four
 * contexts.
 */
package io.toro.coder.core.databind.model.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModelValidatorTest {

	static class Named implements ValidationContext {
		final Object element;
		final ValidationContext parent;

		Named(Object element, ValidationContext parent) {
			this.element = element;
			this.parent = parent;
		}
	}

	/**
	 * root has children bad-a and b, and b has child bad-c; elements that are not keys get an
	 * empty list through getOrDefault.
	 */
	static final Map<Object, Collection<Object>> TREE = Map.of("root", List.of("bad-a", "b"), "b", List.of("bad-c"));

	final List<String> calls = new ArrayList<>();
	final List<ValidationContext> contexts = new ArrayList<>();
	ModelValidator validator;

	@BeforeEach
	void setUp() {
		validator = new ModelValidator(e -> TREE.getOrDefault(e, List.of()));
		validator.addRule(new ValidationRule() {
			@Override
			public boolean match(Object element, ValidationContext context) {
				contexts.add(context);
				return element.toString().startsWith("bad");
			}

			@Override
			public List<IStatus> validate(Object element, ValidationContext context) {
				return List.of(Status.error("bad " + element), Status.warning("odd " + element));
			}
		});
		validator.addValidationCycleListener(new AbstractValidationCycleListener() {
			@Override
			public void clear() {
				calls.add("clear");
			}

			@Override
			public void putStatus(Object element, IStatus status) {
				calls.add("put " + element);
			}

			@Override
			public void validationDone() {
				calls.add("done");
			}
		});
	}

	@Test
	void validatesTheWholeTreeAndTellsTheListeners() {
		validator.validate("root");

		assertEquals(2, validator.getStatuses("bad-a").size());
		assertEquals(2, validator.getStatuses("bad-c").size());
		assertTrue(validator.getStatuses("b").isEmpty());
		assertEquals(List.of("bad-a", "bad-c"), new ArrayList<>(validator.getElements()).stream().sorted().toList());
		assertEquals(4, validator.getAllStatuses().size());
		// clear comes first, then two puts for each matching element in tree order, then done.
		assertEquals(List.of("clear", "put bad-a", "put bad-a", "put bad-c", "put bad-c", "done"), calls);
		// Without a context factory, root is matched with the NullValidationContext singleton.
		assertSame(NullValidationContext.getInstance(), contexts.get(0));
	}

	@Test
	void contextsAreMadeFromTheParentContext() {
		// The factory builds each context from the element and its parent's context.
		validator.setContextFactory(Named::new);
		validator.validate("root");

		// The last context is bad-c's, and its parent chain runs through b to root.
		Named c = (Named) contexts.get(contexts.size() - 1);
		assertEquals("bad-c", c.element);
		assertEquals("b", ((Named) c.parent).element);
		assertEquals("root", ((Named) ((Named) c.parent).parent).element);
	}

	@Test
	void clearingAnElementClearsItsRecordedSubtree() {
		validator.validate("root");
		// Clearing b drops the statuses of its subtree, bad-c, while bad-a keeps its two.
		validator.clearStatus("b");
		assertTrue(validator.getStatuses("bad-c").isEmpty());
		assertEquals(2, validator.getStatuses("bad-a").size());

		validator.clear();
		assertFalse(validator.hasStatus());
	}

	@Test
	void aCancelledMonitorStopsBeforeTheChildren() {
		validator.validate("root");
		calls.clear();
		NullProgressMonitor monitor = new NullProgressMonitor();
		monitor.setCanceled(true);

		validator.validate("root", monitor);

		// No statuses remain, so the earlier results were cleared before the cancelled run began.
		assertFalse(validator.hasStatus());
		assertEquals(List.of("clear", "done"), calls);
		// Four contexts come from the first run, and one more from root under the cancelled
		// monitor; its children are never visited.
		assertEquals(5, contexts.size());
	}
}
