/*
 * Groups undoable operations into one undoable unit. Execute and redo run the children in list
 * order, and undo runs them in reverse, so later changes are reverted before the earlier ones they
 * may build on. Every child runs whatever its own status is, and getFinalStatus folds all child
 * statuses into one result. The nested builder collects the operations and builds the batch.
 */
package io.toro.coder.core.operation;

import io.toro.coder.core.CoderCoreConstants;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class BatchOperation extends AbstractOperation
{
	/**
	 * An immutable copy taken at construction, so later changes to the caller's or builder's list
	 * don't reach the batch; getOperations hands out this same unmodifiable list.
	 */
	private ImmutableList<IUndoableOperation> operations;

	public BatchOperation(final String label, final List<IUndoableOperation> operations)
	{
		super(label);

		this.operations = ImmutableList.copyOf(operations);
	}

	@Override
	public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException
	{
		final List<IStatus> statuses = new ArrayList<>();

		for (final IUndoableOperation op : operations)
		{
			statuses.add(op.execute(monitor, info));
		}

		return getFinalStatus(statuses);
	}

	@Override
	public IStatus redo(final IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		final List<IStatus> statuses = new ArrayList<>();

		for (final IUndoableOperation op : operations)
		{
			statuses.add(op.redo(monitor, info));
		}

		return getFinalStatus(statuses);
	}

	@Override
	public IStatus undo(final IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		final List<IStatus> statuses = new ArrayList<>();

		for (final IUndoableOperation op : Lists.reverse(operations))
		{
			statuses.add(op.undo(monitor, info));
		}

		return getFinalStatus(statuses);
	}

	/**
	 * Matches the exact runtime class only, so an instance of a subclass of opType is not found;
	 * the first match wins.
	 */
	public <T extends IUndoableOperation> Optional<T> getOperation(final Class<T> opType)
	{
		for (IUndoableOperation op : operations)
		{
			if (op.getClass() == opType)
			{
				return Optional.of(opType.cast(op));
			}
		}

		return Optional.empty();
	}

	@Override
	public String toString()
	{
		return new StringBuilder(getClass().getSimpleName()).append("(").append(getLabel()).append(")").append("{ ")
				.append("operations=").append(operations.size()).append(" }").toString();
	}

	private IStatus createMultiStatus(final List<IStatus> statuses)
	{
		// The code argument is 0 and the message is null; MultiStatus raises its severity to its
		// worst child's, which here is ERROR.
		return new MultiStatus(CoderCoreConstants.ID_PLUGIN, Status.OK, statuses.toArray(new IStatus[statuses.size()]), null,
				null);
	}

	/**
	 * CANCEL only when every child cancelled; a MultiStatus only when every child failed; any mix,
	 * such as one OK and one ERROR, gives OK. With no children allMatch is true, so an empty batch
	 * returns CANCEL_STATUS.
	 */
	private IStatus getFinalStatus(final List<IStatus> statuses)
	{
		if (statuses.stream().allMatch(s -> s.getSeverity() == Status.CANCEL))
		{
			return Status.CANCEL_STATUS;
		}
		else if (statuses.stream().allMatch(s -> s.getSeverity() == Status.ERROR))
		{
			return createMultiStatus(statuses);
		}
		else
		{
			return Status.OK_STATUS;
		}
	}

	public List<IUndoableOperation> getOperations()
	{
		return operations;
	}

	public static class BatchOperationBuilder
	{
		private String label;
		/**
		 * Mutable and live: addAll with a consumer hands this very list out, so entries added that
		 * way skip the null check in addOperation.
		 */
		private List<IUndoableOperation> operations;

		public BatchOperationBuilder(final String label)
		{
			super();

			this.label = label;

			this.operations = new ArrayList<>();
		}

		public BatchOperationBuilder addOperation(final IUndoableOperation op)
		{
			operations.add(Preconditions.checkNotNull(op, "null op"));

			return this;
		}

		/**
		 * Elements are not null-checked here, unlike addOperation.
		 */
		public BatchOperationBuilder addAll(Collection<IUndoableOperation> ops)
		{
			operations.addAll(ops);

			return this;
		}

		public BatchOperationBuilder addAll(Consumer<List<IUndoableOperation>> consumer)
		{
			consumer.accept(operations);

			return this;
		}

		public boolean hasOperations()
		{
			return !operations.isEmpty();
		}

		public int getOperationSize()
		{
			return operations.size();
		}

		public BatchOperation build()
		{
			// With exactly one operation the batch takes that operation's label, so a lone "Set
			// Name" operation yields a batch labelled "Set Name"; zero or several operations use
			// the builder's label.
			return new BatchOperation(operations.size() == 1 ? operations.get(0).getLabel() : label, operations);
		}

		public void build(final Consumer<BatchOperation> consumer)
		{
			consumer.accept(build());
		}
	}
}
