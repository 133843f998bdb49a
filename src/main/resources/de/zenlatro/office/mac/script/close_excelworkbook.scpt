-- Schließt eine Excel-Arbeitsmappe ohne zu speichern. Argumente: Dateiname, HFS-Pfad des Ordners. Antwort "true" oder "false"
on CloseExcelDoc(doc_name, folder_name)
	if application "Microsoft Excel" is not running then return "false"
	tell application "Microsoft Excel"
		if not (exists workbook doc_name) then return "false"
		close workbook doc_name saving no
	end tell
	return "true"
end CloseExcelDoc
