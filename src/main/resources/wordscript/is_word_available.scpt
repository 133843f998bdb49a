-- Antwort: die Version von Word oder "false", wenn Word nicht vorhanden ist
set app_name to "[WORD_APP_PATH]"
try
return version of application app_name
on error
return "false"
end try
