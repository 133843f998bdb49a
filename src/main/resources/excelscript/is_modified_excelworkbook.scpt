-- Prüft, ob die Arbeitsmappe ungespeicherte Änderungen hat, Antwort "true" oder "false"
if application "[MS_EXCEL_PATH]" is not running then return "false"
tell application "[MS_EXCEL_PATH]"
if not (exists workbook "[DOKNAME]") then return "false"
if saved of workbook "[DOKNAME]" then return "false"
end tell
return "true"
