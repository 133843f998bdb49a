-- Speichert eine Excel-Arbeitsmappe. Argumente: Dateiname, HFS-Pfad des Ordners. Antwort "true" oder "false"
on SaveExcelDoc(doc_name, folder_name)
	tell application "Microsoft Excel"
		if not (exists workbook doc_name) then return "false"
		save workbook doc_name
	end tell
	return "true"
end SaveExcelDoc
