-- Schließt ein Word-Dokument ohne zu speichern. Argument: HFS-Pfad. Antwort "true" oder "false"
on CloseWordDoc(file_name)
	set AppleScript's text item delimiters to ":"
	set doc_name to last text item of file_name
	set AppleScript's text item delimiters to ""
	if application "[WORD_APP_PATH]" is not running then return "false"
	tell application "[WORD_APP_PATH]"
		if not (exists document doc_name) then return "false"
		close document doc_name saving no
	end tell
	return "true"
end CloseWordDoc
