package io.toro.coder.core.databind.model;

/**
 * A plain bean that the Xtend test models delegate to: two setters of its own and one inherited.
 */
public class Contact extends ContactBase {
	private String email;
	private String phone;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}

class ContactBase {
	private String note;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
