/*
 * Undoable change of one named property on a PropertyObservable. The label comes from the name:
 * "firstName" splits into "first" and "Name", joins as "first Name" and capitalizes to "Set First
 * Name". execute captures the old value when none was given and then hands off to redo, which
 * writes the new value; undo writes the old value back.
 */
package io.toro.coder.core.operation;

import io.toro.coder.core.databind.model.PropertyObservable;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetPropertyOperation extends AbstractOperation
{
	private PropertyObservable property;

	private String propertyName;

	private Object oldValue;

	private Object newValue;

	public SetPropertyOperation(final PropertyObservable propertyObservable, final String propertyName,
			final Object newValue)
	{
		super("Set " + StringUtils.capitalize(String.join(" ", StringUtils.splitByCharacterTypeCamelCase(propertyName))));

		this.property = propertyObservable;

		this.propertyName = propertyName;
		this.newValue = newValue;
	}

	public SetPropertyOperation(final PropertyObservable propertyObservable, final String propertyName,
			final Object oldValue, final Object newValue)
	{
		this(propertyObservable, propertyName, newValue);

		this.oldValue = oldValue;
	}

	@Override
	public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException
	{
		// A null old value triggers a read, so passing null to the four-argument constructor
		// behaves like the three-argument one. Once captured, the value is kept for later
		// executes.
		if (oldValue == null)
		{
			oldValue = property.getPropertyValue(propertyName);
		}

		return redo(monitor, info);
	}

	@Override
	public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException
	{
		// When old and new are equal nothing is written and CANCEL is reported; inside a
		// BatchOperation, a batch whose children all cancel reports CANCEL too.
		if (Objects.equals(oldValue, newValue))
			return Status.CANCEL_STATUS;

		property.setPropertyValue(propertyName, newValue);

		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException
	{
		property.setPropertyValue(propertyName, oldValue);

		return Status.OK_STATUS;
	}
}
