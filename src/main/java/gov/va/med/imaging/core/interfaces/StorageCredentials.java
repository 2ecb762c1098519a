package gov.va.med.imaging.core.interfaces;

/**
 * The account a storage connection logs in with, handed in by the library's caller.
 */
public interface StorageCredentials
{
	/**
	 * May carry a domain prefix, as "VA\smbtest", or none.
	 */
	String getUsername();

	String getPassword();
}
