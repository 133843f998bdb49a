-- Zeigt ein Word-Dokument an. Argument: HFS-Pfad. Antwort "true"
on ShowWordDoc(file_name)
	tell application "[WORD_APP_PATH]"
		activate
		open file file_name
	end tell
	return "true"
end ShowWordDoc
