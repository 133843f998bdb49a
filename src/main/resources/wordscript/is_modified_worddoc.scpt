-- Prüft, ob das Dokument ungespeicherte Änderungen hat, Antwort "true" oder "false"
set AppleScript's text item delimiters to ":"
set doc_name to last text item of "[FILENAME]"
if application "[WORD_APP_PATH]" is not running then return "false"
tell application "[WORD_APP_PATH]"
if not (exists document doc_name) then return "false"
if saved of document doc_name then return "false"
end tell
return "true"
