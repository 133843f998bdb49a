/*
 * Classifies failures from COM calls into conditions the office wrappers act on, such as the
 * application or document being gone, or blocked by a dialog. Each predicate first reduces the
 * throwable to an int code. A COMException yields its HRESULT, or, when that is null or zero, the
 * hex number after the last "HRESULT:" in its message. An UndeclaredThrowableException maps to a
 * closed code, and anything else gives 0. The predicates then switch on that code against the
 * constants, and any code not listed, including -1 for a message without the marker, gives false.
 */
package de.zenlatro.jna1.office;

import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.WinNT;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;

public class MSOfficeJNA1Helper
{
	static final int ERR_WORD_CLOSED = 0x800706BA; // HRESULT:0x800706BA // word wurde geschlossen
	static final int ERR_DOC_DIALOG = 0x8001010A; // HRESULT:0x8001010A // dialog im dokument
	static final int ERR_DOC_CLOSED = 0x80010108; // HRESULT:0x80010108 // document wurde geschlossen
	static final int ERR_OBJ_NOT_CONNECTED = 0x800401FD; // HRESULT:0x800401FD
	static final int ERR_NO_ACTIVE_DOCUMENT = 0x80020009; // HRESULT:0x80020009 // document wurde geschlossen
	static final int ERR_INTERFACE_UNKNOWN = 0x800706B5; // HRESULT:0x800706B5
	/**
	 * The Excel names alias the same codes as their document counterparts, so both applications
	 * are classified with one set of values.
	 */
	static final int ERR_EXCEL_CLOSED = ERR_DOC_CLOSED;
	static final int ERR_XLS_DIALOG = ERR_DOC_DIALOG;
	public static boolean IsWordOrDocClosed( final Throwable t )
	{
		// True for a closed document, a lost server or no active document. An
		// UndeclaredThrowableException maps to ERR_WORD_CLOSED and so also gives true.
		final int err_code = GetWordErrorCode(t);
		switch ( err_code )
		{
			case 0 : break;
			case ERR_DOC_CLOSED : return true;
			case ERR_WORD_CLOSED : return true;
			case ERR_NO_ACTIVE_DOCUMENT : return true;
			case ERR_DOC_DIALOG : return false;
		}
		return false;
	}

	public static boolean IsWordClosed( final Throwable t )
	{
		// Only the lost-server code counts here. A closed document alone does not.
		final int err_code = GetWordErrorCode(t);
		switch ( err_code )
		{
			case 0 : break;
			case ERR_DOC_DIALOG : return false;
			case ERR_WORD_CLOSED : return true;
		}
		return false;
	}

// gleich dem excel fehler der zuletzt aktive document closed.
// gleich dem word fehler der zuletzt aktive document closed.
	public static boolean IsExcelClosed( final Throwable t )
	{
		// Uses the Excel mapping, so an UndeclaredThrowableException becomes ERR_EXCEL_CLOSED and
		// yields true.
		final int err_code = GetExcelErrorCode(t);
		switch ( err_code )
		{
			case 0 : break;
			case ERR_DOC_CLOSED : return true;
			case ERR_WORD_CLOSED : return true; // RPC-Server nicht verfügbar, Excel wurde beendet
			case ERR_DOC_DIALOG : return false;
		}
		return false;
	}

// gleich dem excel fehler der zuletzt aktive document closed.
// gleich dem word fehler der zuletzt aktive document closed.
	public static boolean IsDocumentClosed( final Throwable t )
	{
		// Only ERR_DOC_CLOSED counts. An UndeclaredThrowableException maps to ERR_WORD_CLOSED
		// through GetWordErrorCode and therefore gives false here.
		final int err_code = GetWordErrorCode(t);
		switch ( err_code )
		{
			case 0 : break;
			case ERR_DOC_CLOSED : return true;
			case ERR_DOC_DIALOG : return false;
		}
		return false;
	}

// gleich dem excel fehler der exit dialog ist.
// gleich dem word fehler der exit dialog ist.
	public static boolean IsBusy( final Throwable t )
	{
		// A dialog open in the document is the only code reported as busy.
		final int err_code = GetWordErrorCode(t);
		switch ( err_code )
		{
			case 0 : break;
			case ERR_DOC_DIALOG : return true;
		}
		return false;
	}

	public static boolean IsObjectDisconnected( final Exception t )
	{
		final int err_code = GetWordErrorCode(t);
		switch ( err_code )
		{
			case 0 : break;
			case ERR_OBJ_NOT_CONNECTED : return true;
		}
		return false;
	}

	public static boolean IsNoActiveDocument( final Exception t )
	{
		final int err_code = GetWordErrorCode(t);
		switch ( err_code )
		{
			case 0 : break;
			case ERR_NO_ACTIVE_DOCUMENT : return true;
		}
		return false;
	}

	public static boolean IsInterfaceUnknown( final Exception t )
	{
		final int err_code = GetWordErrorCode(t);
		switch ( err_code )
		{
			case 0 : break;
			case ERR_INTERFACE_UNKNOWN : return true;
		}
		return false;
	}

	public static int GetWordErrorCode( final Throwable t )
	{
		if ( t instanceof COMException )
		{
			final COMException ce = (COMException) t;
			int err_code = GetErrorCodeFromHRESULT( ce.getHresult() );
			// A zero HRESULT means no usable code, so the message text is parsed as a fallback.
			if ( err_code == 0 )
			{
				err_code = GetErrorCodeFromMessage( ce.getMessage() );
			}
			return err_code;
		}
		if ( t instanceof UndeclaredThrowableException )
		{
			// A proxy call failing with an undeclared checked exception is treated as the server
			// having gone away.
			return ERR_WORD_CLOSED;
		}
		return 0;
	}

	public static int GetExcelErrorCode( final Throwable t )
	{
		if ( t instanceof COMException )
		{
			final COMException ce = (COMException) t;
			int err_code = GetErrorCodeFromHRESULT( ce.getHresult() );
			if ( err_code == 0 )
			{
				err_code = GetErrorCodeFromMessage( ce.getMessage() );
			}
			return err_code;
		}
		// Same as GetWordErrorCode except for this mapping, which returns the closed-document code
		// instead of the lost-server code.
		if ( t instanceof UndeclaredThrowableException )
		{
			return ERR_EXCEL_CLOSED;
		}
		return 0;
	}

	private static int GetErrorCodeFromHRESULT( final WinNT.HRESULT hresult )
	{
		// A null HRESULT becomes 0, which sends the caller on to parse the message text.
		return ( hresult != null ? hresult.intValue() : 0 );
	}

	private static final String HRESULT_STRING = "HRESULT:";
	private static final int HRESULT_LEN = HRESULT_STRING.length();
	private static int GetErrorCodeFromMessage( final String message )
	{
		if ( message.contains( HRESULT_STRING ) )
		{
			// For a message ending "HRESULT: 0x800706BA", the text after the last marker is
			// trimmed and its 0x prefix removed, leaving "800706BA".
			final String string_after_hresult = SubString( message, message.lastIndexOf(HRESULT_STRING) + HRESULT_LEN ).trim().replaceFirst("^0[xX]", "");
			// At most eight hex digits, 32 bits, are kept, so any text after the code is cut off.
			final String number_string = SubString( string_after_hresult, 0, 8 ); // maximal 8 zeichen
			return GetIntFromHexString( number_string );
		}
		return -1;
	}

	private static int GetIntFromHexString( final String number_string )
	{
		// Eight hex digits can exceed int range as a BigInteger. intValue keeps the low 32 bits,
		// so "800706BA" becomes the same negative int as the literal 0x800706BA.
		return new BigInteger( number_string, 16 ).intValue();
	}

	public static String SubString(final String text, final int beginn)
	{
		if ( text == null ) { return ""; }
		// A start at or past the end returns "" instead of throwing.
		if ( text.length() <= beginn ) { return ""; }
		return text.substring(beginn);
	}

	public static String SubString(final String text, final int beginn, final int ende)
	{
		if ( text == null ) { return ""; }
		// An inverted, negative or out-of-range start returns "". An end past the length is
		// clamped, so SubString("abc", 1, 10) gives "bc".
		if ( (text.length() <= beginn) || (ende <= beginn) || (beginn < 0) ) { return ""; }
		if ( ende >= text.length() ) { return text.substring(beginn); }
		return text.substring(beginn, ende);
	}

	public static String Format( final String format_string, Object... args )
	{
		try
		{
			return String.format(format_string, args );
		}
		catch( Exception exept )
		{
			// On a bad pattern the text is built by hand instead: Format("%d", "x") gives
			// "Formatfehler: %d:x".
			StringBuilder builder = new StringBuilder( "Formatfehler: "+format_string );
			for ( Object object : args )
			{
				builder.append( ":" ).append( object.toString() );
			}
			return builder.toString();
		}
	}
}
