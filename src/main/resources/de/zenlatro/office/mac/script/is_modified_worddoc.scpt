-- Prüft, ob ein Word-Dokument ungespeicherte Änderungen hat. Argument: HFS-Pfad. Antwort "true" oder "false"
on IsDocumentModified(file_name)
	set AppleScript's text item delimiters to ":"
	set doc_name to last text item of file_name
	set AppleScript's text item delimiters to ""
	tell application "[WORD_APP_PATH]"
		if not (exists document doc_name) then return "false"
		if saved of document doc_name then return "false"
	end tell
	return "true"
end IsDocumentModified
