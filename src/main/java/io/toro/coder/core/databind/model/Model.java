/*
 * Base class for data models whose changes bubble up as a single "changed" event. Each model
 * listens to all its own property events and re-fires each as a "changed" event stamped with
 * itself as propagation id; a parent registers the same listener on the "changed" events of child
 * models it observes, directly or as elements of observable lists, sets and maps, so a child
 * change is re-fired by each ancestor in turn. Collection changes also fire "changed", and
 * bindList mirrors an observable list into another list. The active flag, cleared by
 * withoutEvents, suppresses firing.
 */
package io.toro.coder.core.databind.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.list.ListDiffEntry;
import org.eclipse.core.databinding.observable.map.IMapChangeListener;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.map.MapChangeEvent;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;

public abstract class Model {

		public static final String PROPERTY_CHANGED = "changed";
		
		private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

		/**
		 * One instance per model, registered on this model for every property and on observed
		 * children for PROPERTY_CHANGED only; unobserveModel finds it by identity, so it must stay
		 * the same object.
		 */
		private final PropertyChangeListener propertyChangeListener = (e) -> propertyChange(e);
		private final IListChangeListener<Model> listChangeListener = (e) -> handleListChange(e);
		private final ISetChangeListener<Model> setChangeListener = (e) -> handleSetChange(e);
		private final IMapChangeListener<Object, Model> mapChangeListener = (e) -> handleMapChange(e);

		protected boolean active = true;
		
		public Model() {
			// Registering for all properties lets propertyChange turn each plain property event
			// into a PROPERTY_CHANGED event.
			addPropertyChangeListener(propertyChangeListener);
		}
		
		protected void observeModel(Model model) {
			model.addPropertyChangeListener(PROPERTY_CHANGED, propertyChangeListener);
		}

		/**
		 * Removes the listener only if this model was listening on the child, and reports whether
		 * it was, so firePropertyChange can carry observation over to a replacement value.
		 */
		protected boolean unobserveModel(Model model) {
			for (PropertyChangeListener listener : model.changeSupport.getPropertyChangeListeners(PROPERTY_CHANGED)) {
				if (listener == propertyChangeListener) {
					model.removePropertyChangeListener(PROPERTY_CHANGED, propertyChangeListener);
					
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Dispatches on the runtime type; null or any other type ends in an exception.
		 */
		protected void observe(IObservable observable) {
			if (observable instanceof IObservableList) {
				observeList((IObservableList<Model>) observable);
			}
			else if (observable instanceof IObservableSet) {
				observeSet((IObservableSet<Model>) observable);
			}
			else if (observable instanceof IObservableMap) {
				observeMap((IObservableMap<Object, Model>) observable);
			}
			else {
				throw new IllegalArgumentException(String.format("Unsupported IObservable %s", observable.getClass()));
			}
		}
		
		/**
		 * Fires PROPERTY_CHANGED for any change to the list, but unlike observe it does not listen
		 * to the elements' own events.
		 */
		protected void observeListContent(IObservableList<?> observableList){
			observableList.addListChangeListener((e) -> changed(Model.this, null, e.getObservable()));
		}

		protected void unobserve(IObservable observable) {
			if (observable instanceof IObservableList) {
				unobserveList((IObservableList<Model>) observable);
			}
			else if (observable instanceof IObservableSet) {
				unobserveSet((IObservableSet<Model>) observable);
			}
			else if (observable instanceof IObservableMap) {
				unobserveMap((IObservableMap<Object, Model>) observable);
			}
			else {
				throw new IllegalArgumentException(String.format("Unsupported IObservable %s", observable.getClass()));
			}
		}
		
		/**
		 * Resolves the target list at each change, so the target can be swapped; while the
		 * supplier returns null, changes are dropped, not queued.
		 */
		protected <T> void bindList(IObservableList<T> modelList, Supplier<List<?>> targetList, Function<T, ?> modelToTarget) {
			bindList(modelList, (o, i) -> {
				List list = targetList.get();
				if (list != null) {
					list.add(i.intValue(), o);
				}
			},
			o -> {
				List list = targetList.get();
				if (list != null) {
					list.remove(o);
				}
			},
			modelToTarget);
		}
		
		protected <T, R> void bindList(IObservableList<T> modelList, List<R> targetList, Function<T, R> modelToTarget) {
			bindList(modelList, (o, i) -> targetList.add(i.intValue(), o), targetList::remove, modelToTarget);
		}

		/**
		 * Diff entries are applied in the order given, additions inserted at their reported
		 * position. Removal maps the removed element again and removes that result, so
		 * modelToTarget must return a value equal to the one it produced on insert, e.g. the same
		 * cached instance or one with matching equals.
		 */
		protected <T, R> void bindList(IObservableList<T> modelList, BiConsumer<R, Integer> targetInsert, Consumer<R> targetRemove, Function<T, R> modelToTarget) {
			modelList.addListChangeListener((change) -> {
				for (ListDiffEntry<? extends T> diff : change.diff.getDifferences()) {
					if (diff.isAddition()) {
						targetInsert.accept(modelToTarget.apply(diff.getElement()), diff.getPosition());
					}
					else {
						targetRemove.accept(modelToTarget.apply(diff.getElement()));
					}
				}
			});
		}
		
		protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
			// The new value is observed only when the old one was, so observation follows a child
			// through replacement; a first assignment over null does not observe the new value.
			// This rewiring happens even inside withoutEvents.
			if (oldValue instanceof Model) {
				if (unobserveModel((Model)oldValue)) {
					if (newValue instanceof Model) {
						observeModel((Model)newValue);
					}
				}
			}
			
			if (!active) return;
			
			// PropertyChangeSupport skips the event when old and new values are equal and
			// non-null.
			changeSupport.firePropertyChange(new ModelPropertyChangeEvent(this, propertyName, propertyName, oldValue, newValue));
		}

		public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			changeSupport.addPropertyChangeListener(propertyName, listener);
		}

		public void addModelPropertyChangeListener(String propertyName, ModelPropertyChangeListener listener) {
			changeSupport.addPropertyChangeListener(propertyName, listener);
		}
		
		public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			changeSupport.removePropertyChangeListener(propertyName, listener);
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
			changeSupport.addPropertyChangeListener(listener);
		}

		public void addModelPropertyChangeListener(ModelPropertyChangeListener listener) {
			changeSupport.addPropertyChangeListener(listener);
		}
		
		public void removePropertyChangeListener(PropertyChangeListener listener) {
			changeSupport.removePropertyChangeListener(listener);
		}
		
		/**
		 * finally restores active even if the runnable throws.
		 */
		public void withoutEvents(Runnable runnable) {
			try {
				active = false;
				
				runnable.run();
			}
			finally {
				active = true;
			}
		}

		private void unobserveCollection(Collection<? extends Model> collection) {
			for (Model model : collection) {
				model.removePropertyChangeListener(PROPERTY_CHANGED, propertyChangeListener);
			}
		}
		
		private void observeList(IObservableList<? extends Model> list) {
			list.addListChangeListener(listChangeListener);
			// As in handleListChange, elements that are no Models are skipped.
			for (Object element : list) {
				if (element instanceof Model) {
					observeModel((Model)element);
				}
			}
		}
		
		private void unobserveList(IObservableList<? extends Model> list) {
			list.removeListChangeListener(listChangeListener);
			unobserveCollection(list);
		}
		
		/**
		 * Elements gain or lose the listener one diff entry at a time, then a single
		 * PROPERTY_CHANGED event is fired for the whole change with the list as new value.
		 */
		private void handleListChange(ListChangeEvent<? extends Model> e) {
			for (ListDiffEntry<? extends Model> diff : e.diff.getDifferences()) {
				if (diff.getElement() instanceof Model) {
					if (diff.isAddition()) {
						((Model)diff.getElement()).addPropertyChangeListener(PROPERTY_CHANGED, propertyChangeListener);
					}
					else {
						((Model)diff.getElement()).removePropertyChangeListener(PROPERTY_CHANGED, propertyChangeListener);
					}
				}
			}
			
			changed(Model.this, null, e.getObservable());
		}

		private void observeSet(IObservableSet<? extends Model> set) {
			set.addSetChangeListener(setChangeListener);
			set.forEach(this::observeModel);
		}
		
		private void unobserveSet(IObservableSet<? extends Model> set) {
			set.removeSetChangeListener(setChangeListener);
			unobserveCollection(set);
		}
		
		private void handleSetChange(SetChangeEvent<? extends Model> e) {
			for (Model model : e.diff.getRemovals()) {
				model.removePropertyChangeListener(PROPERTY_CHANGED, propertyChangeListener);
			}
			
			for (Model model : e.diff.getAdditions()) {
				model.addPropertyChangeListener(PROPERTY_CHANGED, propertyChangeListener);
			}
			
			changed(Model.this, null, e.getObservable());
		}
		
		private void observeMap(IObservableMap<?, ? extends Model> map) {
			map.addMapChangeListener(mapChangeListener);
			map.values().forEach(this::observeModel);
		}

		private void unobserveMap(IObservableMap<?, ? extends Model> map) {
			map.removeMapChangeListener(mapChangeListener);
			unobserveCollection(map.values());
		}
		
		private void handleMapChange(MapChangeEvent<?, ? extends Model> e) {
			// A key whose value was replaced moves the listener from the old value to the new one.
			for (Object changedKey : e.diff.getChangedKeys()) {
				e.diff.getOldValue(changedKey).removePropertyChangeListener(PROPERTY_CHANGED, propertyChangeListener);
				e.diff.getNewValue(changedKey).addPropertyChangeListener(PROPERTY_CHANGED, propertyChangeListener);
			}
			for (Object addedKey : e.diff.getAddedKeys()) {
				e.diff.getNewValue(addedKey).addPropertyChangeListener(PROPERTY_CHANGED, propertyChangeListener);
			}
			for (Object removedKey : e.diff.getRemovedKeys()) {
				e.diff.getOldValue(removedKey).removePropertyChangeListener(PROPERTY_CHANGED, propertyChangeListener);
			}

			changed(Model.this, null, e.getObservable());
		}

		/**
		 * Keeps the original source and sourcePropertyName and stamps this model as propagation
		 * id. Example: child.firePropertyChange("name","a","b") reaches the child's own listener,
		 * which calls changed("name", child, "a", "b"); that event reaches the parent's listener,
		 * whose propagation id check fails, so the parent fires its own PROPERTY_CHANGED with
		 * source child and sourcePropertyName "name".
		 */
		protected void changed(String sourcePropertyName, Object source, Object oldValue, Object newValue) {
			if (!active) return;

			ModelPropertyChangeEvent changedEvent = new ModelPropertyChangeEvent(source, sourcePropertyName, PROPERTY_CHANGED, oldValue, newValue);
			changedEvent.setPropagationId(this);
			changeSupport.firePropertyChange(changedEvent);
		}
		
		private void changed(Object source, Object oldValue, Object newValue) {
			changed(PROPERTY_CHANGED, source, oldValue, newValue);
		}
		
		private void propertyChange(PropertyChangeEvent e) {
			// Stops a model's own PROPERTY_CHANGED event, heard by its catch-all listener, from
			// being re-fired endlessly; events from children carry the child's id and pass.
			if (e.getPropagationId() == this && e.getPropertyName().equals(PROPERTY_CHANGED)) return;
			
			// Every event fired through changeSupport in this class is a ModelPropertyChangeEvent;
			// any other type would make this cast throw.
			ModelPropertyChangeEvent modelEvent = ((ModelPropertyChangeEvent)e);
			changed(modelEvent.getSourcePropertyName(), e.getSource(), e.getOldValue(), e.getNewValue());
		}
}
