package de.zenlatro.config.local;

/**
 * Übersetzung von Meldungstexten für die Anzeige im Client
 */
public class TranslateHelper
{
	/**
	 * Die Meldungen sind bereits deutsch, es gibt keine Übersetzungstabelle: der Text wird unverändert geliefert
	 * @return übersetzter Text, "" für null
	 */
	public static String GetTranslateText(String text)
	{
		return (text == null) ? "" : text;
	}
}
