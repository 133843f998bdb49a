-- Exportiert ein Word-Dokument. Argumente: HFS-Pfad, Pfad mit neuer Extension (POSIX). Antwort "true" oder "false"
on SaveWordDoc(file_name, new_path)
	set AppleScript's text item delimiters to ":"
	set doc_name to last text item of file_name
	set AppleScript's text item delimiters to "."
	set out_suffix to last text item of new_path
	set AppleScript's text item delimiters to ""
	set out_file to (POSIX file new_path) as text
	tell application "[WORD_APP_PATH]"
		if not (exists document doc_name) then return "false"
		if out_suffix is "pdf" then
			save as document doc_name file name out_file file format format PDF
		else if out_suffix is "rtf" then
			save as document doc_name file name out_file file format format rtf
		else if out_suffix is "txt" then
			save as document doc_name file name out_file file format format text
		else
			save as document doc_name file name out_file file format format document
		end if
	end tell
	return "true"
end SaveWordDoc
