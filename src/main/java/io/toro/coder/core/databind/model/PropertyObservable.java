package io.toro.coder.core.databind.model;

/**
 * Reads and writes a property by its name, as SetPropertyOperation does.
 */
public interface PropertyObservable {
	
	Object getPropertyValue(String propertyName);
	
	void setPropertyValue(String propertyName, Object value);
}
