-- Schreibt den Text in die aktive Zelle, Antwort "true" oder "false" wenn die Arbeitsmappe nicht geöffnet ist
tell application "[MS_EXCEL_PATH]"
if not (exists workbook "[DOKNAME]") then return "false"
activate object workbook "[DOKNAME]"
set value of active cell to "[INSERT]"
end tell
return "true"
