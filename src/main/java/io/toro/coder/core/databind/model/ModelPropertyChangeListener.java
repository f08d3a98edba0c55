/*
 * Listener whose default method casts each incoming PropertyChangeEvent to
 * ModelPropertyChangeEvent, so any other event type throws ClassCastException.
 */
package io.toro.coder.core.databind.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public interface ModelPropertyChangeListener extends PropertyChangeListener {
	
	void propertyChange(ModelPropertyChangeEvent evt);

	default void propertyChange(PropertyChangeEvent evt) {
		propertyChange((ModelPropertyChangeEvent)evt);
	}
}
