-- Zeigt die Arbeitsmappe in Excel an (öffnet sie, falls nötig), Antwort "true"
set AppleScript's text item delimiters to ":"
set doc_name to last text item of "[FILENAME]"
tell application "[MS_EXCEL_PATH]"
activate
if exists workbook doc_name then
activate object workbook doc_name
else
open workbook workbook file name "[FILENAME]"
end if
end tell
return "true"
