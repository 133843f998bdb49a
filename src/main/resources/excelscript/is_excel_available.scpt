-- Antwort: die Version von Excel oder "false", wenn Excel nicht vorhanden ist
set app_name to "[MS_EXCEL_PATH]"
try
return version of application app_name
on error
return "false"
end try
