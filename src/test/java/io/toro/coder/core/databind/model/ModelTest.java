/*
 * Tests how Model forwards property changes up a tree of models. Node is a Model that observes its
 * own WritableList of children, mirrors their names into a plain list, and observes a single child
 * model. realm installs, once for the class, a default Realm whose isCurrent is always true, so
 * the observable collections work on the test thread. Before each test a fresh parent is made with
 * a listener that collects its PROPERTY_CHANGED events into events.
 */
package io.toro.coder.core.databind.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.map.WritableMap;
import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModelTest {

	static class Node extends Model {
		final WritableList<Model> children = new WritableList<>();
		final List<String> childNames = new ArrayList<>();
		Node child;
		String name;

		/**
		 * children is observed before bindList, so its members are already followed when the name
		 * mirroring starts.
		 */
		Node(String name) {
			this.name = name;
			observe(children);
			// Keeps childNames in step with children by mapping each member to its name; an insert
			// at index 0 lands at the front of childNames.
			bindList(children, childNames, m -> ((Node) m).name);
		}

		void setName(String name) {
			// Arguments are evaluated left to right, so the old name is read before the assignment
			// runs: with name "child", setName("renamed") fires ("child", "renamed").
			firePropertyChange("name", this.name, this.name = name);
		}

		void setChild(Node child) {
			// Only the first child goes through observeModel. The replacement test expects later
			// children to be followed through the "child" change alone.
			if (this.child == null) {
				observeModel(child);
			}
			firePropertyChange("child", this.child, this.child = child);
		}
	}

	final List<ModelPropertyChangeEvent> events = new ArrayList<>();
	Node parent;

	@BeforeAll
	static void realm() {
		// Anonymous Realm whose instance initializer calls the protected setDefault on itself.
		new Realm() {
			{
				setDefault(this);
			}

			@Override
			public boolean isCurrent() {
				return true;
			}
		};
	}

	@BeforeEach
	void listen() {
		parent = new Node("parent");
		parent.addModelPropertyChangeListener(Model.PROPERTY_CHANGED, events::add);
	}

	@Test
	void changesBelowReachTheParentAsChangedWithTheirSourceProperty() {
		Node child = new Node("child");
		parent.setChild(child);
		// setChild fires its own change, which is dropped so that only the rename is counted.
		events.clear();
		List<ModelPropertyChangeEvent> own = new ArrayList<>();
		child.addModelPropertyChangeListener("name", own::add);

		child.setName("renamed");

		assertEquals("child", own.get(0).getOldValue());
		assertEquals("renamed", own.get(0).getNewValue());
		// The child's own listener gets the "name" event, while the parent gets a single
		// PROPERTY_CHANGED event with the child as source and "name" as source property.
		assertEquals(1, events.size());
		assertEquals("name", events.get(0).getSourcePropertyName());
		assertSame(child, events.get(0).getSource());

		Node item = new Node("item");
		parent.children.add(item);
		item.setName("moved");
		// Three events: the earlier rename, the list add (whose new value is the list itself), and
		// the item's rename.
		assertEquals(3, events.size());
		assertSame(parent.children, events.get(1).getNewValue());
		assertEquals("name", events.get(2).getSourcePropertyName());

		events.clear();
		// withoutEvents silences both changes forwarded from below and the parent's own changes.
		parent.withoutEvents(() -> child.setName("quiet"));
		parent.withoutEvents(() -> parent.setName("quiet"));
		assertEquals(0, events.size());
	}

	@Test
	void replacingAnObservedChildMovesTheListener() {
		Node first = new Node("first");
		Node second = new Node("second");
		parent.setChild(first);
		parent.setChild(second);
		events.clear();

		// The replaced child is no longer heard; only the current one is.
		first.setName("x");
		assertEquals(0, events.size());
		second.setName("y");
		assertEquals(1, events.size());
	}

	@Test
	void listsSetsAndMapsFollowTheirMembers() {
		Node item = new Node("item");
		parent.children.add(item);
		parent.children.add(0, new Node("head"));
		assertEquals(List.of("head", "item"), parent.childNames);
		parent.children.remove(item);
		assertEquals(List.of("head"), parent.childNames);
		events.clear();
		// item was removed from children, so its rename no longer reaches the parent.
		item.setName("gone");
		assertEquals(0, events.size());

		Node inSet = new Node("inSet");
		Node inMap = new Node("inMap");
		WritableSet<Model> set = new WritableSet<>();
		WritableMap<Object, Model> map = new WritableMap<>();
		// The instance initializer runs after the Node constructor, so set and map are observed in
		// addition to children.
		Node owner = new Node("owner") {
			{
				observe(set);
				observe(map);
			}
		};
		List<ModelPropertyChangeEvent> heard = new ArrayList<>();
		owner.addModelPropertyChangeListener(Model.PROPERTY_CHANGED, heard::add);
		set.add(inSet);
		map.put("k", inMap);
		inSet.setName("a");
		inMap.setName("b");
		// Four events: the set add, the map put and the two renames.
		assertEquals(4, heard.size());
		set.remove(inSet);
		map.remove("k");
		heard.clear();
		inSet.setName("c");
		inMap.setName("d");
		assertEquals(0, heard.size());
	}

	@Test
	void membersHeldBeforeObservingAreObservedToo() {
		Node inList = new Node("inList");
		Node inSet = new Node("inSet");
		Node inMap = new Node("inMap");
		// The list wraps an ArrayList that already holds inList, so observing has to pick up
		// members that are already present.
		WritableList<Model> list = new WritableList<>(new ArrayList<>(List.of(inList)), Model.class);
		WritableSet<Model> set = new WritableSet<>(List.of(inSet), Model.class);
		WritableMap<Object, Model> map = new WritableMap<>();
		map.put("k", inMap);
		Node owner = new Node("owner") {
			{
				observe(list);
				observe(set);
				observe(map);
			}
		};
		List<ModelPropertyChangeEvent> heard = new ArrayList<>();
		owner.addModelPropertyChangeListener(Model.PROPERTY_CHANGED, heard::add);
		inList.setName("a");
		inSet.setName("b");
		inMap.setName("c");
		// Only the three renames arrive, since no collection changes after the listener is added;
		// for the map the source is the value model.
		assertEquals(3, heard.size());
		assertSame(inMap, heard.get(2).getSource());
	}

	@Test
	void onlyListsSetsAndMapsCanBeObserved() {
		// Any observable other than a list, set or map is rejected with IllegalArgumentException,
		// and unobserveModel reports false for a model that was never observed.
		assertThrows(IllegalArgumentException.class, () -> parent.observe(new WritableValue<>()));
		assertThrows(IllegalArgumentException.class, () -> parent.unobserve(new WritableValue<>()));
		assertTrue(!parent.unobserveModel(new Node("stranger")));
	}
}
