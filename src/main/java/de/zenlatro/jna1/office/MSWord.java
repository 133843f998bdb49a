/*
 * Drives a running Word instance through COM late binding, where every operation looks up a
 * property or invokes a method by name on an IDispatch. The nested classes wrap the document
 * collection, the application object, the active document and the selection. Each wrapper is
 * created fresh whenever it is needed, so an ActiveDocument always refers to whatever Word reports
 * as active at that moment. Most public methods catch every exception and turn it into a boolean,
 * null or placeholder result, so callers see failures only through return values. ActiveDocument
 * calls back into its MSWord for activation and text insertion, so typed text lands at Word's
 * current selection.
 */
package de.zenlatro.jna1.office;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.COM.COMLateBindingObject;
import com.sun.jna.platform.win32.COM.IDispatch;
import com.sun.jna.platform.win32.OleAuto;
import com.sun.jna.platform.win32.Variant;
import com.sun.jna.platform.win32.Variant.VARIANT;
import com.sun.jna.platform.win32.WTypes;
import com.sun.jna.platform.win32.WinDef.LONG;

import de.zenlatro.config.local.LogHelper;

import java.nio.charset.StandardCharsets;

public class MSWord extends COMLateBindingObject {
	public static final LONG wdFormatPDF = new LONG(17);
	public static final LONG wdFormatRTF = new LONG(6);
	public static final LONG wdFormatHTML = new LONG(8);
	public static final LONG wdFormatDocument = new LONG(0);
	public static final LONG wdFormatDocumentDefault = new LONG(16);
	public static final LONG wdOriginalDocumentFormat = new LONG(1);
	public static final LONG wdPromptUser = new LONG(2);
	public static final LONG wdWordDocument = new LONG(0);
	public static final LONG wdWindowStateNormal = new LONG(0);

	private boolean m_readonly = false;

	/**
	 * Binds to Word by its ProgID and passes true for the base class's use-active-instance flag.
	 */
	public MSWord() throws COMException {
		super("Word.Application", true);
	}

	public boolean SetVisible(boolean bVisible) {
		try {
			setProperty("Visible", bVisible);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the raw Version property string, or the placeholder "error" if reading it throws;
	 * the application class later parses this string as a double.
	 */
	public String GetVersion() throws COMException {
		String version = "error";
		try {
			version = getStringProperty("Version");
			return version;
		} catch (Exception e) {
		}
		return version;
	}
	/**
	 * Adds a document through the Documents collection and then wraps whatever Word reports as
	 * active; returns null if either step throws.
	 */
	public ActiveDocument newDocument() throws COMException {
		try {
			getDocuments().newDocument();
			return getActiveDocument();
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * Opens the file through Documents.Open and then wraps the active document, relying on the
	 * newly opened file having become active; returns null on any failure.
	 */
	public ActiveDocument OpenDocument(String filename, boolean readonly) {
		try {
			getDocuments().open(filename, readonly);
			return getActiveDocument();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Quit is sent only when no documents are open, so a Word holding a document keeps running.
	 * The COM reference is released in finally on every path. When an exception occurs, the helper
	 * decides from it whether the failure only means that Word is already gone.
	 */
	public boolean Quit() {
		try {
			if (!IsOpenDocuments())
				invokeNoReply("Quit");
			return true;
		} catch (Exception e) {
			// nur Schnittstelle wurde geschlossen, normal
			return MSOfficeJNA1Helper.IsWordClosed(e);
		}
		finally {
			try {
				release();
			} catch (Exception e) {
				LogHelper.LogError("Fehler beim Freigeben der Wordschnittstelle");
				LogHelper.Error(e);
			}
		}
	}

	/**
	 * A failure to count is reported as no open documents, which lets Quit go ahead and send Quit.
	 */
	public boolean IsOpenDocuments() {
		try {
			return getDocuments().count() > 0;
		} catch (Exception e) {
		}
		return false;
	}

	public boolean IsModified()throws COMException {
		try {
			return getActiveDocument().IsModified();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The result of an exception comes from the helper's classification of it; a successful lookup
	 * of the active document means not closed.
	 */
	public boolean IsClosed() {
		try {
			// throws if Word or the document is gone
			getActiveDocument();
			return false;
		} catch (Exception e) {
			return MSOfficeJNA1Helper.IsWordOrDocClosed(e);
		}
	}

	/**
	 * The window is shown first, then Word is brought to the front, and then the window state is
	 * reset to normal, so a hidden or minimised window ends up visible.
	 */
	public boolean Activate() {
		try {
			SetVisible(true);
			invokeNoReply("Activate");
			setProperty("WindowState", new VARIANT(wdWindowStateNormal));
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean InsertText(String text) {
		try {
			// The Selection is read from the application object, so the text goes to Word's
			// current insertion point and not to a particular document.
			Selection pSelection = new Selection(getAutomationProperty("Selection", this.getIDispatch()));
			pSelection.TypeText(text);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Every call builds a new wrapper around the document that is active at this moment.
	 */
	private ActiveDocument getActiveDocument() {
		return new ActiveDocument(this);
	}

	// take document from IDispatch to List of Document
	private class Documents extends COMLateBindingObject {
		public Documents(IDispatch iDispatch) throws COMException {
			super(iDispatch);
		}

		void open(String filename, boolean readonly) {

			// The positional arguments are FileName, ConfirmConversions (false) and ReadOnly, in
			// Word's Documents.Open order.
			invoke("Open", new VARIANT(filename), new VARIANT(false), new VARIANT(readonly));
		}

		int count() {
			return invoke("Count").intValue();
		}

		public void newDocument() {
            invoke("Add");
		}

	};

	private Documents getDocuments() {
		// Documents is reached through this object's Application property, not directly.
		return new Documents(getAutomationProperty("Documents", getApplication().getIDispatch()));
	}

	// take application from IDispatch to Application
	public class Application extends COMLateBindingObject {
		public Application(IDispatch iDispatch) throws COMException {
			super(iDispatch);
		}

	};

	private Application getApplication() {
		return new Application(getAutomationProperty("Application"));
	}

	// take document from IDispatch to ActiveDocument
	public class ActiveDocument extends COMLateBindingObject {
		MSWord m_word = null;
		boolean m_readonly = false;

		public ActiveDocument(MSWord word) {
			// ReadOnly is read once here and cached, so IsReadOnly does not see later changes.
			super(word.getAutomationProperty("ActiveDocument"));
			m_word = word;
			m_readonly = getBooleanProperty("ReadOnly");
		}

		public boolean IsReadOnly() {
			return m_readonly;
		}

		/**
		 * Modified means Word's Saved flag is false. A failure that the helper does not attribute
		 * to a closed Word or document is reported as modified; a closed one is reported as
		 * unmodified.
		 */
		public boolean IsModified() {
			try {
				return (!super.getBooleanProperty("Saved"));
			} catch (Exception e) {
				if (!MSOfficeJNA1Helper.IsWordOrDocClosed(e))
					return true;
			}
			return false;
		}

		/**
		 * Probes ActiveWindow: success means the document is still open, and failure is classified
		 * by the helper.
		 */
		public boolean IsClosed() {
			try {
				getAutomationProperty("ActiveWindow");
				return false;
			} catch (Exception e) {
				return MSOfficeJNA1Helper.IsWordOrDocClosed(e);
			}
		}

		public boolean Save() {
			try {
				invoke("Save");
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		public boolean SaveAs(String filename, LONG format) {
			try {
				VARIANT vtFileName = new VARIANT(filename);
				VARIANT vtFormat = new VARIANT(format);
				// Passes only FileName and FileFormat to SaveAs2; on failure the message goes to
				// standard output and false is returned.
				invoke("SaveAs2", vtFileName, vtFormat);
				return true;
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			return false;
		}

		public boolean Close() {
			try {
				// False is Close's SaveChanges argument, so any unsaved edits are discarded.
				invokeNoReply("Close", new VARIANT(false));
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		public boolean InsertText(String text) {
			// Activates first so that Word's selection belongs to this document before the text is
			// typed.
			Activate();
			return m_word.InsertText(text);
		}
		
		public boolean Activate() {
			try {
				m_word.Activate();
				invoke("Activate");
				// Sets WindowState on the ActiveWindow dispatch rather than on the document
				// itself.
				setProperty("WindowState", getAutomationProperty("ActiveWindow"), new VARIANT(wdWindowStateNormal));

				return true;
			} catch (Exception e) {
			}
			return false;
		}

	};

	public class Selection extends COMLateBindingObject {
		public Selection(IDispatch iDispatch) throws COMException {
			super(iDispatch);
		}
        public void TypeText(String text) {
			// The BSTR is allocated explicitly and freed in finally, even when the invoke throws.
			WTypes.BSTR bstr_text = OleAuto.INSTANCE.SysAllocString(text);
			try {
				VARIANT bstr_variant = new VARIANT(bstr_text);
				invokeNoReply("TypeText", bstr_variant);
			} finally {
				// free manually allocated BSTRs
				OleAuto.INSTANCE.SysFreeString(bstr_text);
			}
        }   
		/**
		 * Encodes the text as UTF-8 and appends a terminating zero byte; for example, "ab" becomes
		 * a 3-byte block.
		 */
		public Pointer asPointer(String text) {
			byte[] data = Native.toByteArray(text, StandardCharsets.UTF_8.name());
			Memory pointer = new Memory(data.length + 1);
			pointer.write(0, data, 0, data.length);
			pointer.setByte(data.length, (byte) 0);
			return pointer;
		}

	};

	/**
	 * Both overrides only forward to the superclass.
	 */
	public static class MyVariant extends Variant.VARIANT {
		@Override
		public void setStringEncoding(String encoding) {
			super.setStringEncoding(encoding);
		}

		@Override
		protected String getStringEncoding() {
			return super.getStringEncoding();
		}
	}
}
