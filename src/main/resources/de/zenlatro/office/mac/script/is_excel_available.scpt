-- Argument: Kennung "XCEL". Antwort: die Version von Excel oder "error", wenn Excel nicht vorhanden ist
on ExcelAvailable(file_id)
	try
		return version of application id file_id
	on error
		return "error"
	end try
end ExcelAvailable
