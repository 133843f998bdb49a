-- Schreibt Text in die aktive Zelle. Argumente: HFS-Pfad, Text. Antwort "true" oder "false"
on InsertTextAtCursor(file_name, insert_text)
	set AppleScript's text item delimiters to ":"
	set doc_name to last text item of file_name
	set AppleScript's text item delimiters to ""
	tell application "Microsoft Excel"
		if not (exists workbook doc_name) then return "false"
		activate object workbook doc_name
		set value of active cell to insert_text
	end tell
	return "true"
end InsertTextAtCursor
