package io.toro.coder.core.databind.model;

import com.google.common.base.Objects;

import java.beans.Introspector;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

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
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.StringExtensions;

@SuppressWarnings("all")
public class ObservableProcessor extends AbstractFieldProcessor {
	@Override
	public void doTransform(final List<? extends MutableFieldDeclaration> annotatedfields, @Extension final TransformationContext context) {
		// One annotated field may yield no property, one property or, with delegate, several
		// properties.
		final Iterable<ObservablePropertyInfo> observableProperties = IterableExtensions.flatMap(annotatedfields, ((Function1<MutableFieldDeclaration, List<ObservablePropertyInfo>>) (MutableFieldDeclaration field) -> {
			return this.computeInfo(field, context);
		}));
		// All constants are added before any accessor, and the generated setters refer to them by
		// name. The generated code calls firePropertyChange, which the declaring class has to
		// provide.
		final Consumer<ObservablePropertyInfo> _function = (ObservablePropertyInfo property) -> {
			MutableClassDeclaration _classDeclaration = property.getClassDeclaration();
			String _constantName = property.getConstantName();
			final Procedure1<MutableFieldDeclaration> _function_1 = (MutableFieldDeclaration it) -> {
				it.setStatic(true);
				it.setFinal(true);
				it.setVisibility(Visibility.PUBLIC);
				it.setType(context.newTypeReference(String.class));
				// The constant holds the property name as a string literal, e.g. P_FIRST_NAME =
				// "firstName".
				final CompilationStrategy _function_2 = (CompilationStrategy.CompilationContext it_1) -> {
					StringConcatenation _builder = new StringConcatenation();
					_builder.append("\"");
					String _fieldName = property.getFieldName();
					_builder.append(_fieldName);
					_builder.append("\"");
					return _builder;
				};
				it.setInitializer(_function_2);
			};
			_classDeclaration.addField(_constantName, _function_1);
		};
		observableProperties.forEach(_function);
		final Consumer<ObservablePropertyInfo> _function_1 = (ObservablePropertyInfo property) -> {
			{
				// Properties of type boolean or Boolean get isX, and all others get getX.
				final String getterPrefix = this.getGetterPrefix(property.getFieldType());
				StringConcatenation _builder = new StringConcatenation();
				String _methodName = property.getMethodName();
				_builder.append(_methodName);
				final String getterName = (getterPrefix + _builder);
				MutableClassDeclaration _classDeclaration = property.getClassDeclaration();
				final Procedure1<MutableMethodDeclaration> _function_2 = (MutableMethodDeclaration it) -> {
					it.setVisibility(Visibility.PUBLIC);
					it.setReturnType(property.getFieldType());
					final CompilationStrategy _function_3 = (CompilationStrategy.CompilationContext it_1) -> {
						return property.getGetterBody();
					};
					it.setBody(_function_3);
				};
				_classDeclaration.addMethod(getterName, _function_2);
			}
			{
				String _methodName = property.getMethodName();
				final String setterMethodName = ("set" + _methodName);
				MutableClassDeclaration _classDeclaration = property.getClassDeclaration();
				final Procedure1<MutableMethodDeclaration> _function_3 = (MutableMethodDeclaration it) -> {
					it.setVisibility(Visibility.PUBLIC);
					String _fieldName = property.getFieldName();
					TypeReference _fieldType = property.getFieldType();
					// The parameter takes the property name, which the setter body uses directly.
					it.addParameter(_fieldName, _fieldType);
					final CompilationStrategy _function_4 = (CompilationStrategy.CompilationContext it_1) -> {
						return property.getSetterBody();
					};
					it.setBody(_function_4);
				};
				_classDeclaration.addMethod(setterMethodName, _function_3);
			}
		};
		observableProperties.forEach(_function_1);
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
		List<ObservablePropertyInfo> _xblockexpression = null;
		{
			final MutableTypeDeclaration typeDeclaration = annotatedField.getDeclaringType();
			boolean _matched = false;
			if (typeDeclaration instanceof MutableClassDeclaration) {
				_matched=true;
				final AnnotationReference annotation = annotatedField.findAnnotation(context.findTypeGlobally(Observable.class));
				// Without the annotation an error is reported and no members are generated for
				// this field.
				if ((annotation == null)) {
					context.addError(annotatedField, "Could not find @Obserable annotation");
					return CollectionLiterals.<ObservablePropertyInfo>emptyList();
				}
				final MutableClassDeclaration classDeclaration = ((MutableClassDeclaration) typeDeclaration);
				// The field is made private, so access from outside goes through the generated
				// accessors.
				annotatedField.setVisibility(Visibility.PRIVATE);
				final boolean nonNull = annotation.getBooleanValue("nonNull");
				final boolean declaredMethodsOnly = annotation.getBooleanValue("declaredMethodsOnly");
				final boolean delegate = annotation.getBooleanValue("delegate");
				if (delegate) {
					final Set<String> ignoredMethods = IterableExtensions.<String>toSet(((Iterable<String>)Conversions.doWrapArray(annotation.getStringArrayValue("ignoredMethods"))));
					final Function1<ResolvedMethod, ObservablePropertyInfo> _function = (ResolvedMethod method) -> {
						// With declaredMethodsOnly, a setter is kept only when its declaring
						// type's qualified name equals the field type's name. Setters inherited
						// from supertypes are skipped.
						if ((declaredMethodsOnly && (!Objects.equal(method.getDeclaration().getDeclaringType().getQualifiedName(), annotatedField.getType().getName())))) {
							return null;
						}
						String _simpleName = method.getDeclaration().getSimpleName();
						final String methodName = _simpleName;
						// Only methods named set... with exactly one parameter become properties,
						// so setFirstName(String) yields property firstName of type String.
						// Introspector.decapitalize leaves a name starting with two capitals as it
						// is, so setURL yields URL.
						if ((methodName.startsWith("set") && (IterableExtensions.size(method.getResolvedParameters()) == 1))) {
							final ResolvedParameter param = IterableExtensions.head(method.getResolvedParameters());
							final String fieldName = Introspector.decapitalize(methodName.replaceFirst("set", ""));
							// ignoredMethods is matched against the derived property name, not the
							// method name. List firstName, not setFirstName.
							if (ignoredMethods.contains(fieldName)) {
								return null;
							}
							String _simpleName_1 = annotatedField.getSimpleName();
							TypeReference _type = param.getDeclaration().getType();
							return this.computeInfo(fieldName, _simpleName_1, classDeclaration, context, _type, nonNull);
						}
						return null;
					};
					// Skipped methods map to null and are dropped here. getAllResolvedMethods also
					// covers inherited methods.
					final Iterable<ObservablePropertyInfo> properties = IterableExtensions.<ObservablePropertyInfo>filterNull(IterableExtensions.map(annotatedField.getType().getAllResolvedMethods(), _function));
					return IterableExtensions.<ObservablePropertyInfo>toList(properties);
				}
				final String fieldName = annotatedField.getSimpleName();
				TypeReference _type = annotatedField.getType();
				// A null delegate name selects the plain field form of getter and setter.
				final ObservablePropertyInfo info = this.computeInfo(fieldName, null, classDeclaration, context, _type, nonNull);
				return Collections.<ObservablePropertyInfo>unmodifiableList(CollectionLiterals.<ObservablePropertyInfo>newArrayList(info));
			}
			// Any declaring type other than a class is reported as an error and yields no
			// properties.
			if (!_matched) {
				context.addError(annotatedField, "The declaring type must be a class");
				_xblockexpression = CollectionLiterals.<ObservablePropertyInfo>emptyList();
			}
		}
		return _xblockexpression;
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
		ObservablePropertyInfo _xblockexpression = null;
		{
			// The constant name is built from the camel-case parts joined by underscores and
			// upper-cased. For example, firstName gives FIRST_NAME and then P_FIRST_NAME, and
			// parseURL gives PARSE_URL.
			final String constantName = IterableExtensions.join(((Iterable<String>)Conversions.doWrapArray(StringUtils.splitByCharacterTypeCamelCase(fieldName))), "_").toUpperCase();
			StringConcatenation _builder = new StringConcatenation();
			_builder.append("P_");
			_builder.append(constantName);
			final String fieldConstantName = _builder.toString();
			// For example, firstName gives FirstName, which is used in the accessor names and the
			// old-value local.
			final String methodName = StringUtils.capitalize(fieldName);
			String setterBody = null;
			// In the delegate form the old value is read through this class's own getter before
			// the delegate is updated, otherwise old and new would usually be equal. With nonNull
			// the check comes first, so a null leaves the delegate untouched.
			if ((delegateName != null)) {
				StringConcatenation _builder_1 = new StringConcatenation();
				{
					if (nonNull) {
						_builder_1.append("java.util.Objects.requireNonNull(");
						_builder_1.append(fieldName);
						_builder_1.append(", \"null ");
						_builder_1.append(fieldName);
						_builder_1.append("\");");
					}
				}
				_builder_1.newLineIfNotEmpty();
				_builder_1.append("final ");
				// The local's type is written as the type's qualified name alone, so type
				// arguments are left out.
				String _qualifiedName = fieldType.getType().getQualifiedName();
				_builder_1.append(_qualifiedName);
				_builder_1.append(" old");
				_builder_1.append(methodName);
				_builder_1.append(" = ");
				String _getterPrefix = this.getGetterPrefix(fieldType);
				_builder_1.append(_getterPrefix);
				String _firstUpper = StringExtensions.toFirstUpper(fieldName);
				_builder_1.append(_firstUpper);
				_builder_1.append("();");
				_builder_1.newLineIfNotEmpty();
				_builder_1.append(delegateName);
				_builder_1.append(".set");
				_builder_1.append(methodName);
				_builder_1.append("(");
				_builder_1.append(fieldName);
				_builder_1.append(");");
				_builder_1.newLineIfNotEmpty();
				_builder_1.append("firePropertyChange(");
				_builder_1.append(fieldConstantName);
				_builder_1.append(", old");
				_builder_1.append(methodName);
				_builder_1.append(", ");
				_builder_1.append(fieldName);
				_builder_1.append(");");
				_builder_1.newLineIfNotEmpty();
				setterBody = _builder_1.toString();
			} else {
				StringConcatenation _builder_2 = new StringConcatenation();
				// The whole setter is one statement. Arguments are evaluated left to right, so
				// this.x is read as the old value before the assignment runs, and the assignment
				// yields the new value: firePropertyChange(P_X, this.x, this.x = x ). With
				// nonNull, requireNonNull throws before the field changes, so a null leaves it
				// untouched.
				_builder_2.append("firePropertyChange(");
				_builder_2.append(fieldConstantName);
				_builder_2.append(", this.");
				_builder_2.append(fieldName);
				_builder_2.append(", this.");
				_builder_2.append(fieldName);
				_builder_2.append(" = ");
				{
					if (nonNull) {
						_builder_2.append("java.util.Objects.requireNonNull(");
						_builder_2.append(fieldName);
						_builder_2.append(", \"null ");
						_builder_2.append(fieldName);
						_builder_2.append("\")");
					} else {
						_builder_2.append(fieldName);
					}
				}
				_builder_2.append(" );");
				setterBody = _builder_2.toString();
			}
			String getterBody = null;
			// The delegate getter forwards to the delegate's getter, e.g. return
			// delegate.getFirstName(); while the plain getter returns the field.
			if ((delegateName != null)) {
				StringConcatenation _builder_3 = new StringConcatenation();
				_builder_3.append("return ");
				_builder_3.append(delegateName);
				_builder_3.append(".");
				String _getterPrefix_1 = this.getGetterPrefix(fieldType);
				_builder_3.append(_getterPrefix_1);
				_builder_3.append(methodName);
				_builder_3.append("();");
				getterBody = _builder_3.toString();
			} else {
				StringConcatenation _builder_4 = new StringConcatenation();
				_builder_4.append("return ");
				_builder_4.append(fieldName);
				_builder_4.append(";");
				getterBody = _builder_4.toString();
			}
			_xblockexpression = new ObservablePropertyInfo(classDeclaration, fieldName, fieldType, fieldConstantName, methodName, setterBody, getterBody);
		}
		return _xblockexpression;
	}
	
	private String getGetterPrefix(final TypeReference fieldType) {
		String _xblockexpression = null;
		{
			String prefix = null;
			// Matched by simple name, so the Boolean wrapper also gets the is prefix.
			if ((Objects.equal(fieldType.getSimpleName(), "boolean") || Objects.equal(fieldType.getSimpleName(), "Boolean"))) {
				prefix = "is";
			} else {
				prefix = "get";
			}
			_xblockexpression = prefix;
		}
		return _xblockexpression;
	}
}
