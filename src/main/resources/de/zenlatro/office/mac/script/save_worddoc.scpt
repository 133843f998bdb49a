-- Speichert ein Word-Dokument. Argumente: HFS-Pfad, Extension (wird nicht ausgewertet). Antwort "true" oder "false"
on SaveWordDoc(file_name, extension)
	set AppleScript's text item delimiters to ":"
	set doc_name to last text item of file_name
	set AppleScript's text item delimiters to ""
	tell application "[WORD_APP_PATH]"
		if not (exists document doc_name) then return "false"
		save document doc_name
	end tell
	return "true"
end SaveWordDoc
