/*
 * Tests the operation classes run through DefaultUndoManager. step builds an Operation through
 * Operation.create whose execute, undo and redo each append a line to log and return the given
 * status, so assertions on log show the order in which steps ran. The manager and log are fresh
 * for every test. Other tests cover SetPropertyOperation remembering the old value,
 * ModifyListOperation restoring positions, batches running and undoing in order, how a batch
 * combines its children's statuses, and getOperation matching the exact class.
 */
package io.toro.coder.core.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.databind.model.PropertyObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

class OperationTest {

	final DefaultUndoManager manager = new DefaultUndoManager();
	final List<String> log = new ArrayList<>();

	Operation step(String name, IStatus status)
	{
		return Operation.create(name, op -> {
			op.setExecute((monitor, info) -> {
				log.add("do " + name);
				return status;
			});
			op.setUndo((monitor, info) -> {
				log.add("undo " + name);
				return status;
			});
			op.setRedo((monitor, info) -> {
				log.add("redo " + name);
				return status;
			});
		});
	}

	@Test
	void createdOperationsRunTheirStepsInTheirOwnManager()
	{
		DefaultUndoManager other = new DefaultUndoManager();
		manager.execute(step("a", Status.OK_STATUS));
		other.execute(step("b", Status.OK_STATUS));

		manager.undo();
		manager.undo();
		manager.redo();
		other.undo();
		other.flushUndoContext();
		// flushUndoContext cleared the other manager's history, so this redo runs nothing and no
		// "redo b" appears.
		other.redo();

		assertEquals(List.of("do a", "do b", "undo a", "redo a", "undo b"), log);
		assertEquals("a", step("a", null).getLabel());
		// With a single operation the result carries the child's label, not the batch name.
		assertEquals("alone", Operation.create("batch", step("alone", null)).getLabel());
		BatchOperation batch = Operation.create("batch", step("x", null), step("y", null));
		assertEquals("batch", batch.getLabel());
		assertEquals(2, batch.getOperations().size());
	}

	@Test
	void setPropertyOperationRemembersTheOldValue()
	{
		Map<String, Object> values = new HashMap<>(Map.of("maxRetryCount", 3));
		PropertyObservable observable = new PropertyObservable()
		{
			@Override
			public Object getPropertyValue(String propertyName)
			{
				return values.get(propertyName);
			}

			@Override
			public void setPropertyValue(String propertyName, Object value)
			{
				values.put(propertyName, value);
			}
		};
		SetPropertyOperation op = new SetPropertyOperation(observable, "maxRetryCount", 5);
		// The label comes from the property name: maxRetryCount becomes "Set Max Retry Count".
		assertEquals("Set Max Retry Count", op.getLabel());

		manager.execute(op);
		assertEquals(5, values.get("maxRetryCount"));
		manager.execute(new SetPropertyOperation(observable, "maxRetryCount", 5));
		// One undo brings back 3, so setting the value the property already holds added no undo
		// step of its own.
		manager.undo();
		assertEquals(3, values.get("maxRetryCount"));
		manager.redo();
		assertEquals(5, values.get("maxRetryCount"));

		// The four-argument form takes an explicit old value, 1, so undo restores 1 even though
		// the value was 5.
		manager.execute(new SetPropertyOperation(observable, "maxRetryCount", 1, 7));
		manager.undo();
		assertEquals(1, values.get("maxRetryCount"));
	}

	@Test
	void modifyListOperationPutsElementsBackWhereTheyWere()
	{
		List<String> list = new ArrayList<>(List.of("a", "b", "c"));

		// true appends and false removes; an int index inserts at that position, so x goes in at
		// 1.
		manager.execute(new ModifyListOperation<>("append", list, "d", true));
		manager.execute(new ModifyListOperation<>("insert", list, "x", 1));
		assertEquals(List.of("a", "x", "b", "c", "d"), list);
		manager.undo();
		manager.undo();
		assertEquals(List.of("a", "b", "c"), list);

		ModifyListOperation<String> remove = new ModifyListOperation<>("remove", list, "b", false);
		manager.execute(remove);
		assertEquals(List.of("a", "c"), list);
		manager.undo();
		assertEquals(List.of("a", "b", "c"), list);
		// The remove recorded the index it took b from, 1, and undo put b back there.
		assertEquals(1, remove.getIndex());

		// The predicate picks the element to remove; undo puts c back at its old position, the
		// end.
		manager.execute(new ModifyListOperation<>("remove", list, "c", false, s -> s.startsWith("c")));
		assertEquals(List.of("a", "b"), list);
		manager.undo();
		assertEquals(List.of("a", "b", "c"), list);
		manager.redo();
		assertEquals(List.of("a", "b"), list);
	}

	@Test
	void batchRunsChildrenInOrderAndUndoesThemInReverse()
	{
		BatchOperation.BatchOperationBuilder builder = new BatchOperation.BatchOperationBuilder("both");
		// A null operation is rejected with NullPointerException.
		assertThrows(NullPointerException.class, () -> builder.addOperation(null));
		// addOperation returns the builder, and addAll hands over the list to add to.
		builder.addOperation(step("1", Status.OK_STATUS)).addAll(ops -> ops.add(step("2", Status.OK_STATUS)));
		// build passes the finished batch to the consumer, which executes it here.
		builder.build(manager::execute);
		manager.undo();
		manager.redo();

		// Children run forward on execute and redo, and in reverse on undo.
		assertEquals(List.of("do 1", "do 2", "undo 2", "undo 1", "redo 1", "redo 2"), log);
	}

	@Test
	void batchStatusIsCancelOrErrorOnlyWhenEveryChildSaysSo() throws Exception
	{
		IStatus error = Status.error("failed");
		// Cancel only when every child cancels; null monitor and info are accepted.
		assertSame(Status.CANCEL_STATUS,
				Operation.create("b", step("1", Status.CANCEL_STATUS), step("2", Status.CANCEL_STATUS)).execute(null, null));
		// Two errors are combined into one error status with two children.
		IStatus errors = Operation.create("b", step("1", error), step("2", error)).undo(null, null);
		assertEquals(IStatus.ERROR, errors.getSeverity());
		assertEquals(2, errors.getChildren().length);
		// One OK child among errors makes the result OK.
		assertTrue(Operation.create("b", step("1", error), step("2", Status.OK_STATUS)).redo(null, null).isOK());
		// An empty batch has no child that says otherwise, so it reports cancel.
		assertSame(Status.CANCEL_STATUS, new BatchOperation("empty", List.of()).execute(null, null));
	}

	@Test
	void getOperationMatchesTheExactClass()
	{
		IUndoableOperation subclass = new Operation("sub") {};
		Operation plain = new Operation("plain");
		// The anonymous subclass has its own class, so getOperation(Operation.class) skips it and
		// finds plain.
		BatchOperation batch = Operation.create("b", subclass, plain);

		assertSame(plain, batch.getOperation(Operation.class).get());
		assertFalse(batch.getOperation(SetPropertyOperation.class).isPresent());
	}
}
