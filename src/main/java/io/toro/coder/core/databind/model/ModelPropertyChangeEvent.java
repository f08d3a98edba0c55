/*
 * Property change event that also carries the name of the property that started the change, so a
 * PROPERTY_CHANGED event re-fired by parent models still tells which child property changed.
 */
package io.toro.coder.core.databind.model;

import java.beans.PropertyChangeEvent;

public class ModelPropertyChangeEvent extends PropertyChangeEvent {

	private static final long serialVersionUID = 8861375028928412689L;

	private String sourcePropertyName;
	
	/**
	 * The event's own property name doubles as the source property name.
	 */
	public ModelPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue) {
		super(source, propertyName, oldValue, newValue);
		sourcePropertyName = propertyName;
	}

	/**
	 * Model uses this form with PROPERTY_CHANGED as propertyName.
	 */
	public ModelPropertyChangeEvent(Object source, String sourcePropertyName, String propertyName, Object oldValue, Object newValue) {
		super(source, propertyName, oldValue, newValue);
		this.sourcePropertyName = sourcePropertyName;
	}
	
	public String getSourcePropertyName() {
		return sourcePropertyName;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ModelPropertyChangedEvent [sourcePropertyName=");
		builder.append(sourcePropertyName);
		builder.append(", propertyName=");
		builder.append(getPropertyName());
		builder.append(", source=");
		builder.append(getSource());
		builder.append("]");
		return builder.toString();
	}
}
