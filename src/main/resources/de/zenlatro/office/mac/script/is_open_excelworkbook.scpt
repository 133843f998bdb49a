-- Prüft, ob eine Excel-Arbeitsmappe geöffnet ist. Argument: Dateiname. Antwort "open", "closed" oder "error"
on IsExcelDocOpen(doc_name)
	try
		if application "Microsoft Excel" is not running then return "closed"
		tell application "Microsoft Excel"
			if exists workbook doc_name then return "open"
		end tell
		return "closed"
	on error
		return "error"
	end try
end IsExcelDocOpen
