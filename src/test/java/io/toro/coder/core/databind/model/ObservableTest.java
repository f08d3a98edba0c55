/*
 * Checks the generated Person, Card and FullCard: their name constants, their accessors, and which
 * changes fire events and forward them to an observing parent.
 */
package io.toro.coder.core.databind.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs the accessors that @Observable generated in the Xtend models of src/test/xtend.
 */
class ObservableTest {

	final List<ModelPropertyChangeEvent> events = new ArrayList<>();

	@Test
	void plainFieldsGetConstantsAccessorsAndEvents() {
		Person person = new Person();
		// An empty anonymous Model serves only as a parent that receives forwarded changes.
		Model parent = new Model() {};
		parent.observeModel(person);
		List<ModelPropertyChangeEvent> changed = new ArrayList<>();
		parent.addModelPropertyChangeListener(Model.PROPERTY_CHANGED, changed::add);
		person.addModelPropertyChangeListener(Person.P_FIRST_NAME, events::add);

		person.setFirstName("Ada");
		person.setEnabled(true);

		assertEquals("firstName", Person.P_FIRST_NAME);
		assertEquals("Ada", person.getFirstName());
		assertTrue(person.isEnabled());
		// The first set reports null as the old value.
		assertNull(events.get(0).getOldValue());
		assertEquals("Ada", events.get(0).getNewValue());
		// Both setters forward to the parent, in the order they were called.
		assertEquals(List.of("firstName", "enabled"), changed.stream().map(ModelPropertyChangeEvent::getSourcePropertyName).toList());

		// A listener with no property name hears every property. The failed null set leaves
		// lastName at "none" and adds no event, so the count stays at the single firstName event.
		person.addModelPropertyChangeListener(events::add);
		assertThrows(NullPointerException.class, () -> person.setLastName(null));
		assertEquals("none", person.getLastName());
		assertEquals(1, events.size());
	}

	@Test
	void delegateFieldsGetAPropertyForEachSetterOfTheBean() throws Exception {
		Card card = new Card();
		card.addModelPropertyChangeListener(Card.P_EMAIL, events::add);

		card.setEmail("a@b");
		card.setEmail("c@d");

		assertEquals("c@d", card.getEmail());
		// Index 1 is the second setEmail, whose old value is the first email.
		assertEquals("a@b", events.get(1).getOldValue());
		assertEquals("c@d", events.get(1).getNewValue());
		// Card exposes only setEmail from Contact, with neither setPhone nor the inherited
		// setNote, while FullCard has both.
		assertThrows(NoSuchMethodException.class, () -> Card.class.getMethod("setPhone", String.class));
		assertThrows(NoSuchMethodException.class, () -> Card.class.getMethod("setNote", String.class));

		FullCard full = new FullCard();
		full.addModelPropertyChangeListener(FullCard.P_NOTE, events::add);
		full.setNote("inherited");
		full.setPhone("123");
		assertEquals("inherited", full.getNote());
		assertEquals("123", full.getPhone());
		// Index 2 is FullCard's note change; setPhone is not heard because the listener only
		// follows P_NOTE.
		assertEquals("inherited", events.get(2).getNewValue());
		assertEquals(3, events.size());
	}
}
