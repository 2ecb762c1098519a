package gov.va.med.imaging.vista.storage;

import gov.va.med.imaging.core.interfaces.StorageCredentials;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Example: writes a line of text to a share file, reads it back and prints it.
 * Arguments: user password \\server\share\folder\name.txt text
 */
public class ShareFileExample
{
	public static void main(String[] args)
		throws Exception
	{
		StorageCredentials credentials = credentials(args[0], args[1]);
		// Resources close in reverse order, so the stream closes before its file.
		try (ShareFile file = new ShareFile(args[2], credentials); OutputStream out = file.getFileOutputStream())
		{
			out.write(args[3].getBytes(StandardCharsets.UTF_8));
		}
		// A second ShareFile reads only after the first is closed, so the write has finished.
		try (ShareFile file = new ShareFile(args[2], credentials); InputStream in = file.readFile().getInputStream())
		{
			System.out.println(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Also used by ShareFileTest to build its logins.
	 */
	static StorageCredentials credentials(String username, String password)
	{
		return new StorageCredentials()
		{
			public String getUsername()
			{
				return username;
			}

			public String getPassword()
			{
				return password;
			}
		};
	}
}
