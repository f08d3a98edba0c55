/*
 * Undo manager backed by the shared operation history from OperationHistoryFactory. It keeps its
 * own entries apart through a private ObjectUndoContext bound to this manager. Operations must go
 * through execute so they are tagged with that context, and undo and redo act on the latest entry
 * in it. History failures come back as unchecked exceptions.
 */
package io.toro.coder.core.operation;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;

public class DefaultUndoManager implements UndoManager
{
	protected IUndoContext undoContext;

	public DefaultUndoManager()
	{
		this.undoContext = new ObjectUndoContext(this);
	}

	@Override
	public IUndoContext getUndoContext()
	{
		return undoContext;
	}

	@Override
	public void execute(final IUndoableOperation operation)
	{
		try
		{
			// The context is attached before the history runs the operation, so the history files
			// the operation under this manager's context and undo() and redo() can find it.
			operation.addContext(undoContext);

			OperationHistoryFactory.getOperationHistory().execute(operation, null, null);
		}
		catch (ExecutionException e)
		{
			// The caller is told of the failure, with the history's exception as the cause.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void undo()
	{
		try
		{
			OperationHistoryFactory.getOperationHistory().undo(undoContext, null, null);
		}
		catch (ExecutionException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public void redo()
	{
		try
		{
			OperationHistoryFactory.getOperationHistory().redo(undoContext, null, null);
		}
		catch (ExecutionException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public void flushUndoContext()
	{
		// Flushing undo, redo and the context itself removes every entry of this context from the
		// shared history.
		OperationHistoryFactory.getOperationHistory().dispose(undoContext, true, true, true);
	}
}
