package gov.va.med.imaging.vista.storage;

import java.net.MalformedURLException;

/**
 * The parts of a UNC path such as \\server\share\folder\name.txt: the server, the share, and the
 * path inside the share (folder\name.txt) with its folder part (folder).
 */
public class SmbServerShare
{
	/**
	 * Names in the same order as the split parts, so index i in the check below names the part
	 * that is missing.
	 */
	private static final String[] PARTS = {"server", "share", "name"};
	private final String server;
	private final String share;
	private final String folderAndName;

	public SmbServerShare(String filename)
		throws MalformedURLException
	{
		// Limit 3 keeps the backslashes inside the path part, as in folder\name.txt. A positive
		// limit keeps a trailing empty part, so "\\host\share\" yields an empty name. Input
		// without a leading \\ yields no parts and fails with "No server".
		String[] parts = filename.startsWith("\\\\") ? filename.substring(2).split("\\\\", 3) : new String[0];
		for (int i = 0; i < PARTS.length; i++) {
			if (parts.length <= i || parts[i].isEmpty()) {
				throw new MalformedURLException("No " + PARTS[i] + " in SMB path [" + filename + "]");
			}
		}
		server = parts[0];
		share = parts[1];
		folderAndName = parts[2];
	}

	public String getServer() {
		return server;
	}

	public String getShare() {
		return share;
	}

	public String getFolderAndName() {
		return folderAndName;
	}

	/**
	 * The folder part of the path inside the share; empty for a file at the share's root.
	 */
	public String getParentDir() {
		// Only the last backslash splits, so "a\b\c.txt" gives "a\b".
		int loc = folderAndName.lastIndexOf('\\');
		return loc == -1 ? "" : folderAndName.substring(0, loc);
	}
}
