package io.toro.coder.core.databind.model.validation;

import org.eclipse.core.runtime.IStatus;

/**
 * A listener that is notified as the {@link ModelValidator} performs validations.
 *
 */
public interface ValidationCycleListener {
	
	/**
	 * Called each time the validator's full set of currently known elements and their validation messages is cleared.
	 */
	void clear();
	
	/**
	 * Called each time the validation messages of a specific {@code element} are cleared.
	 * 
	 * @param element
	 * 		The element whose status is being cleared
	 */
	void clearStatus(Object element);
	
	/**
	 * Called each time there is new validation status for an element.
	 * 
	 * @param element
	 * 		The element being validated.
	 * 
	 * @param status
	 * 		The new validation status of the element.
	 */
	void putStatus(Object element, IStatus status);
	
	/**
	 * Called whenever validation for an element and its children completes.
	 */
	void validationDone();
}
