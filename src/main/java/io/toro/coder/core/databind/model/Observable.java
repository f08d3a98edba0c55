/*
 * Field annotation for Xtend code, handled at compile time by ObservableProcessor through @Active;
 * SOURCE retention keeps it out of class files.
 */
package io.toro.coder.core.databind.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.eclipse.xtend.lib.macro.Active;

@Active(ObservableProcessor.class)
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
public @interface Observable {
	
	boolean delegate() default false;
	
	boolean declaredMethodsOnly() default true;
	
	boolean nonNull() default false;
	
	String[] ignoredMethods() default {};
}
