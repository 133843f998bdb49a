/*
 * Declares the operations of an Excel document handle, from StartDocument, which takes an
 * identifier, file name and read-only flag, through state queries, editing, saving, export,
 * display and printing, to closing or freeing it; most operations return a String, and shared
 * integer error codes are kept as constants.
 */
package de.zenlatro.office;

/**
 * Basisinterface einer Excel Tabelle
 *
 */
public interface IExcelDocument 
{
	/** Allgemeiner Fehlercode auf ein Objekt aus Excel */
	public static final int ERR_EXCEL_CLOSED = -2147417848;
	
	/** Allgemeiner Fehlercode */
	@Deprecated
	public static final int ERR_XLS_CLOSED = -1147417848;	
	
	/**
	 * A further error code, with no description of its own, kept alongside ERR_EXCEL_CLOSED and
	 * the deprecated ERR_XLS_CLOSED.
	 */
	public static final int ERR_XLS_DIALOG = -2147417846;	

	public abstract String StartDocument(String uid, String filename, boolean readonly);

	public abstract String GetUid();

	public abstract String ExportDocument(String exportfile, String format);	

	public abstract String CloseDocument();
	
	public abstract String FreeDocument();

	public abstract boolean IsClosed();

	public abstract boolean IsModified();

	public abstract String SaveDocument();

	public abstract String ShowDocument();

	public abstract boolean IsReadOnly();

	public abstract boolean IsError();

	public abstract String InsertStringAtCursorPos(String value);

	public abstract String PrintDocument();
}
