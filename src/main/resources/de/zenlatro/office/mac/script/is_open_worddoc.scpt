-- Prüft, ob ein Word-Dokument geöffnet ist. Argument: Dateiname. Antwort "open", "closed" oder "error"
on IsWordDocOpen(doc_name)
	try
		if application "[WORD_APP_PATH]" is not running then return "closed"
		tell application "[WORD_APP_PATH]"
			if exists document doc_name then return "open"
		end tell
		return "closed"
	on error
		return "error"
	end try
end IsWordDocOpen
