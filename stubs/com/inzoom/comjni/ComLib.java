// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (com.inzoom.comjni) – nicht das Original.
package com.inzoom.comjni;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Tabelle der laufenden Anwendungen (Running Object Table) je Klassen-ID. */
public class ComLib {

	/** MK_E_UNAVAILABLE: keine laufende Instanz */
	public static final int MK_E_UNAVAILABLE = -2147221021;

	private static final Map<String, IUnknown> m_running = new ConcurrentHashMap<>();

	/** Liefert die laufende Anwendung der Klassen-ID, sonst ComJniException (wie COM). */
	public static IUnknown getActiveObject(String classId) throws ComJniException {
		// Only finds instances made in this JVM, unlike the system-wide COM table.
		IUnknown unknown = m_running.get(classId);
		if (unknown == null)
			throw new ComJniException("Keine laufende Instanz von " + classId, MK_E_UNAVAILABLE);
		return unknown;
	}

	/** Eine gestartete Anwendung trägt sich hier ein. */
	public static void registerActiveObject(String classId, IUnknown unknown) {
		m_running.put(classId, unknown);
	}

	/** Eine beendete Anwendung trägt sich hier wieder aus. */
	public static void revokeActiveObject(String classId, IUnknown unknown) {
		m_running.remove(classId, unknown);
	}
}
