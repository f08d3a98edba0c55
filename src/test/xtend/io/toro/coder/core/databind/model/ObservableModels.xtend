package io.toro.coder.core.databind.model

class Person extends Model {
	@Observable String firstName
	@Observable boolean enabled
	@Observable(nonNull = true) String lastName = "none"
}

class Card extends Model {
	@Observable(delegate = true, ignoredMethods = #["phone"]) Contact contact = new Contact
}

class FullCard extends Model {
	@Observable(delegate = true, declaredMethodsOnly = false) Contact contact = new Contact
}
