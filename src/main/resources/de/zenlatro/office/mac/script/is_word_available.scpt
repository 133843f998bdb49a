-- Argument: Kennung "MSWD". Antwort: die Version von Word oder "error", wenn Word nicht vorhanden ist
on WordAvailable(file_id)
	set app_name to "[WORD_APP_PATH]"
	try
		return version of application app_name
	on error
		return "error"
	end try
end WordAvailable
