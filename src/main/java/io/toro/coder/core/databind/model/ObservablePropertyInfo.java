/*
 * Immutable value holder. The constructor stores the class declaration, the field name and type,
 * the constant and method names, and the setter and getter body strings, and each getter returns
 * its field unchanged.
 */
package io.toro.coder.core.databind.model;

import org.eclipse.xtend.lib.macro.declaration.MutableClassDeclaration;
import org.eclipse.xtend.lib.macro.declaration.TypeReference;

/**
 * What ObservableProcessor knows of one observable property: where its members go, their names
 * and the bodies of its getter and setter.
 */
public class ObservablePropertyInfo {
	
	private final MutableClassDeclaration classDeclaration;
	
	private final String fieldName;
	
	private final TypeReference fieldType;
	
	private final String constantName;
	
	private final String methodName;
	
	private final String setterBody;
	
	private final String getterBody;
	
	/**
	 * No argument is checked here, so a null passed in is the value its getter later returns.
	 */
	public ObservablePropertyInfo(MutableClassDeclaration classDeclaration, String fieldName, TypeReference fieldType, String constantName, String methodName, String setterBody, String getterBody) {
		this.classDeclaration = classDeclaration;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.constantName = constantName;
		this.methodName = methodName;
		this.setterBody = setterBody;
		this.getterBody = getterBody;
	}
	
	public MutableClassDeclaration getClassDeclaration() {
		return classDeclaration;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	public TypeReference getFieldType() {
		return fieldType;
	}
	
	public String getConstantName() {
		return constantName;
	}
	
	public String getMethodName() {
		return methodName;
	}
	
	public String getSetterBody() {
		return setterBody;
	}
	
	public String getGetterBody() {
		return getterBody;
	}
}
