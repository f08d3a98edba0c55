package io.toro.coder.core.databind.model.validation;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ModelValidator {

	/**
	 * The current list of statuses.
	 */
	protected Multimap<Object, IStatus> elementToStatus;
	
	/**
	 * The mapping between parent and child elements.
	 */
	protected Multimap<Object, Object> elementToChildren;
	
	/**
	 * Resolves the relationship between elements.
	 */
	private Function<Object, Collection<Object>> contentProvider;
	
	/**
	 * The list of validation rules.
	 */
	private Set<ValidationRule> rules;
	
	/**
	 * Creates the context passed to the {@code ValidationRule.match} and {@code ValidationRule.validate} method.
	 * In case the factory is {@code null}, the instance of {@link NullValidationContext} is used.
	 */
	private BiFunction<Object, ValidationContext, ? extends ValidationContext> contextFactory;
	
	/**
	 * The validation cycle listeners.
	 */
	private Set<ValidationCycleListener> listeners;
	
	/**
	 * Constructs a new validator instance with an empty status map.
	 * 
	 * @param contentProvider
	 * 		Resolves the relationship between the elements.
	 */
	public ModelValidator(final Function<Object, Collection<Object>> contentProvider) {
		this.contentProvider = Preconditions.checkNotNull(contentProvider, "null content provider");
		// HashMultimap stores an equal element-status pair only once, so a status equal to one
		// already stored for that element is dropped. Each single call on the maps is
		// synchronized.
		this.elementToStatus = Multimaps.synchronizedMultimap(HashMultimap.<Object, IStatus>create());
		this.elementToChildren = Multimaps.synchronizedMultimap(HashMultimap.<Object, Object>create());
		// Rules and listeners run in insertion order, and adding one already present has no
		// effect.
		this.rules = new LinkedHashSet<>();
		this.listeners = new LinkedHashSet<>();
	}
	
	/**
	 * Stores the given {@code rule}.
	 * 
	 * @param rule
	 * 		The rule to be added.
	 */
	public void addRule(final ValidationRule rule) {
		this.rules.add(rule);
	}
	
	/**
	 * Appends the given {@code rules} to the existing ones.
	 * 
	 * @param rules
	 * 		The rules to be added.
	 */
	public void addRules(final ValidationRule... rules) {
		Collections.addAll(this.rules, rules);
	}
	
	/**
	 * Appends the given {@code rules} to the existing ones.
	 * 
	 * @param rules
	 * 		The rules to be added.
	 */
	public void addRules(final List<ValidationRule> rules) {
		this.rules.addAll(rules);
	}
	
	/**
	 * Removes the given {@code rule} from the existing ones.
	 * 
	 * @param rule
	 * 		The rule to be removed.
	 */
	public void removeRule(final ValidationRule rule) {
		this.rules.remove(rule);
	}
	
	/**
	 * Removes a list of rules from the existing ones.
	 * 
	 * @param rules
	 * 		the rules to be removed.
	 */
	public void removeRules(final List<ValidationRule> rules) {
		this.rules.removeAll(rules);
	}
	
	/**
	 * Adds a new validation cycle listener.
	 * 
	 * @param listener
	 * 		The listener to be added.
	 */
	public void addValidationCycleListener(final ValidationCycleListener listener) {
		this.listeners.add(listener);
	}
	
	/**
	 * Removes a validation cycle listener.
	 * 
	 * @param listener
	 * 		The listener to be removed.
	 */
	public void removeValidationCycleListener(final ValidationCycleListener listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * Validates the given {@code root} element and all its children.
	 * 
	 * @param root
	 * 		The element to be validated.
	 */
	public void validate(final Object root) {
		this.validate(root, new NullProgressMonitor());
	}
	
	/**
	 * Validates the given {@code root} element and all its children.
	 * 
	 * @param root
	 * 		The element to be validated
	 * 
	 * @param monitor
	 * 		The desired progress monitor.
	 */
	public void validate(final Object root, final IProgressMonitor monitor) {
		// A full validation wipes all statuses and notifies clear. validateElement alone only
		// clears the element's recorded subtree.
		this.clear();
		this.validateElement(root, monitor);
	}
	
	/**
	 * Validates the given {@code element} and all its children.
	 * 
	 * @param element
	 * 		The element to be validated.
	 */
	public void validateElement(final Object element) {
		this.validateElement(element, new NullProgressMonitor());
	}
	
	/**
	 * Validates the given {@code element} and all its children.
	 * 
	 * @param element
	 * 		The element to be validated.
	 * 
	 * @param monitor
	 * 		The desired progress monitor.
	 */
	public void validateElement(final Object element, final IProgressMonitor monitor) {
		this.doValidateElement(element, NullValidationContext.getInstance(), monitor);
		// Listeners get validationDone once per call, also when the monitor was cancelled.
		this.listeners.forEach(ValidationCycleListener::validationDone);
	}
	
	/**
	 * Validates the given {@code element}; this implementation does so immediately.
	 * 
	 * @param element
	 * 		The element to be validated.
	 */
	public void scheduleValidation(final Object element) {
		this.validateElement(element);
	}
	
	/**
	 * Removes all existing statuses.
	 */
	public void clear() {
		elementToStatus.clear();
		elementToChildren.clear();
		this.listeners.forEach(ValidationCycleListener::clear);
	}
	
	/**
	 * Removes the stored status of the given {@code element} and all its children.
	 * 
	 * @param element
	 * 		The element whose statuses should be cleared.
	 */
	public void clearStatus(final Object element) {
		// Recurses over the children recorded by the last validation, not over contentProvider.
		// Each entry is removed before its children are visited, so a recorded cycle still ends.
		elementToStatus.removeAll(element);
		this.listeners.forEach(l -> l.clearStatus(element));
		final Collection<Object> children = elementToChildren.removeAll(element);
		for (final Object child : children) {
			this.clearStatus(child);
		}
	}
	
	/**
	 * @return
	 * 		Whether there is at least one element with a status.
	 */
	public boolean hasStatus() {
		return !elementToStatus.isEmpty();
	}
	
	/**
	 * Returns the status of the given {@code element}.
	 * 
	 * @param element
	 * 		The element whose statuses should be returned.
	 * 
	 * @return
	 * 		The status of the given element or an empty list.
	 */
	public Collection<IStatus> getStatuses(final Object element) {
		return new ArrayList<>(elementToStatus.get(element));
	}
	
	/**
	 * @return
	 * 		A copy of the collection of all elements with a status.
	 */
	public Collection<Object> getElements() {
		// keys() repeats an element once per status, so the set keeps each element only once.
		return new LinkedHashSet<>(elementToStatus.keys());
	}
	
	/**
	 * @return
	 * 		All status objects including multiple occurrences
	 */
	public List<IStatus> getAllStatuses() {
		return new ArrayList<IStatus>(elementToStatus.values());
	}
	
	/**
	 * Sets the function that creates the validation context for each element.
	 * 
	 * @param contextFactory 
	 * 		The factory for contexts 
	 */
	public void setContextFactory(final BiFunction<Object, ValidationContext, ? extends ValidationContext> contextFactory) {
		this.contextFactory = contextFactory;
	}
	
	/**
	 * Uses the configured factory to create the validation context of the given {@code property}.
	 * 
	 * @param property
	 * 		The property objects about to be validated.
	 * 
	 * @param parentContext 
	 * 		The parent context
	 * 
	 * @return 
	 * 		The context created by the factory if one has been set, otherwise NullValidationContext.getInstance()
	 */
	protected ValidationContext makeContext(final Object property, final ValidationContext parentContext) {
		// Without a factory every element shares the single NullValidationContext, and the parent
		// context is ignored.
		if (this.contextFactory != null) {
			return this.contextFactory.apply(property, parentContext);
		}
		return NullValidationContext.getInstance();
	}
	
	/**
	 * Stores the given {@code status} for the specified {@code element}.
	 * 
	 * @param element
	 * 		The element to be validated.
	 * 
	 * @param status
	 * 		The status to be stored.
	 */
	protected void putStatus(final Object element, final IStatus status) {
		elementToStatus.put(element, status);
		this.listeners.forEach(l -> l.putStatus(element, status));
	}
	
	/**
	 * Validates the given {@code element} and then, unless cancelled, its children recursively.
	 * 
	 * @param element
	 * 		The element to be validated.
	 * 
	 * @param parentContext 
	 * 		The parent validation context
	 * 
	 * @param monitor
	 * 		The desired progress monitor.
	 */
	private void doValidateElement(final Object element, final ValidationContext parentContext, final IProgressMonitor monitor) {
		// Clearing first also drops this element's recorded children, so children from an earlier
		// tree are not kept.
		this.clearStatus(element);
		final ValidationContext context = this.makeContext(element, parentContext);
		this.doValidation(element, context);
		// Cancellation is checked after this element's rules ran and before its children. Their
		// old statuses were already removed by clearStatus above, so a cancelled subtree is left
		// with no statuses.
		if (monitor.isCanceled()) {
			return;
		}
		// Recorded so that clearStatus can later walk this subtree.
		final Collection<Object> children = contentProvider.apply(element);
		elementToChildren.putAll(element, children);
		for (final Object child : children) {
			this.doValidateElement(child, context, monitor);
		}
	}
	
	/**
	 * Applies the rules to the given {@code element}.
	 * 
	 * @param element
	 * 		The element to be validated.
	 * 
	 * @param context 
	 * 		The validation context
	 */
	private void doValidation(final Object element, final ValidationContext context) {
		this.rules.stream()
		.filter(rule -> rule.match(element, context))
		.forEach(rule -> {
			// Every matching rule runs, and the statuses of all of them are kept. A rule returning
			// null would throw here.
			final List<IStatus> statuses = rule.validate(element, context);
			statuses.forEach(s -> this.putStatus(element, s));
		});
	}
}
