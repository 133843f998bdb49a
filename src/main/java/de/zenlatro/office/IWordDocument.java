/*
 * Contract for one Word document object. StartDocument binds it to a uid and a file, optionally
 * read-only, and the other calls then act on that bound document without taking a uid. Status
 * queries return booleans and actions return strings.
 */
package de.zenlatro.office;

public interface IWordDocument {
	/** Allgemeiner Fehlercode auf ein Objekt aus Word */
	public static final int ERR_WORD_CLOSED = -2147023174;
	public static final int ERR_DOC_CLOSED = -2147417848;
	public static final int ERR_DOC_DIALOG = -2147417846;

	public abstract String CloseDocument();

	public abstract String ExportDocument(String exportfile, String format);

	public abstract String FreeDocument();

	public abstract boolean IsClosed();

	public abstract boolean IsModified();

	public abstract String SaveDocument();

	public abstract String ShowDocument();
	
	public abstract String StartDocument(String uid, String filename, boolean readonly);

	public abstract String GetUid();

	public abstract boolean IsReadOnly();

	public abstract boolean IsError();

	public abstract String InsertStringAtCursorPos(String text);

	public abstract String PrintDocument();

	/**
	 * Unlike the two-argument form, this overload returns nothing and reports failure by throwing.
	 */
	public abstract void ExportDocument(String docxfile, String destfile, String suffix) throws Exception;

}
