-- Speichert die Arbeitsmappe als [OUTFILE] im Format [SUFFIX], Antwort "true" oder "false" wenn sie nicht geöffnet ist
set out_suffix to "[SUFFIX]"
tell application "[MS_EXCEL_PATH]"
if not (exists workbook "[DOKNAME]") then return "false"
if out_suffix is "PDF" then
save workbook as workbook "[DOKNAME]" filename "[OUTFILE]" file format PDF file format
else if out_suffix is "CSV" then
save workbook as workbook "[DOKNAME]" filename "[OUTFILE]" file format CSV file format
else
save workbook as workbook "[DOKNAME]" filename "[OUTFILE]"
end if
end tell
return "true"
