// Ersatz (Stand-in) für Word/Excel über die inzoom-COM-Brücke (com.inzoom.comjni) – nicht das Original.
package com.inzoom.comjni;

/** Fehler eines COM-Aufrufs mit dem HRESULT in ErrorCode. */
public class ComJniException extends Exception {

	/** HRESULT, z.B. -2147417848 (RPC_E_DISCONNECTED: das Objekt ist nicht mehr verbunden) */
	public int ErrorCode;

	public ComJniException(String message, int errorCode) {
		super(message);
		ErrorCode = errorCode;
	}
}
