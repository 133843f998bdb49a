-- Prüft, ob die Arbeitsmappe in Excel geöffnet ist, Antwort "true" oder "false"
if application "[MS_EXCEL_PATH]" is not running then return "false"
tell application "[MS_EXCEL_PATH]"
if exists workbook "[DOKNAME]" then return "true"
end tell
return "false"
