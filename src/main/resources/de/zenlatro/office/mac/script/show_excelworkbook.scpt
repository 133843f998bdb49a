-- Zeigt eine Excel-Arbeitsmappe an. Argumente: Dateiname, HFS-Pfad des Ordners. Antwort "true"
on ShowExcelDoc(doc_name, folder_name)
	tell application "Microsoft Excel"
		activate
		if exists workbook doc_name then
			activate object workbook doc_name
		else
			open workbook workbook file name (folder_name & ":" & doc_name)
		end if
	end tell
	return "true"
end ShowExcelDoc
