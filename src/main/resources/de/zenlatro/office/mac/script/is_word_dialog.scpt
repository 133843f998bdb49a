-- Prüft, ob Word einen Dialog zeigt. Argument: Volume (wird nicht ausgewertet). Antwort "open", "closed" oder "error"
on IsWordDialog(volume_name)
	try
		tell application "System Events"
			repeat with word_process in (processes whose bundle identifier is "com.microsoft.Word")
				if (count of (windows of word_process whose subrole is "AXDialog")) > 0 then return "open"
			end repeat
		end tell
		return "closed"
	on error
		return "error"
	end try
end IsWordDialog
