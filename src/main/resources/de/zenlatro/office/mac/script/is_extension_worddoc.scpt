-- Prüft, ob Word Dateien mit der Extension öffnet. Argument: Extension ohne Punkt. Antwort "true" oder "false"
on WordExtension(extension)
	if extension is in {"doc", "docx", "docm", "dot", "dotx", "dotm", "rtf"} then return "true"
	return "false"
end WordExtension
