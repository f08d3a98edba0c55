package io.toro.coder.core.operation;

import java.util.Collection;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.Procedures;

/**
 * Operation whose steps are given as functions. A step with no function succeeds with OK.
 */
public class Operation extends AbstractOperation
{
	private Functions.Function2<? super IProgressMonitor, ? super IAdaptable, ? extends IStatus> execute;

	private Functions.Function2<? super IProgressMonitor, ? super IAdaptable, ? extends IStatus> redo;

	private Functions.Function2<? super IProgressMonitor, ? super IAdaptable, ? extends IStatus> undo;

	public Operation(String label)
	{
		super(label);
	}

	/**
	 * The varargs are wrapped as a collection for the batch builder, so one operation passed alone
	 * keeps its own label.
	 */
	@SuppressWarnings("unchecked")
	public static BatchOperation create(String label, IUndoableOperation... ops)
	{
		return new BatchOperation.BatchOperationBuilder(label)
				.addAll((Collection<IUndoableOperation>) Conversions.doWrapArray(ops)).build();
	}

	/**
	 * The builder configures the new operation before it is returned.
	 */
	public static Operation create(String label, Procedures.Procedure1<? super Operation> builder)
	{
		Operation result = null;
		final Operation op = new Operation(label);
		builder.apply(op);
		result = op;
		return result;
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
		IStatus result = null;
		// Execute does not fall back to redo. Each step stands alone.
		if (this.execute != null)
		{
			result = this.execute.apply(monitor, info);
		}
		else
		{
			result = Status.OK_STATUS;
		}

		return result;
	}

	@Override
	public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException
	{
		IStatus result = null;

		if (this.redo != null)
		{
			result = this.redo.apply(monitor, info);
		}
		else
		{
			result = Status.OK_STATUS;
		}

		return result;
	}

	@Override
	public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException
	{
		IStatus result = null;

		if (this.undo != null)
		{
			result = this.undo.apply(monitor, info);
		}
		else
		{
			result = Status.OK_STATUS;
		}

		return result;
	}
}
