package io.toro.coder.core.databind.model.validation;

public class NullValidationContext implements ValidationContext {
	
	/**
	 * The single instance of this class.
	 */
	private static NullValidationContext instance;

	/**
	 * Constructs the singleton object.
	 */
	private NullValidationContext() {
		// empty on purpose
	}
	
	/**
	 * @return
	 * 		The single instance of this class
	 */
	public static NullValidationContext getInstance() {
		// Created on the first call, and later calls return the same instance.
		if (instance == null) {
			instance = new NullValidationContext();
		}
		return instance;
	}
}
