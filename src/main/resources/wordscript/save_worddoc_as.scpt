-- Speichert das Dokument als [OUTFILE] im Format [SUFFIX], Antwort "true" oder "false" wenn es nicht geöffnet ist
set AppleScript's text item delimiters to ":"
set doc_name to last text item of "[FILENAME]"
set out_suffix to "[SUFFIX]"
tell application "[WORD_APP_PATH]"
if not (exists document doc_name) then return "false"
if out_suffix is "PDF" then
save as document doc_name file name "[OUTFILE]" file format format PDF
else if out_suffix is "RTF" then
save as document doc_name file name "[OUTFILE]" file format format rtf
else if out_suffix is "TXT" then
save as document doc_name file name "[OUTFILE]" file format format text
else
save as document doc_name file name "[OUTFILE]" file format format document
end if
end tell
return "true"
