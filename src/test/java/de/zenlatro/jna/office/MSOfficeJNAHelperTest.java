/*
 * Pins down how MSOfficeJNAHelper classifies failures from the Word and Excel COM proxies. A
 * COMException with an HRESULT is judged by that code, one without it by the HRESULT text in its
 * message, with or without 0x. An UndeclaredThrowableException counts as a closed application, a
 * plain RuntimeException does not.
 */
package de.zenlatro.jna.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.WinNT;

import java.lang.reflect.UndeclaredThrowableException;

import org.junit.jupiter.api.Test;

class MSOfficeJNAHelperTest {

	/**
	 * Builds a COMException whose HRESULT field is set, unlike the message-only exceptions further
	 * down.
	 */
	private static COMException Com(int hresult) {
		return new COMException("COM-Fehler", new WinNT.HRESULT(hresult));
	}

	@Test
	void FehlerAusHresultUndMeldung() {
		// Word beendet: Word und Dokument gelten als geschlossen, kein Dialog
		COMException word_weg = Com(0x800706BA);
		assertTrue(MSOfficeJNAHelper.IsWordClosed(word_weg));
		assertTrue(MSOfficeJNAHelper.IsWordDocClosed(word_weg));
		// An ended Word passes the combined Word-or-document check but is not a closed document on
		// its own.
		assertFalse(MSOfficeJNAHelper.IsDocumentClosed(word_weg));
		assertFalse(MSOfficeJNAHelper.IsBusy(word_weg));
		// Dokument/Mappe geschlossen: der Code, den MsExcelJNADocument mit ERR_EXCEL_CLOSED vergleicht
		COMException doc_weg = Com(0x80010108);
		assertTrue(MSOfficeJNAHelper.IsDocumentClosed(doc_weg));
		assertTrue(MSOfficeJNAHelper.IsWordDocClosed(doc_weg));
		assertFalse(MSOfficeJNAHelper.IsWordClosed(doc_weg));
		assertTrue(MSOfficeJNAHelper.IsExcelClosed(doc_weg));
		// The HRESULT 0x80010108 read as a signed 32-bit int is -2147417848, the value the Excel
		// error getter must return.
		assertEquals(-2147417848, MSOfficeJNAHelper.GetExcelErrorCode(doc_weg));
		// Dialog offen
		COMException dialog = Com(0x8001010A);
		assertTrue(MSOfficeJNAHelper.IsBusy(dialog));
		assertFalse(MSOfficeJNAHelper.IsExcelClosed(dialog));
		assertFalse(MSOfficeJNAHelper.IsWordDocClosed(dialog));
		assertEquals(-2147417846, MSOfficeJNAHelper.GetExcelErrorCode(dialog));
		assertTrue(MSOfficeJNAHelper.IsObjectDisconnected(Com(0x800401FD)));
		assertTrue(MSOfficeJNAHelper.IsExceptionOccurred(Com(0x80020009)));
		assertTrue(MSOfficeJNAHelper.IsInterfaceUnknown(Com(0x800706B5)));

		// ohne HRESULT wird die Meldung gelesen, mit und ohne 0x (JNA schreibt "(HRESULT: 80010108)")
		assertTrue(MSOfficeJNAHelper.IsWordClosed(new COMException("RPC-Server nicht verfügbar. (HRESULT: 0x800706BA)")));
		assertTrue(MSOfficeJNAHelper.IsExcelClosed(new COMException("Objekt getrennt (HRESULT: 80010108)")));
		// With neither an HRESULT nor a code in the message the result is -1.
		assertEquals(-1, MSOfficeJNAHelper.GetWordErrorCode(new COMException("ohne Code")));

		// der Proxy meldet eine weggefallene Anwendung als UndeclaredThrowableException
		UndeclaredThrowableException proxy = new UndeclaredThrowableException(new Exception());
		assertTrue(MSOfficeJNAHelper.IsWordClosed(proxy));
		assertTrue(MSOfficeJNAHelper.IsExcelClosed(proxy));
		RuntimeException fremd = new RuntimeException("HRESULT: 0x800706BA");
		// A non-COM exception yields 0 rather than -1, and the HRESULT in its text is not read.
		assertEquals(0, MSOfficeJNAHelper.GetWordErrorCode(fremd));
		assertFalse(MSOfficeJNAHelper.IsWordClosed(fremd));
	}

	/**
	 * The RPC-unavailable code that marks Word as closed also marks Excel as closed.
	 */
	@Test
	void BeendetesExcelGiltAlsGeschlossen() {
		// Excel-Prozess beendet: RPC-Server nicht verfügbar
		assertTrue(MSOfficeJNAHelper.IsExcelClosed(Com(0x800706BA)));
	}
}
