-- Öffnet eine Excel-Arbeitsmappe. Argumente: HFS-Pfad, schreibgeschützt ("true"/"false"). Antwort "true"
on ExcelOpen(file_name, read_only)
	tell application "Microsoft Excel"
		activate
		open workbook workbook file name file_name read only (read_only is "true")
	end tell
	return "true"
end ExcelOpen
