/*
 * Drives MsWordJNADocument and MsExcelJNADocument against recording dynamic proxies, then asserts
 * on the logged COM calls and on the JA/NEIN reply strings. Any proxy can be told to throw for a
 * method name, which reaches the documents' error paths.
 */
package de.zenlatro.jna.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.WinNT;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MsJNADocumentTest {

	// aufgezeichnete COM-Aufrufe "Getter.Methode[Argumente]"; m_fehler: Methode -> geworfene Ausnahme
	private final List<String> m_aufrufe = new ArrayList<>();
	/**
	 * Keyed by bare method name, so one entry makes that method throw on every proxy.
	 */
	private final Map<String, RuntimeException> m_fehler = new HashMap<>();

	/**
	 * Each child proxy is named after the method that returned it, which gives log entries such as
	 * Open.SaveAs[...].
	 */
	@SuppressWarnings("unchecked")
	private <T> T Com(Class<T> type, String name) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// Object methods are answered locally and not logged; toString returns the proxy's
			// name.
			if (method.getDeclaringClass() == Object.class)
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : name;
			m_aufrufe.add(name + "." + method.getName() + (args == null ? "" : Arrays.toString(args)));
			if (m_fehler.containsKey(method.getName()))
				throw m_fehler.get(method.getName());
			// Boolean results are TRUE, interface results a fresh proxy named after the method,
			// all other results null.
			Class<?> rt = method.getReturnType();
			if (rt == Boolean.class)
				return Boolean.TRUE;
			return rt.isInterface() ? Com(rt, method.getName()) : null;
		});
	}

	private long Anzahl(String aufruf) {
		return m_aufrufe.stream().filter(a -> a.startsWith(aufruf)).count();
	}

	@Test
	void WordExportUeberDateien() throws Exception {
		MsWordJNADocument doc = new MsWordJNADocument(Com(de.zenlatro.jna.office.word.ComIApplication.class, "word"));
		// zweimal auf demselben Objekt: beide Dokumente werden exportiert und geschlossen
		doc.ExportDocument("a.docx", "a.pdf", "pdf");
		doc.ExportDocument("b.docx", "b.pdf", "pdf");
		// Each export runs SaveAs and Close on the proxy named Open, so two exports give two of
		// each.
		assertEquals(2, Anzahl("Open.SaveAs["));
		assertEquals(2, Anzahl("Open.Close["));
		// nicht unterstütztes Format: der Aufrufer erhält einen Fehler, das Dokument wird trotzdem geschlossen
		assertThrows(Exception.class, () -> doc.ExportDocument("c.docx", "c.xyz", "xyz"));
		assertEquals(3, Anzahl("Open.Close["));
		// Öffnen scheitert: der Fehler von Word kommt beim Aufrufer an
		m_fehler.put("Open", new COMException("Datei nicht gefunden"));
		assertThrows(COMException.class, () -> doc.ExportDocument("d.docx", "d.pdf", "pdf"));
	}

	@Test
	void WordSpeicherfehlerIstKeinErfolg() {
		MsWordJNADocument doc = new MsWordJNADocument(Com(de.zenlatro.jna.office.word.ComIApplication.class, "word"));
		assertEquals("<reply>JA</reply>", doc.StartDocument("1", "a.docx", false));
		// From here on every SaveAs throws, and the export must answer NEIN instead of JA.
		m_fehler.put("SaveAs", new COMException("Datei schreibgeschützt", new WinNT.HRESULT(0x800A1066)));
		assertTrue(doc.ExportDocument("a.pdf", "pdf").contains("<reply>NEIN</reply>"));
	}

	@Test
	void ExcelStartEinfuegenExport() {
		MsExcelJNADocument xls = new MsExcelJNADocument(Com(de.zenlatro.jna.office.excel.ComIApplication.class, "excel"));
		// schreibgeschützt öffnen und nicht gleich speichern
		assertEquals("<reply>JA</reply>", xls.StartDocument("1", "C:/a.xlsx", true));
		// The path arrives with backslashes, and the read-only flag is the last Open argument.
		assertTrue(m_aufrufe.stream().anyMatch(a -> a.startsWith("getWorkbooks.Open[C:\\a.xlsx,") && a.endsWith(", true]")));
		assertEquals(0, Anzahl("Open.Save["));
		// Text in die aktive Zelle, nicht in alle Zellen des Blatts
		assertEquals("<reply>JA</reply>", xls.InsertStringAtCursorPos("Hallo"));
		assertEquals(1, Anzahl("getActiveCell.setValue[Hallo]"));
		assertEquals(0, Anzahl("getCells.setValue["));
		// Export im verlangten Format; was Excel nicht schreiben kann, ist kein Erfolg
		assertEquals("<reply>JA</reply>", xls.ExportDocument("C:/a.pdf", "pdf"));
		// The call is matched with its exact arguments, including the converted path.
		assertEquals(1, Anzahl("Open.ExportAsFixedFormat[0, C:\\a.pdf]"));
		assertTrue(xls.ExportDocument("C:/a.rtf", "rtf").contains("<reply>NEIN</reply>"));
		// No logged call mentions the rtf target, so the format is rejected before any COM call.
		assertFalse(m_aufrufe.stream().anyMatch(a -> a.contains("a.rtf")));
	}
}
