package de.zenlatro.office;

import de.zenlatro.config.file.BasicFileHelper;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.jna.office.MSExcelJNAApplication;
import de.zenlatro.jna.office.MSWordJNAApplication;
import de.zenlatro.jna1.office.MSExcelJNA1Application;
import de.zenlatro.jna1.office.MSWordJNA1Application;

import java.io.IOException;

/**
 * Basisklasse für Office Applications
 */
public abstract class BaseApplication
{
	
	/**
	 * The status values are distinct bits so GetStatus can OR several into one int, e.g.
	 * MODIFIED|READONLY = 2|8 = 10. NORMAL (0) means no bit is set.
	 */
	public static int FLAG_STATUS_NORMAL = 0;
	public static int FLAG_STATUS_CLOSED = 1;
	public static int FLAG_STATUS_MODIFIED = 2;
	/**Keine Wuid zugewiesen ....*/
	public static int FLAG_STATUS_FREE = 4;
	public static int FLAG_STATUS_READONLY = 8;
	public static int FLAG_STATUS_ERROR = 16;	 
	

	//Zu Testzwecken ...
	public static void main( String[] argumente ) throws IOException, InterruptedException
	{
		// Manual test: opens uid "2" hidden, shows it, then reads single characters from the
		// console until 'q' or until the document is closed.
		MSWordApplication appinterface = MSWordApplication.GetApplicationServer();
		//Start ohne Sichtbar
		appinterface.StartDocument("2", "C:/temp/Test.odt" , false);
		
		//Anzeigen ....
		appinterface.ShowDocument("2");
		LogHelper.Out("-> ");
		// Each read returns one character, so the line break after Enter arrives as extra reads
		// that match neither branch.
		char in = (char)System.in.read();
		while(!appinterface.IsClosed("2"))
		{
			if(in == 'q')
				break;
			if(in == 'i')
			{
				// 'i' inserts this fixed script text at the Word cursor.
				appinterface.InsertStringAtCursorPos("2" , "<script>MandantenMWP(\"der\",\"die\",\"das\")</script>");
				
				LogHelper.SimplePrint("-> ");
			}
			
			in = (char)System.in.read();
		}
		
		// The document is closed first, then every remaining document, then the Word server
		// singleton itself.
		appinterface.CloseDocument("2");
		appinterface.CloseAll();
		MSWordApplication.CloseApplicationServer();		
	}

	/**
	 * Liefert den Abstrakten Objekt-Server für Open Office
	 * @return {@link BaseApplication}
	 * @throws OfficeException 
	 */
	public static BaseApplication GetOpenOfficeServer() throws OfficeException
	{
		return OOApplication.GetApplicationServer();
	}
	
	/**
	 * Liefert den Server oder null
	 * @return
	 */
	public static BaseApplication GetMsOfficeServer()
	{
		// On Windows, JNA1 is checked before JNA, so JNA1 wins if both report true. The COM bridge
		// is the fallback. The Mac always gets the COM bridge class, and any other OS gets null,
		// which callers must handle.
		if(OfficeInfo.IsWindows())
		{
			if(OfficeInfo.IsMsOfficeJNA1())
				return MSWordJNA1Application.GetApplicationServer();
			if(OfficeInfo.IsMsOfficeJNA())
				return MSWordJNAApplication.GetApplicationServer();
			return MSWordApplication.GetApplicationServer();
		}
		if(OfficeInfo.IsMac())
		{
			return MSWordApplication.GetApplicationServer();
		}
		
		return null;
	}
	
	
	public static BaseApplication GetMsExcelServer()
	{
		if(OfficeInfo.IsWindows())
		{
			// Here JNA is checked before JNA1, the reverse of GetMsOfficeServer. If both report
			// true, Word and Excel use different bridges.
			if(OfficeInfo.IsMsOfficeJNA())
				return MSExcelJNAApplication.GetApplicationServer();
			if(OfficeInfo.IsMsOfficeJNA1())
				return MSExcelJNA1Application.GetApplicationServer();
			return MSExcelApplication.GetApplicationServer();
		}
		if(OfficeInfo.IsMac())
		{
			return MSExcelApplication.GetApplicationServer();
		}
		
		return null;
	}
	
	/**
	 * On Windows all six MS server variants are closed, whichever were used. The OpenOffice server
	 * is closed on every OS.
	 */
	public static void CloseAllApplicationServer()
	{
		if(OfficeInfo.IsWindows())
		{
			MSWordApplication.CloseApplicationServer();
			MSWordJNAApplication.CloseApplicationServer();
			MSExcelApplication.CloseApplicationServer();
			MSExcelJNAApplication.CloseApplicationServer();
			MSWordJNA1Application.CloseApplicationServer();
			MSExcelJNA1Application.CloseApplicationServer();
		}
		OOApplication.CloseApplicationServer();
	}
	

	/**
	 * Liefert "FLAG_STATUS_CLOSED", "FLAG_STATUS_MODIFIED", "FLAG_STATUS_FREE", "FLAG_STATUS_ERROR"
	 * @param uid
	 * @return
	 */
	public abstract int GetStatus(String uid);

	/**
	 * Speichert das derzeitige Dokument
	 * @param uid des Dokuments, das gespeichert werden soll
	 * @return liefert JA/NEIN
	 */
	public abstract String SaveDocument(String uid);
	
	/**
	 * Zeigt das Dokument
	 * @param uid des Dokuments, das angezeigt werden soll
	 * @return liefert JA/NEIN 
	 */
	public abstract String ShowDocument(String uid);
	
	/**
	 * Öffnet oder erzeugt das Dokument. Das Dokument wird versteckt geöffnet. Das Dokument kann wieder sichtbar gemacht werden
	 * 
	 * @param uid
	 * @param filename
	 * @param readonly
	 * @return liefert JA/NEIN oder <error>ERROR</error> aus dem Value des Interfaces
	 */	
	public abstract String StartDocument(String uid , String filename , boolean readonly);
	
	/**
	 * Schliesst das Dokument
	 * @param uid
	 * @return liefert JA/NEIN 
	 */
	public abstract String StopDocument(String uid);
	
	/***
	 * Schliesst das Dokument uneingeschränkt
	 * @param uid des Dokuments, das geschlossen werden soll
	 * @return liefert JA/NEIN 
	 */	
	public abstract String CloseDocument(String uid);
	
	
	/**
	 * Export des Textes
	 * @param uid
	 * @param exportfile Vollständiger Pfad und Datei mit Endung, die das Dokument bekommen soll
	 * @return liefert JA/NEIN 
	 */
	public abstract String ExportDocument(String uid , String exportfile , String doctype);

	/**
	 * Entfernt das derzeitige/aktuelle Dokument uneingeschraenkt aus dem Server. Es wird nicht gespeichert. Die Referenz wird frei gegeben.
	 * @param uid
	 * @return
	 */
	public abstract String FreeDocument(String uid);
	
	
	/**
	 * Liefert true, wenn die uid ein Dokument in diesem Server hat
	 * @param uid
	 * @return
	 */
	public abstract boolean IsClient( String uid );

	/**
	 * Liefert auf die gegebene Uid den Status ob das Dokument eventuell zugeklappt wurde oder
	 * einen "Freien" Status. Dieses Flag wird keinesfalls geloescht.
	 * Verwendung z.B. um zu erkennen, ob die Objekte noch vorhanden sind.
	 * @param uid
	 * @return
	 */
	public abstract boolean IsClosed( String uid );
	
	/**
	 * Liefert true, wenn das Dokument auch wirklich nicht existiert bzw. nicht zuweisbar ist
	 * @param uid
	 * @return
	 */
	public abstract boolean IsError(String uid);

	/**
	 * Liefert den Status ob das Dokument ueberhaupt existiert.
	 * Unbedingt beachten, dass damit nicht unbedingt gesagt ist, dass das Objekt geladen ist
	 * nur, dass es eine Referenz gibt
	 * @param uid
	 * @return
	 */
	public abstract boolean IsFree( String uid );
	
	
	/**
	 * Liefert true, wenn das Dokument geändert wurde
	 * @param uid
	 * @return
	 */
	public abstract boolean IsModified(String uid);
	
	/**
	 * Liefert true, wenn das Dokument dieser uid im Readonly/Leseschutz geöffnet ist
	 * @param uid
	 * @return
	 */
	public abstract boolean IsReadOnly(String uid);	

	/**
	 * Fügt den Text an der aktuellen Cursorposition des Dokuments ein
	 * @param uid des Dokuments, in das der Text eingefügt werden soll
	 * @param text einzufügender Text
	 * @return liefert JA/NEIN 
	 */
	public abstract String InsertStringAtCursorPos(String uid, String text);
	
	/**
	 * Druckt das Dokument
	 * @param uid des Dokuments, das gedruckt werden soll
	 * @return liefert JA/NEIN 
	 */
	public abstract String PrintDocument(String uid);

	/**
	 * Liefert den konkreten Namen der Serverklasse für
	 * verschiedene Analysezwecke
	 * @return
	 */
	public abstract String GetServerName();

	/**
	 * Liefert true, wenn der String ein <error> enthaelt
	 * z.B. bei der Ueberprueung von Return Values bestimmter Interfaces ohne Fehlerbehandlung
	 * @param current
	 * @return
	 */
	public static boolean IsErrorText(String current)
	{
		// A null argument throws. The tag may appear anywhere, so a reply holding both a JA and an
		// error counts as an error.
		return current.contains("<error>");
	}
	
	/**
	 * Setzt den Return Value von einem Interface als Error Code
	 * @param current zu setzender Returnwert bzw. unveraenderte Uebernahme
	 * @param error Wert, der als Fehlerwert ausgegeben werden soll
	 * @return liefert current mit der angehaengten Fehlermeldung
	 */
	public static String SetError( String current , String error )
	{
		// Appends rather than replaces, e.g. SetError("", "x") gives "<error>x</error>". A null
		// current becomes the text "null" before the tag.
		current += String.format("<error>%s</error>", error);
		return current;
	}
	
	/**
	 * Setzt ein Warning in einem Text und liefert das Ergebnis zurueck.
	 * @param current zu setzender Returnwert bzw. unveraenderte Uebernahme
	 * @param warning Wert, der als Warnungstext ausgegeben werden soll 
	 * @return liefert current mit der angehaengten Warnung
	 */
	public static String SetWarning( String current , String warning )
	{
		current += String.format("<warning>%s</warning>", warning);
		return current;
	}	
	

	public static String SetJA( String current  )
	{
		// format has no arguments here, so it only returns the literal reply tag.
		current += String.format("<reply>JA</reply>");
		return current;
	}
	
	public static String SetNEIN( String current  )
	{
		current += String.format("<reply>NEIN</reply>");
		return current;
	}	
	
	/**
	 * Unlike the other reply helpers this one is an instance method. A null answer throws.
	 */
	public boolean IsJA( String antwort )
	{
		return antwort.contains("<reply>JA</reply>");		
	}
	
	/**
	 * Erstellt einen hoffentlich sinnvollen DokumentDateinamen. Die Funktion liefert nur den reinen Dateinamen ohne Pfad!
	 * @param filename
	 * @return
	 */
	public static String GetSmartFilename( String filename )
	{
		// A null name yields the placeholder "(null)" instead of throwing.
		if(filename == null)
			return "(null)";
		// Removes every digit, turns underscores into spaces and trims only the ends. For example,
		// "Rechnung_12_neu" becomes "Rechnung  neu", with two inner spaces kept.
		return BasicFileHelper.GetPureFileName(filename).replaceAll("\\d", "").replace("_", " ").trim();
	}	
}
