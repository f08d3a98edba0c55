package io.toro.coder.core.databind.model.validation;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * A validation rule checks an element and may add messages if the element does not pass validation.
 *
 */
public interface ValidationRule {
	
	/**
	 * Returns a list of status with the validation outcome.
	 * 
	 * @param element
	 * 		The element to be validated.
	 * 
	 * @param context
	 * 		The validation context passed by {@code ModelValidator}.
	 * 
	 * @return
	 * 		The list of status returned by this particular validator.
	 */
	List<IStatus> validate(Object element, ValidationContext context);
	
	/**
	 * Returns whether the given {@code element} can be validated.
	 * 
	 * @param element
	 * 		The element to be validated.
	 * 
	 * @param context
	 * 		The validation context passed by {@code ModelValidator}.
	 * 
	 * @return
	 * 		{@code true} If this validator knows how to validate the element passed, otherwise {@code false}.
	 */
	boolean match(Object element, ValidationContext context);
	
}
