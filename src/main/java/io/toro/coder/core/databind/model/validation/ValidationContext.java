package io.toro.coder.core.databind.model.validation;

/**
 * A Validation context is passed to the {@code ValidationRule.match} and {@code ValidationRule.validate} methods in order
 * to allow a rule to determine whether or not it matches a given element. A context is created for each validated element
 * from the element and the context of its parent.
 */
public interface ValidationContext {
}
