/*
 * Checks how MSOfficeJNA1Helper classifies COM failures by HRESULT, by message text and by
 * exception type. Beyond the closed and busy cases, the code 0x80020009 is tested as no active
 * document and also counts as Word or document closed.
 */
package de.zenlatro.jna1.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.WinNT;

import java.lang.reflect.UndeclaredThrowableException;

import org.junit.jupiter.api.Test;

class MSOfficeJNA1HelperTest {

	/**
	 * Supplies an exception whose HRESULT is set, as opposed to the message-only ones later.
	 */
	private static COMException Com(int hresult) {
		return new COMException("COM-Fehler", new WinNT.HRESULT(hresult));
	}

	@Test
	void FehlerAusHresultUndMeldung() {
		COMException word_weg = Com(0x800706BA);
		assertTrue(MSOfficeJNA1Helper.IsWordClosed(word_weg));
		// An ended Word counts for the combined check, though not as a closed document.
		assertTrue(MSOfficeJNA1Helper.IsWordOrDocClosed(word_weg));
		assertFalse(MSOfficeJNA1Helper.IsDocumentClosed(word_weg));
		COMException doc_weg = Com(0x80010108);
		assertTrue(MSOfficeJNA1Helper.IsDocumentClosed(doc_weg));
		assertTrue(MSOfficeJNA1Helper.IsExcelClosed(doc_weg));
		assertFalse(MSOfficeJNA1Helper.IsWordClosed(doc_weg));
		// kein aktives Dokument gilt als geschlossen
		COMException kein_doc = Com(0x80020009);
		assertTrue(MSOfficeJNA1Helper.IsNoActiveDocument(kein_doc));
		assertTrue(MSOfficeJNA1Helper.IsWordOrDocClosed(kein_doc));
		COMException dialog = Com(0x8001010A);
		assertTrue(MSOfficeJNA1Helper.IsBusy(dialog));
		// Word busy with an open dialog is neither closed nor missing its document.
		assertFalse(MSOfficeJNA1Helper.IsWordOrDocClosed(dialog));
		assertFalse(MSOfficeJNA1Helper.IsExcelClosed(dialog));
		assertTrue(MSOfficeJNA1Helper.IsObjectDisconnected(Com(0x800401FD)));
		assertTrue(MSOfficeJNA1Helper.IsInterfaceUnknown(Com(0x800706B5)));

		// ohne HRESULT wird die Meldung gelesen, mit und ohne 0x
		assertTrue(MSOfficeJNA1Helper.IsWordClosed(new COMException("RPC-Server nicht verfügbar. (HRESULT: 0x800706BA)")));
		assertTrue(MSOfficeJNA1Helper.IsExcelClosed(new COMException("Objekt getrennt (HRESULT: 80010108)")));
		// Without any code the Excel error getter returns -1.
		assertEquals(-1, MSOfficeJNA1Helper.GetExcelErrorCode(new COMException("ohne Code")));

		UndeclaredThrowableException proxy = new UndeclaredThrowableException(new Exception());
		assertTrue(MSOfficeJNA1Helper.IsWordClosed(proxy));
		assertTrue(MSOfficeJNA1Helper.IsExcelClosed(proxy));
		// A plain RuntimeException is not treated as closed, even with an HRESULT in its message.
		assertFalse(MSOfficeJNA1Helper.IsWordOrDocClosed(new RuntimeException("HRESULT: 0x800706BA")));
	}

	/**
	 * The RPC-unavailable code counts as Excel closed as well as Word closed.
	 */
	@Test
	void BeendetesExcelGiltAlsGeschlossen() {
		// Excel-Prozess beendet: RPC-Server nicht verfügbar
		assertTrue(MSOfficeJNA1Helper.IsExcelClosed(Com(0x800706BA)));
	}
}
