/*
 * Wraps one file on an SMB share through the smbj library. The constructor parses the path,
 * connects with encryption over SMB 2.1 to 3.1.1, authenticates, and opens the disk share; every
 * later call acts on that single stored path. The handles opened by readFile and
 * getFileOutputStream are kept in a field, so close releases them together with the client,
 * connection and share. The handles in writeFile and rename are closed by their own try blocks.
 * copyFile streams this file into another instance's path, and callers should close each instance
 * when done.
 */
package gov.va.med.imaging.vista.storage;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import gov.va.med.imaging.core.interfaces.StorageCredentials;
import gov.va.med.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.EnumSet;

public class ShareFile
implements AutoCloseable
{
	private final static Logger logger = Logger.getLogger(ShareFile.class);
	private final SmbServerShare sharePath;
	private final DiskShare share;
	private final Connection connection;
	private final SMBClient client;
	/**
	 * Holds the handle from the most recent readFile or getFileOutputStream call so that close can
	 * release it; it stays null if neither is called.
	 */
	private File file;
	
	private final static String DEFAULT_DOMAIN = "VA";

	public ShareFile(String filename, StorageCredentials storageCredentials)
		throws IOException
	{
		this.sharePath = new SmbServerShare(filename);
		SmbConfig config = SmbConfig.builder()
				.withDialects(
						SMB2Dialect.SMB_2_1,
						SMB2Dialect.SMB_3_0,
						SMB2Dialect.SMB_3_0_2,
						SMB2Dialect.SMB_3_1_1)
				.withEncryptData(true)
				.build();
		client = new SMBClient(config);
		// If the connection or login fails, no object exists to close the client, so close it here.
		try {
		connection = client.connect(sharePath.getServer());
		AuthenticationContext authenticationContext;

		// Use a default domain for any username without a domain prefix
		int loc = storageCredentials.getUsername().indexOf("\\");
		if (loc == -1) {	//	If no domain prefix found
			logger.warn("No domain in VistA IU2 account name [{}] attempting with default domain [{}]", storageCredentials.getUsername(), DEFAULT_DOMAIN);
		}
		// Only the first backslash splits the name: "HOSP\\jdoe" gives loc 4, domain "HOSP" and
		// user "jdoe", because ++loc skips the backslash. A bare "jdoe" gets domain VA.
		String dom = (loc > -1 ? storageCredentials.getUsername().substring(0, loc) : DEFAULT_DOMAIN);
		String un = (loc > -1 ? storageCredentials.getUsername().substring(++loc) : storageCredentials.getUsername());

		logger.debug("Attempting SMB Auth using name {} domain {}", un, dom);
		authenticationContext = new AuthenticationContext(un, storageCredentials.getPassword().toCharArray(), dom);
		Session session = connection.authenticate(authenticationContext);
		share = (DiskShare)session.connectShare(sharePath.getShare());
		}
		catch (IOException | RuntimeException e) {
			client.close();
			throw e;
		}
	}

	@Override
	public void close() {
		// Each resource has its own try, so a failure is logged and the remaining resources are
		// still closed.
		try {
			if (file != null) {
				file.close();
			}
		}
		catch (Exception e) {
			logger.error("Failed to close ShareFile file reference with smbj", e);
		}
		try {
			if (client != null) {
				client.close();
			}
		}
		catch (Exception e) {
			logger.error("Failed to close ShareFile client reference with smbj", e);
		}
		try {
			if (connection != null) {
				connection.close();
			}
		}
		catch (IOException e) {
			logger.error("Failed to close ShareFile connection reference with smbj", e);
		}
		try {
			if (share != null) {
				share.close();
			}
		} catch (IOException e) {
			logger.error("Failed to close ShareFile share reference with smbj", e);
		}
	}

	public DiskShare getShare() {
		return share;
	}

	/**
	 * FILE_OPEN only opens an existing file. The share mode still lets other readers open it while
	 * this handle is held.
	 */
	public File readFile(){
		file = share.openFile(sharePath.getFolderAndName(),
				EnumSet.of(AccessMask.GENERIC_READ),
				null, EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ),
				SMB2CreateDisposition.FILE_OPEN,
				null);

		return file;
	}

	public SmbServerShare getSharePath() {
		return sharePath;
	}

	public void deleteFile() {
		share.rm(sharePath.getFolderAndName());
	}

	/**
	 * The destination is created or overwritten under its own path. The source handle stays in
	 * this instance's file field until close.
	 */
	public void copyFile(ShareFile destShare) throws IOException {
		destShare.writeFile(readFile().getInputStream());
	}

	private void writeFile(InputStream is)
		throws IOException
	{
		// The parent folder is created first so that the create below has a directory to go into.
		if (!share.folderExists(sharePath.getParentDir())) {
			share.mkdir(sharePath.getParentDir());
		}
		try(
			File file = share.openFile(
				getSharePath().getFolderAndName(),
				EnumSet.of(AccessMask.GENERIC_WRITE),
				null, SMB2ShareAccess.ALL,
				SMB2CreateDisposition.FILE_OVERWRITE_IF,
				null);
			OutputStream os = file.getOutputStream()){
			// Copies until the input ends. The input stream is not closed here.
			is.transferTo(os);
		}
	}

	/**
	 * DELETE access is requested because SMB needs it to rename a file.
	 */
	public void rename(String newFilename) throws MalformedURLException {
		try(
				File file = share.openFile(
						getSharePath().getFolderAndName(),
						EnumSet.of(AccessMask.DELETE, AccessMask.GENERIC_WRITE),
						null, SMB2ShareAccess.ALL,
						SMB2CreateDisposition.FILE_OPEN,
						null)){
			// Only the folder-and-name part of newFilename is used, so the file stays on this
			// share. sharePath keeps the old name afterwards.
			SmbServerShare newSharePath = new SmbServerShare(newFilename);
			if (!share.folderExists(newSharePath.getParentDir())) {
				share.mkdir(newSharePath.getParentDir());
			}
			file.rename(newSharePath.getFolderAndName());
		}
	}

	public OutputStream getFileOutputStream()
	{
		if (!share.folderExists(sharePath.getParentDir())) {
			share.mkdir(sharePath.getParentDir());
		}

		// FILE_OVERWRITE_IF creates the file or truncates an existing one. The returned stream
		// writes through the handle that close releases.
		file = share.openFile(getSharePath().getFolderAndName(),
				EnumSet.of(AccessMask.DELETE, AccessMask.GENERIC_WRITE),
				null, SMB2ShareAccess.ALL,
				SMB2CreateDisposition.FILE_OVERWRITE_IF,
				null);
		return file.getOutputStream();
	}

	public boolean isFile(){
		// Checks the stored path on the open share rather than the local file system.
		return share.fileExists(sharePath.getFolderAndName());
	}
}
