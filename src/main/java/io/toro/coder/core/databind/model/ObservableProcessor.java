/*
 * Generates, for each @Observable field of a class, a public String constant naming the property
 * plus a public getter and setter whose setter calls firePropertyChange, which must therefore
 * resolve in the enclosing class. doTransform first expands the annotated fields into property
 * descriptions through computeInfo, then adds the constants in one pass and the accessors in a
 * second. In delegate mode one field yields a property for each one-argument set method of its
 * type, and the accessors forward to that field; otherwise the field itself is the single
 * property.
 */
package io.toro.coder.core.databind.model;

import com.google.common.base.Objects;

import java.beans.Introspector;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.xtend.lib.macro.AbstractFieldProcessor;
import org.eclipse.xtend.lib.macro.TransformationContext;
import org.eclipse.xtend.lib.macro.declaration.AnnotationReference;
import org.eclipse.xtend.lib.macro.declaration.CompilationStrategy;
import org.eclipse.xtend.lib.macro.declaration.MutableClassDeclaration;
import org.eclipse.xtend.lib.macro.declaration.MutableFieldDeclaration;
import org.eclipse.xtend.lib.macro.declaration.MutableMethodDeclaration;
import org.eclipse.xtend.lib.macro.declaration.MutableTypeDeclaration;
import org.eclipse.xtend.lib.macro.declaration.ResolvedMethod;
import org.eclipse.xtend.lib.macro.declaration.ResolvedParameter;
import org.eclipse.xtend.lib.macro.declaration.TypeReference;
import org.eclipse.xtend.lib.macro.declaration.Visibility;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.StringExtensions;

@SuppressWarnings("all")
public class ObservableProcessor extends AbstractFieldProcessor {
	@Override
	public void doTransform(final List<? extends MutableFieldDeclaration> annotatedFields, @Extension final TransformationContext context) {
		final Iterable<ObservablePropertyInfo> observableProperties = IterableExtensions.flatMap(annotatedFields, (MutableFieldDeclaration field) -> {
			return this.computeInfo(field, context);
		});
		// Each constant's initializer is the property name in quotes, so a field userName gets
		// P_USER_NAME = "userName", the value passed as the first argument of firePropertyChange
		// in the setter body.
		observableProperties.forEach((ObservablePropertyInfo property) -> {
			property.getClassDeclaration().addField(property.getConstantName(), (MutableFieldDeclaration constant) -> {
				constant.setStatic(true);
				constant.setFinal(true);
				constant.setVisibility(Visibility.PUBLIC);
				constant.setType(context.newTypeReference(String.class));
				constant.setInitializer((CompilationStrategy.CompilationContext compilationContext) -> {
					return "\"" + property.getFieldName() + "\"";
				});
			});
		});
		observableProperties.forEach((ObservablePropertyInfo property) -> {
			// A boolean or Boolean property gets an "is" getter, so active becomes isActive and
			// name becomes getName.
			final String getterPrefix = this.getGetterPrefix(property.getFieldType());
			final String getterName = getterPrefix + property.getMethodName();
			property.getClassDeclaration().addMethod(getterName, (MutableMethodDeclaration getter) -> {
				getter.setVisibility(Visibility.PUBLIC);
				getter.setReturnType(property.getFieldType());
				getter.setBody((CompilationStrategy.CompilationContext compilationContext) -> {
					return property.getGetterBody();
				});
			});
			final String setterMethodName = "set" + property.getMethodName();
			property.getClassDeclaration().addMethod(setterMethodName, (MutableMethodDeclaration setter) -> {
				setter.setVisibility(Visibility.PUBLIC);
				// The parameter carries the property name because the generated body refers to it
				// by that name; in direct mode it shadows the field, which is why that body
				// reaches the field through this.
				setter.addParameter(property.getFieldName(), property.getFieldType());
				setter.setBody((CompilationStrategy.CompilationContext compilationContext) -> {
					return property.getSetterBody();
				});
			});
		});
	}
	
	/**
	 * Creates the {@link ObservablePropertyInfo} objects for the given {@code annotatedField}.
	 * 
	 * @param annotatedField
	 * 		The field annotated with @Observable.
	 * 
	 * @param context
	 * 		The processor context
	 * 
	 * @return
	 * 		The observable property info object(s)
	 */
	private List<ObservablePropertyInfo> computeInfo(final MutableFieldDeclaration annotatedField, @Extension final TransformationContext context) {
		// Any failure is reported through context.addError and answered with an empty list, so the
		// remaining annotated fields are still processed.
		final MutableTypeDeclaration typeDeclaration = annotatedField.getDeclaringType();
		if (typeDeclaration instanceof MutableClassDeclaration) {
			final AnnotationReference annotation = annotatedField.findAnnotation(context.findTypeGlobally(Observable.class));
			if (annotation == null) {
				context.addError(annotatedField, "Could not find @Obserable annotation");
				return CollectionLiterals.<ObservablePropertyInfo>emptyList();
			}
			final MutableClassDeclaration classDeclaration = (MutableClassDeclaration) typeDeclaration;
			// The field is forced private so that outside access goes through the generated
			// accessors and every change fires an event.
			annotatedField.setVisibility(Visibility.PRIVATE);
			final boolean nonNull = annotation.getBooleanValue("nonNull");
			final boolean declaredMethodsOnly = annotation.getBooleanValue("declaredMethodsOnly");
			final boolean delegate = annotation.getBooleanValue("delegate");
			if (delegate) {
				final Set<String> ignoredMethods = IterableExtensions.<String>toSet(Arrays.asList(annotation.getStringArrayValue("ignoredMethods")));
				final Function1<ResolvedMethod, ObservablePropertyInfo> methodToProperty = (ResolvedMethod method) -> {
					// With declaredMethodsOnly, a setter counts only if its declaring type's
					// qualified name equals the field type's name, which drops inherited setters.
					if (declaredMethodsOnly && !Objects.equal(method.getDeclaration().getDeclaringType().getQualifiedName(), annotatedField.getType().getName())) {
						return null;
					}
					final String methodName = method.getDeclaration().getSimpleName();
					if (methodName.startsWith("set") && IterableExtensions.size(method.getResolvedParameters()) == 1) {
						final ResolvedParameter param = IterableExtensions.head(method.getResolvedParameters());
						// The property name comes from the setter name: setFirstName loses its
						// first "set" to give FirstName, which decapitalize turns into firstName.
						final String fieldName = Introspector.decapitalize(methodName.replaceFirst("set", ""));
						// ignoredMethods is matched against the derived property name, such as
						// firstName, not against the setter's name.
						if (ignoredMethods.contains(fieldName)) {
							return null;
						}
						return this.computeInfo(fieldName, annotatedField.getSimpleName(), classDeclaration, context, param.getDeclaration().getType(), nonNull);
					}
					return null;
				};
				// Methods rejected above map to null, and filterNull drops them, so a type with no
				// matching setters yields an empty list.
				final Iterable<ObservablePropertyInfo> properties = IterableExtensions.<ObservablePropertyInfo>filterNull(IterableExtensions.map(annotatedField.getType().getAllResolvedMethods(), methodToProperty));
				return IterableExtensions.<ObservablePropertyInfo>toList(properties);
			}
			final String fieldName = annotatedField.getSimpleName();
			// Passing a null delegate name selects the direct-field getter and setter bodies
			// below.
			final ObservablePropertyInfo info = this.computeInfo(fieldName, null, classDeclaration, context, annotatedField.getType(), nonNull);
			return Collections.<ObservablePropertyInfo>unmodifiableList(CollectionLiterals.<ObservablePropertyInfo>newArrayList(info));
		}
		context.addError(annotatedField, "The declaring type must be a class");
		return CollectionLiterals.<ObservablePropertyInfo>emptyList();
	}
	
	/**
	 * Create an instance of {@link ObservablePropertyInfo} for the given {@code fieldName}.
	 * 
	 * @param fieldName
	 * 		The field name of the property.
	 * 
	 * @param delegateName
	 * 		The name of the field that is used for delegation or null.
	 * 
	 * @param classDeclaration
	 * 		The declaring class of the property.
	 * 
	 * @param context
	 * 		The processor context.
	 * 
	 * @param fieldType
	 * 		The type of the property.
	 * 
	 * @param nonNull
	 * 		Whether an {@link NullPointerException} should be thrown if the property is assigned to {@code null}.
	 * 
	 * @return
	 * 		The property information object.
	 */
	private ObservablePropertyInfo computeInfo(final String fieldName, final String delegateName, final MutableClassDeclaration classDeclaration, @Extension final TransformationContext context, final TypeReference fieldType, final boolean nonNull) {
		// Splitting on camel-case boundaries and joining with underscores gives the constant name:
		// userName splits into user and Name, joins as user_Name and upper-cases to USER_NAME,
		// which becomes P_USER_NAME.
		final String constantName = IterableExtensions.join(Arrays.asList(StringUtils.splitByCharacterTypeCamelCase(fieldName)), "_").toUpperCase();
		final String fieldConstantName = "P_" + constantName;
		final String methodName = StringUtils.capitalize(fieldName);
		String setterBody = null;
		// The delegate setter reads the old value through the generated getter before forwarding
		// to the delegate's setter, so the event carries both the old and the new value; with
		// nonNull a null argument throws before the delegate is touched.
		if (delegateName != null) {
			StringConcatenation builder = new StringConcatenation();
			if (nonNull) {
				builder.append("java.util.Objects.requireNonNull(");
				builder.append(fieldName);
				builder.append(", \"null ");
				builder.append(fieldName);
				builder.append("\");");
			}
			// With nonNull off the builder is still empty here, so newLineIfNotEmpty adds no blank
			// leading line.
			builder.newLineIfNotEmpty();
			builder.append("final ");
			builder.append(fieldType.getType().getQualifiedName());
			builder.append(" old");
			builder.append(methodName);
			builder.append(" = ");
			builder.append(this.getGetterPrefix(fieldType));
			builder.append(StringExtensions.toFirstUpper(fieldName));
			builder.append("();");
			builder.newLineIfNotEmpty();
			builder.append(delegateName);
			builder.append(".set");
			builder.append(methodName);
			builder.append("(");
			builder.append(fieldName);
			builder.append(");");
			builder.newLineIfNotEmpty();
			builder.append("firePropertyChange(");
			builder.append(fieldConstantName);
			builder.append(", old");
			builder.append(methodName);
			builder.append(", ");
			builder.append(fieldName);
			builder.append(");");
			builder.newLineIfNotEmpty();
			setterBody = builder.toString();
		} else {
			// The direct setter is one statement: Java evaluates arguments left to right, so
			// this.field supplies the old value before the assignment expression stores and yields
			// the new one. With nonNull, requireNonNull throws before the field changes.
			StringConcatenation builder = new StringConcatenation();
			builder.append("firePropertyChange(");
			builder.append(fieldConstantName);
			builder.append(", this.");
			builder.append(fieldName);
			builder.append(", this.");
			builder.append(fieldName);
			builder.append(" = ");
			if (nonNull) {
				builder.append("java.util.Objects.requireNonNull(");
				builder.append(fieldName);
				builder.append(", \"null ");
				builder.append(fieldName);
				builder.append("\")");
			} else {
				builder.append(fieldName);
			}
			builder.append(" );");
			setterBody = builder.toString();
		}
		String getterBody = null;
		if (delegateName != null) {
			// For a delegate field person and property firstName this produces return
			// person.getFirstName();.
			getterBody = "return " + delegateName + "." + this.getGetterPrefix(fieldType) + methodName + "();";
		} else {
			getterBody = "return " + fieldName + ";";
		}
		return new ObservablePropertyInfo(classDeclaration, fieldName, fieldType, fieldConstantName, methodName, setterBody, getterBody);
	}
	
	private String getGetterPrefix(final TypeReference fieldType) {
		// Only the simple name is compared, so any type whose simple name is Boolean also gets the
		// "is" prefix.
		if (Objects.equal(fieldType.getSimpleName(), "boolean") || Objects.equal(fieldType.getSimpleName(), "Boolean")) {
			return "is";
		} else {
			return "get";
		}
	}
}
