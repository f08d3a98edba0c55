package io.toro.coder.core.databind.model.validation;

import org.eclipse.core.runtime.IStatus;

/**
 * Validation cycle listener adapter.
 *
 */
public abstract class AbstractValidationCycleListener implements ValidationCycleListener {

	/**
	 * Empty implementation
	 */
	@Override
	public void clear() {}
	
	/**
	 * Empty implementation
	 */
	@Override
	public void clearStatus(final Object element) {}
	
	/**
	 * Empty implementation
	 */
	@Override
	public void putStatus(final Object element, final IStatus status) {}
	
	/**
	 * Empty implementation
	 */
	@Override
	public void validationDone() {}
}
