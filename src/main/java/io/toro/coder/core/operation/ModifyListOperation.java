/*
 * Undoable insertion or removal of one element in a list owned by the caller, changed in place.
 * For a removal, execute first records the position, either the first predicate match or
 * indexOf(element), and then hands off to redo. redo performs the change and undo reverses it
 * using that recorded position. Insertions go at the end unless an index was given.
 */
package io.toro.coder.core.operation;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ModifyListOperation<T> extends AbstractOperation
{
	private List<T> list;

	private T element;

	/**
	 * True inserts element and false removes it; the index constructor always sets true.
	 */
	private boolean add;

	/**
	 * -1 means append, or for a removal that no position was found; otherwise it is the insertion
	 * point or the recorded removal position.
	 */
	private int index;

	private Predicate<T> predicate;

	public ModifyListOperation(String label, List<T> list, T element, boolean add)
	{
		this(label, list, element, add, null);
	}

	/**
	 * An index outside 0..size makes list.add throw IndexOutOfBoundsException when redo runs.
	 */
	public ModifyListOperation(String label, List<T> list, T element, int index)
	{
		this(label, list, element, true, null);

		this.index = index;
	}

	public ModifyListOperation(String label, List<T> list, T element, boolean add, Predicate<T> predicate)
	{
		super(label);

		this.list = list;
		this.element = element;
		this.add = add;
		this.index = -1;
		this.predicate = predicate;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		if (!add)
		{
			if (predicate != null)
			{
				final int max = list.size();

				// If nothing matches, index stays -1 and undo appends element at the end; undo
				// re-inserts the element field, not the item the predicate removed.
				for (int i = 0; i < max; ++i)
				{
					if (predicate.test(list.get(i)))
					{
						index = i;

						break;
					}
				}
			}
			else
			{
				index = list.indexOf(element);
			}
		}

		return redo(monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		if (add)
		{
			if (index == -1)
			{
				list.add(element);
			}
			else
			{
				list.add(index, element);
			}
		}
		else
		{
			if (predicate != null)
			{
				int i = 0;

				// Removes by counted position and stops right away, so the iterator is never
				// advanced after the list has changed.
				for (T e : list)
				{
					if (predicate.test(e))
					{
						list.remove(i);

						break;
					}

					++i;
				}
			}
			else
			{
				// Removes the first equal element; if there is none the list is left as it was and
				// OK is still returned.
				list.remove(element);
			}
		}

		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		if (add)
		{
			if (predicate != null)
			{
				int i = 0;

				// Removes the first element the predicate accepts, counting positions the same way
				// as redo.
				for (T e : list)
				{
					if (predicate.test(e))
					{
						list.remove(i);

						break;
					}

					++i;
				}
			}
			else
			{
				// The inserted element, not an equal one before it: at its index, or the last one
				// when it was appended.
				list.remove(index != -1 ? index : list.lastIndexOf(element));
			}
		}
		else
		{
			// Puts the element back at its recorded position, e.g. index 2 re-inserts it at 2; -1
			// appends.
			if (index != -1)
			{
				list.add(index, element);
			}
			else
			{
				list.add(element);
			}
		}

		return Status.OK_STATUS;
	}

	public T getElement()
	{
		return element;
	}

	public int getIndex()
	{
		return index;
	}

	public boolean isAddition()
	{
		return add;
	}
}
