-- Speichert ein Word-Dokument unter neuem Namen. Argumente: HFS-Pfad, neuer HFS-Pfad. Antwort "true" oder "false"
on SaveWordDocAs(file_name, out_file)
	set AppleScript's text item delimiters to ":"
	set doc_name to last text item of file_name
	set AppleScript's text item delimiters to ""
	tell application "[WORD_APP_PATH]"
		if not (exists document doc_name) then return "false"
		save as document doc_name file name out_file
	end tell
	return "true"
end SaveWordDocAs
