-- Prüft, ob eine Excel-Arbeitsmappe ungespeicherte Änderungen hat. Argument: Dateiname. Antwort "true" oder "false"
on IsDocumentModified(doc_name)
	tell application "Microsoft Excel"
		if not (exists workbook doc_name) then return "false"
		if saved of workbook doc_name then return "false"
	end tell
	return "true"
end IsDocumentModified
