-- Öffnet ein Word-Dokument. Argumente: HFS-Pfad, schreibgeschützt ("true"/"false", wird nicht ausgewertet). Antwort "true"
on WordOpen(file_name, read_only)
	tell application "[WORD_APP_PATH]"
		activate
		open file file_name
	end tell
	return "true"
end WordOpen
