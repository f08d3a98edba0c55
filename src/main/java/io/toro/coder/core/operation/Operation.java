/*
 * Undoable operation whose execute, redo and undo behaviour is supplied as functions instead of by
 * subclassing. Each phase calls its function when one is set; otherwise it does nothing and
 * reports OK, so a phase left unset is a no-op. The static create methods build either a
 * configured Operation, through a builder procedure, or a BatchOperation from several operations.
 */
package io.toro.coder.core.operation;

import java.util.Arrays;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class Operation extends AbstractOperation
{
	/**
	 * Receives the monitor and info exactly as the history passes them, and its status is returned
	 * unchanged.
	 */
	private Functions.Function2<? super IProgressMonitor, ? super IAdaptable, ? extends IStatus> execute;

	private Functions.Function2<? super IProgressMonitor, ? super IAdaptable, ? extends IStatus> redo;

	private Functions.Function2<? super IProgressMonitor, ? super IAdaptable, ? extends IStatus> undo;

	public Operation(String label)
	{
		super(label);
	}

	/**
	 * With no operations this gives an empty batch under the given label; with exactly one, the
	 * batch takes that operation's label instead.
	 */
	public static BatchOperation create(String label, IUndoableOperation... ops)
	{
		return new BatchOperation.BatchOperationBuilder(label)
				.addAll(Arrays.asList(ops)).build();
	}

	/**
	 * The builder runs once on the fresh operation before it is returned, so any setExecute,
	 * setRedo or setUndo calls made inside it are in place before the operation reaches a history.
	 */
	public static Operation create(String label, Procedures.Procedure1<? super Operation> builder)
	{
		final Operation op = new Operation(label);
		builder.apply(op);
		return op;
	}

	public void setExecute(Functions.Function2<? super IProgressMonitor, ? super IAdaptable, ? extends IStatus> execute)
	{
		this.execute = execute;
	}

	public void setRedo(Functions.Function2<? super IProgressMonitor, ? super IAdaptable, ? extends IStatus> redo)
	{
		this.redo = redo;
	}

	public void setUndo(Functions.Function2<? super IProgressMonitor, ? super IAdaptable, ? extends IStatus> undo)
	{
		this.undo = undo;
	}

	@Override
	public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException
	{
		if (this.execute != null)
		{
			return this.execute.apply(monitor, info);
		}
		else
		{
			return Status.OK_STATUS;
		}
	}

	/**
	 * Redo does not fall back to execute: with only an execute function set, redo after an undo
	 * changes nothing and still reports OK.
	 */
	@Override
	public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException
	{
		if (this.redo != null)
		{
			return this.redo.apply(monitor, info);
		}
		else
		{
			return Status.OK_STATUS;
		}
	}

	@Override
	public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException
	{
		if (this.undo != null)
		{
			return this.undo.apply(monitor, info);
		}
		else
		{
			return Status.OK_STATUS;
		}
	}
}
