-- Speichert das Dokument, Antwort "true" oder "false" wenn es nicht geöffnet ist
set AppleScript's text item delimiters to ":"
set doc_name to last text item of "[FILENAME]"
tell application "[WORD_APP_PATH]"
if not (exists document doc_name) then return "false"
save document doc_name
end tell
return "true"
