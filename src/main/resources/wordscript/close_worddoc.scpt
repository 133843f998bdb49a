-- Schließt das Dokument ohne zu speichern, Antwort "true" oder "false" wenn es nicht geöffnet ist
set AppleScript's text item delimiters to ":"
set doc_name to last text item of "[FILENAME]"
if application "[WORD_APP_PATH]" is not running then return "false"
tell application "[WORD_APP_PATH]"
if not (exists document doc_name) then return "false"
close document doc_name saving no
end tell
return "true"
