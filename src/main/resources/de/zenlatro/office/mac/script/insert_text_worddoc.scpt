-- Fügt Text an der Cursorposition ein. Argumente: HFS-Pfad, Text. Antwort "true" oder "false"
on InsertTextAtCursor(file_name, insert_text)
	set AppleScript's text item delimiters to ":"
	set doc_name to last text item of file_name
	set AppleScript's text item delimiters to ""
	tell application "[WORD_APP_PATH]"
		if not (exists document doc_name) then return "false"
		type text selection text insert_text
	end tell
	return "true"
end InsertTextAtCursor
