-- Speichert die Arbeitsmappe, Antwort "true" oder "false" wenn sie nicht geöffnet ist
tell application "[MS_EXCEL_PATH]"
if not (exists workbook "[DOKNAME]") then return "false"
save workbook "[DOKNAME]"
end tell
return "true"
