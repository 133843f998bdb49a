// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (com.inzoom.comjni) – nicht das Original.
package com.inzoom.comjni;

/** COM-Variant: ein Wert (int, String oder boolean). */
public class Variant {

	private final Object m_value;

	public Variant(int value) {
		m_value = value;
	}

	public Variant(String value) {
		m_value = value;
	}

	public Variant(boolean value) {
		m_value = value;
	}

	public Object getValue() {
		return m_value;
	}
}
