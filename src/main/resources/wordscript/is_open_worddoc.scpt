-- Prüft, ob das Dokument in Word geöffnet ist, Antwort "true" oder "false"
set AppleScript's text item delimiters to ":"
set doc_name to last text item of "[FILENAME]"
if application "[WORD_APP_PATH]" is not running then return "false"
tell application "[WORD_APP_PATH]"
if exists document doc_name then return "true"
end tell
return "false"
