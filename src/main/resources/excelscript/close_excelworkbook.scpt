-- Schließt die Arbeitsmappe ohne zu speichern, Antwort "true" oder "false" wenn sie nicht geöffnet ist
if application "[MS_EXCEL_PATH]" is not running then return "false"
tell application "[MS_EXCEL_PATH]"
if not (exists workbook "[DOKNAME]") then return "false"
close workbook "[DOKNAME]" saving no
end tell
return "true"
