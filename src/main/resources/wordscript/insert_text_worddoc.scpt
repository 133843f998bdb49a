-- Fügt den Text an der Cursorposition ein, Antwort "true" oder "false" wenn das Dokument nicht geöffnet ist
set AppleScript's text item delimiters to ":"
set doc_name to last text item of "[FILENAME]"
tell application "[WORD_APP_PATH]"
if not (exists document doc_name) then return "false"
type text selection text "[INSERT]"
end tell
return "true"
