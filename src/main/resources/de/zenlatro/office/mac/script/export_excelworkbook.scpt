-- Exportiert eine Excel-Arbeitsmappe. Argumente: HFS-Pfad, Pfad mit neuer Extension (POSIX). Antwort "true" oder "false"
on SaveWordDoc(file_name, new_path)
	set AppleScript's text item delimiters to ":"
	set doc_name to last text item of file_name
	set AppleScript's text item delimiters to "."
	set out_suffix to last text item of new_path
	set AppleScript's text item delimiters to ""
	set out_file to (POSIX file new_path) as text
	tell application "Microsoft Excel"
		if not (exists workbook doc_name) then return "false"
		if out_suffix is "pdf" then
			save workbook as workbook doc_name filename out_file file format PDF file format
		else if out_suffix is "csv" then
			save workbook as workbook doc_name filename out_file file format CSV file format
		else
			save workbook as workbook doc_name filename out_file
		end if
	end tell
	return "true"
end SaveWordDoc
