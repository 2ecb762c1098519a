/*
 * Checks how SmbServerShare splits a UNC path into server, share and in-share path, and which
 * incomplete paths it rejects.
 */
package gov.va.med.imaging.vista.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.net.MalformedURLException;

import org.junit.jupiter.api.Test;

class SmbServerShareTest
{
	@Test
	void splitsUncPathInFolderAndAtRoot()
		throws MalformedURLException
	{
		SmbServerShare inFolder = new SmbServerShare("\\\\host\\share\\dir\\a.txt");
		assertEquals("host", inFolder.getServer());
		assertEquals("share", inFolder.getShare());
		assertEquals("dir\\a.txt", inFolder.getFolderAndName());
		// The last backslash in dir\a.txt is at index 3, so the parent is dir.
		assertEquals("dir", inFolder.getParentDir());
		SmbServerShare atRoot = new SmbServerShare("\\\\host\\share\\a.txt");
		assertEquals("a.txt", atRoot.getFolderAndName());
		assertEquals("", atRoot.getParentDir());
	}

	@Test
	void rejectsPathWithoutShareOrName()
	{
		assertThrows(MalformedURLException.class, () -> new SmbServerShare("\\\\host"));
		// Splitting with limit 3 keeps the empty third part after the trailing backslash, so this
		// fails for a missing name.
		assertThrows(MalformedURLException.class, () -> new SmbServerShare("\\\\host\\share\\"));
	}
}
