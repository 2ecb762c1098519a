/*
 * Tests ShareFile against a live Samba share on localhost: writing and reading back, deleting,
 * renaming, copying, and logging in. The write and read helpers open a new ShareFile for each
 * call. Every path comes from newPath, so each test works in folders that do not exist yet and
 * never meets files left by earlier runs.
 */
package gov.va.med.imaging.vista.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.hierynomus.mssmb2.SMBApiException;
import gov.va.med.imaging.core.interfaces.StorageCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Runs against the Samba share that samba/start sets up on localhost.
 */
class ShareFileTest
{
	/**
	 * The trailing backslash lets newPath append a folder name straight after the share.
	 */
	private static final String SHARE = "\\\\localhost\\share\\";
	/**
	 * Once Java unescapes it, the username is VA\smbtest, with a domain prefix.
	 */
	private static final StorageCredentials USER = ShareFileExample.credentials("VA\\smbtest", "smbtest-pw");

	/** A file in a folder of its own that does not exist yet, so each run has new names. */
	private static String newPath(String name)
	{
		// System.nanoTime gives each call a different folder, so two calls in one test put source
		// and destination in separate new folders.
		return SHARE + "t" + System.nanoTime() + "\\" + name;
	}

	private static void write(String path, String text)
		throws IOException
	{
		try (ShareFile file = new ShareFile(path, USER); OutputStream out = file.getFileOutputStream())
		{
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String read(String path)
		throws IOException
	{
		// Resources close in reverse order, so the stream is closed before its ShareFile.
		try (ShareFile file = new ShareFile(path, USER); InputStream in = file.readFile().getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void writesIntoNewFolderAndReadsBack()
		throws IOException
	{
		String path = newPath("a.txt");
		write(path, "hello share");
		assertEquals("hello share", read(path));
	}

	@Test
	void isFileUntilDeleted()
		throws IOException
	{
		String path = newPath("a.txt");
		write(path, "x");
		try (ShareFile file = new ShareFile(path, USER))
		{
			assertTrue(file.isFile());
			file.deleteFile();
			assertFalse(file.isFile());
		}
	}

	@Test
	void renameMovesIntoNewFolder()
		throws IOException
	{
		String path = newPath("a.txt");
		String moved = newPath("b.txt");
		write(path, "moved");
		try (ShareFile file = new ShareFile(path, USER))
		{
			file.rename(moved);
			assertFalse(file.isFile());
		}
		assertEquals("moved", read(moved));
	}

	@Test
	void copiesIntoNewFolderAndOverLongerFile()
		throws IOException
	{
		// The text is 5000 characters long, so the later five-character copy shows that the
		// destination is cut to the new length, with no tail of the old text left over.
		String text = "0123456789".repeat(500);
		String source = newPath("a.txt");
		String dest = newPath("b.txt");
		write(source, text);
		copy(source, dest);
		assertEquals(text, read(dest));
		write(source, "short");
		copy(source, dest);
		assertEquals("short", read(dest));
	}

	private static void copy(String source, String dest)
		throws IOException
	{
		try (ShareFile from = new ShareFile(source, USER); ShareFile to = new ShareFile(dest, USER))
		{
			from.copyFile(to);
		}
	}

	@Test
	void logsInWithOrWithoutDomainAndRefusesWrongPassword()
		throws IOException, InterruptedException
	{
		// Both the domain-qualified and the bare username must log in, and the fresh path must not
		// exist as a file.
		for (String username : new String[] {"VA\\smbtest", "smbtest"})
		{
			try (ShareFile file = new ShareFile(newPath("a.txt"), ShareFileExample.credentials(username, "smbtest-pw")))
			{
				assertFalse(file.isFile());
			}
		}
		// A wrong password fails in the constructor itself, with SMBApiException.
		assertThrows(SMBApiException.class, () -> new ShareFile(newPath("a.txt"), ShareFileExample.credentials("VA\\smbtest", "wrong")));
		// the refused login leaves no connection open
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread.getName().startsWith("Packet Reader"))
			{
				// Waits up to five seconds for each matching thread before requiring that it has
				// ended.
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
		}
	}

	@Test
	void readingMissingFileThrows()
		throws IOException
	{
		try (ShareFile file = new ShareFile(newPath("a.txt"), USER))
		{
			// Reading a path that was never written throws SMBApiException.
			assertThrows(SMBApiException.class, file::readFile);
		}
	}
}
