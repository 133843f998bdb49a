// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (com.inzoom.comjni) – nicht das Original.
package com.inzoom.comjni;

/** Merkt sich nur, dass die Brücke geladen ist; ein Lizenzschlüssel wird weder geprüft noch erzeugt. */
public class Dll {

	private static volatile boolean m_loaded = false;

	public static boolean isLoaded() {
		return m_loaded;
	}

	public static void runRoyaltyFree(long key) {
		m_loaded = true;
	}
}
