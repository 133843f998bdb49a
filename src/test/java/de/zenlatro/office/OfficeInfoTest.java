/*
 * Checks that OfficeInfo.Init, on a system reporting itself as Mac OS X and with DOC_START_SERVER
 * set to MS_STARTER_INTERFACE in luxclient.xml, logs the start of Word from a thread other than
 * the calling one. The log line is caught by wrapping System.out, and the OS name, stdout and the
 * config file are restored afterwards.
 */
package de.zenlatro.office;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import de.zenlatro.config.local.Config;

class OfficeInfoTest
{
	@Test
	void InitStartetMacWordImHintergrund() throws Exception
	{
		final String os_name = System.getProperty("os.name");
		final PrintStream out = System.out;
		final File luxclient = new File(Config.GetKanzleiWorkDir(), "luxclient.xml");
		// The previous contents, or null when the file did not exist, decide whether cleanup
		// rewrites or deletes it.
		final byte[] vorher = luxclient.exists() ? Files.readAllBytes(luxclient.toPath()) : null;
		luxclient.getParentFile().mkdirs();
		final Properties prop = new Properties();
		prop.setProperty("DOC_START_SERVER", "MS_STARTER_INTERFACE");
		try (OutputStream stream = new FileOutputStream(luxclient))
		{
			prop.storeToXML(stream, null);
		}
		// der Thread, auf dem der Start von Word protokolliert wird
		final CompletableFuture<Thread> start_thread = new CompletableFuture<>();
		System.setOut(new PrintStream(out)
		{
			@Override
			public void println(String text)
			{
				// Only this exact line completes the future, with the thread that printed it.
				if ("Start von Microsoft Word (Mac)".equals(text))
					start_thread.complete(Thread.currentThread());
				super.println(text);
			}
		});
		try
		{
			// Changing os.name makes Init take its Mac path on any host.
			System.setProperty("os.name", "Mac OS X");
			OfficeInfo.Init();
			// Waits at most ten seconds for the log line; a start on the test thread itself would
			// fail the assertNotSame.
			assertNotSame(Thread.currentThread(), start_thread.get(10, TimeUnit.SECONDS));
		}
		finally
		{
			System.setOut(out);
			System.setProperty("os.name", os_name);
			if (vorher == null)
				luxclient.delete();
			else
				Files.write(luxclient.toPath(), vorher);
		}
	}
}
