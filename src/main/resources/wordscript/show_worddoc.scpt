-- Zeigt das Dokument in Word an (öffnet es, falls nötig), Antwort "true"
tell application "[WORD_APP_PATH]"
activate
open file "[FILENAME]"
end tell
return "true"
