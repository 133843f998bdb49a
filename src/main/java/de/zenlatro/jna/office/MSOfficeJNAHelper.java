/*
 * Classifies failures from Office COM calls into cases such as the application being gone, the
 * document being closed or the application being busy. Each Is… predicate extracts a numeric code
 * with GetWordErrorCode or GetExcelErrorCode and compares it with the ERR_ constants. The code
 * comes from the COMException's HRESULT, or else from the "HRESULT:" text in its message. The
 * substring and format helpers tolerate null and out-of-range input.
 */
package de.zenlatro.jna.office;

import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.WinNT;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;

public class MSOfficeJNAHelper {
	static final int ERR_WORD_CLOSED = 0x800706BA;
	static final int ERR_DOC_DIALOG = 0x8001010A;
	static final int ERR_DOC_CLOSED = 0x80010108;

	static final int ERR_OBJ_NOT_CONNECTED = 0x800401FD;
	static final int ERR_EXCEPTION_OCCURRED = 0x80020009;
	static final int ERR_INTERFACE_UNKNOWN = 0x800706B5;

	/**
	 * These share their values with ERR_DOC_CLOSED and ERR_DOC_DIALOG, so Excel and Word checks
	 * treat these codes alike.
	 */
	static final int ERR_EXCEL_CLOSED = 0x80010108;
	static final int ERR_XLS_DIALOG = 0x8001010A;

	private static final String HRESULT_STRING = "HRESULT:";
	private static final int HRESULT_LEN = HRESULT_STRING.length();
	
	public static boolean IsWordDocClosed(Throwable e) {
		int err_code = GetWordErrorCode(e);
		switch (err_code) {
		case ERR_WORD_CLOSED:
		case ERR_DOC_CLOSED:
			return true;
		// The dialog code falls through to default, so it is explicitly not treated as closed.
		case ERR_DOC_DIALOG:
		default:
			return false;
		}
	}
	
	public static boolean IsWordClosed(Throwable e) {
		int err_code = GetWordErrorCode(e);
		switch (err_code) {
		case ERR_WORD_CLOSED:
			return true;
		case ERR_DOC_DIALOG:
		default:
			return false;
		}
	}
	
	public static boolean IsExcelClosed(Throwable e) {
		int err_code = GetExcelErrorCode(e);
		switch (err_code) {
		case ERR_EXCEL_CLOSED:
		case ERR_WORD_CLOSED: // RPC-Server nicht verfügbar, Excel wurde beendet
			return true;
		case ERR_XLS_DIALOG:
		default:
			return false;
		}
	}

	public static boolean IsDocumentClosed(Throwable e) {
		int err_code = GetWordErrorCode(e);
		switch (err_code) {
		case ERR_DOC_CLOSED:
			return true;
		case ERR_DOC_DIALOG:
		default:
			return false;
		}
	}

	public static boolean IsBusy(Throwable e) {
		int err_code = GetWordErrorCode(e);
		switch (err_code) {
		case ERR_DOC_DIALOG:
			return true;
		default:
			return false;
		}
	}

	public static boolean IsObjectDisconnected(final Exception e) {
		int err_code = GetWordErrorCode(e);
		switch (err_code) {
		case ERR_OBJ_NOT_CONNECTED:
			return true;
		default:
			return false;
		}
	}
	
	public static boolean IsExceptionOccurred(final Exception e) {
		int err_code = GetWordErrorCode(e);
		switch (err_code) {
		case ERR_EXCEPTION_OCCURRED:
			return true;
		default:
			return false;
		}
	}
	
	public static boolean IsInterfaceUnknown(final Exception e) {
		int err_code = GetWordErrorCode(e);
		switch (err_code) {
		case ERR_INTERFACE_UNKNOWN:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Prefers the HRESULT carried by a COMException. A null or zero HRESULT falls back to parsing
	 * the message, which yields -1 when no marker is present. An UndeclaredThrowableException
	 * counts as ERR_WORD_CLOSED, and any other throwable gives 0, which no predicate accepts.
	 */
	@SuppressWarnings("restriction")
	public static int GetWordErrorCode(Throwable e) {
		if (e instanceof COMException) {
			COMException com_exception = (COMException) e;
			int err_code = GetErrorCodeFromHRESULT(com_exception.getHresult());
			if (err_code == 0) {
				err_code = GetErrorCodeFromMessage(com_exception.getMessage());
			}
			return err_code;
		}

		if (e instanceof UndeclaredThrowableException) {
			return ERR_WORD_CLOSED;
		}

		return 0;
	}

	/**
	 * Same extraction as GetWordErrorCode, except that an UndeclaredThrowableException maps to
	 * ERR_EXCEL_CLOSED.
	 */
	@SuppressWarnings("restriction")
	public static int GetExcelErrorCode(Throwable e) {
		if (e instanceof COMException) {
			COMException com_exception = (COMException) e;
			int err_code = GetErrorCodeFromHRESULT(com_exception.getHresult());
			if (err_code == 0) {
				err_code = GetErrorCodeFromMessage(com_exception.getMessage());
			}
			return err_code;
		}

		if (e instanceof UndeclaredThrowableException) {
			return ERR_EXCEL_CLOSED;
		}

		return 0;
	}

	@SuppressWarnings("restriction")
	private static int GetErrorCodeFromHRESULT(WinNT.HRESULT hresult) {
		if (hresult != null) {
			return hresult.intValue();
		} else {
			return 0;
		}
	}

	private static int GetErrorCodeFromMessage(String message) {
		if (message.contains(HRESULT_STRING)) {
			// Reads after the last marker, trims, drops an optional 0x and keeps at most eight hex
			// digits. For example, "... HRESULT: 0x800401FD" gives ERR_OBJ_NOT_CONNECTED.
			String string_after_hresult = SubString(message, message.lastIndexOf(HRESULT_STRING) + HRESULT_LEN).trim().replaceFirst("^0[xX]", "");
			String number_string = SubString(string_after_hresult, 0, 8);
			return GetIntFromHexString(number_string);
		} else {
			return -1;
		}
	}

	private static int GetIntFromHexString(String number_string) {
		// intValue keeps the low 32 bits, so a code with the top bit set becomes a negative int
		// equal to the signed constant.
		return new BigInteger(number_string, 16).intValue();
	}

	/**
	 * Null text, or a start at or beyond the length, gives an empty string instead of an
	 * exception.
	 */
	public static String SubString(String text, int beginn) {
		if (text == null) {
			return "";
		} else if (text.length() <= beginn) {
			return "";
		} else {
			return text.substring(beginn);
		}
	}

	/**
	 * Returns an empty string for null text, a negative or empty range, or a start beyond the end.
	 * An end past the text is clamped, so SubString("abc", 1, 10) gives "bc".
	 */
	public static String SubString(String text, int beginn, int ende) {
		if (text == null) {
			return "";
		} else if (text.length() <= (beginn) || ende <= beginn || beginn < 0) {
			return "";
		} else if (ende >= text.length()) {
			return text.substring(beginn);
		} else {
			return text.substring(beginn, ende);
		}
	}

	/**
	 * When String.format throws, returns the format string prefixed with "Formatfehler: ",
	 * followed by each argument after a colon. For example, Format("%d", "x") gives "Formatfehler:
	 * %d:x".
	 */
	public static String Format(final String format_string, final Object... args) {
		try {
			return String.format(format_string, args);
		} catch (final Exception e) {
			final StringBuilder builder = new StringBuilder("Formatfehler: " + format_string);
			for (final Object object : args) {
				builder.append(":").append(object.toString());
			}
			return builder.toString();
		}
	}

}
