/*
 * Contract for running operations in a shared history under one undo context, and for undoing,
 * redoing or discarding that context's entries.
 */
package io.toro.coder.core.operation;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;

public interface UndoManager
{
	IUndoContext getUndoContext();

	void execute(final IUndoableOperation operation);

	void undo();

	void redo();

	void flushUndoContext();
}
