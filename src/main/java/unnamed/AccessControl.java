/*
 * Decides what access level a connecting client gets, using interface, remote-address and
 * user/password entries read from an access control file. The entries live in the shared static
 * vector entries. ensureLoaded fills it lazily on first use, load replaces it wholesale, addEntry
 * appends to it in memory, and save writes it back to disk. checkAccess tests every entry against
 * the socket's local and remote addresses and the given credentials, and keeps the highest level
 * among all matches. SSL peers already at level 5 or more can then be raised further by a
 * certificate extension check.
 */
package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.access.AccessNoMatchException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Extension;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Security control class to allow restriction of who can talk to the server and be given what access.
 */
public final class AccessControl {

	// Static class variables //
	
	public static TagNode settings= null;
	
	/**
	 * Holds AccessEntry objects and stays null until the first successful load, so every reader
	 * goes through ensureLoaded before touching it.
	 */
	public static Vector entries= null;

	// Static initialisers  //
	
	static {
		// Gives the log calls in this class a node named access to report against.
		settings= new TagNode();
		settings.setName("access");
	}
	
	/**
	 * Prevent instantiation. 
	 */
	private AccessControl () {
		// Don't do anything.
	}

	/**
	 * Check for a match of the given interface or user and password.  If all are null (no port auth) then no match will occur.<p>
	 * If your code falls over here it is most likely the  access control file is either missing or badly formated.  The error log
	 * should have details.
	 * @param username		A username.
	 * @param password		A password.
	 * @param socket		A TCP/IP socket.
	 * @return		An access level if the match is found.
	 * @throws AccessControlException	 Most likely failed to resolve an address in the interface file.
	 * @throws AccessNoMatchException	if no match is found.
	 */
	
	public static int checkAccess(String username, String password, Socket socket) throws AccessControlException {
		
		// Matching is tracked apart from accessLevel because a matching entry may carry level 0,
		// which must still count as a match rather than a rejection.
		boolean isMatch= false;
		int accessLevel= 0;
		boolean ifaceMatch= false;
		boolean remoteMatch= false;
		boolean userMatch= false;

		// If the entries vector is null create a new vector and (try to) load from the file.
		ensureLoaded();

		Enumeration enumeration= entries.elements();
		
		while (enumeration.hasMoreElements()) {
			AccessEntry entry= (AccessEntry)enumeration.nextElement();
			// Try all possible matches.  If all are created and non null to start with and a match occurs we
			// use the access level if it is greater than last one.
			// These matches will be false if the given interface and password are null.
			ifaceMatch= false;
			// These are reset for each entry so a match on one entry does not carry over to the
			// next.
			remoteMatch= false;
			userMatch= false;
			
			// Without a socket only user entries can match. With one, an entry matches by
			// interface against the local end and by remote against the peer, with 0xff bytes in
			// the entry acting as wildcards.
			if (socket != null) {
				ifaceMatch= matchAddress(entry.interfaceAddress,socket.getLocalAddress());
				remoteMatch= matchAddress(entry.remoteAddress,socket.getInetAddress());
			}
			
			// Credentials only match an entry that has both a user name and a password, and the
			// comparison is exact and case-sensitive, so a null username or password never
			// matches.
			if (username != null && password != null
					&& entry.userName != null && entry.password != null 
					&& username.equals(entry.userName) && password.equals(entry.password)) {
				userMatch = true;
			}
			
			if (ifaceMatch || remoteMatch || userMatch) {
				// Entries have no priority order: the highest level across all matching entries
				// wins. For example, an interface entry at level 3 and a user entry at level 5
				// that both match give 5, whatever their order in the file.
				if (accessLevel < entry.flags) {
					accessLevel = entry.flags;
				}
				isMatch = true;
			}
		}		
		// If none of the above matched we throw a NoMatch exception.
		if (!isMatch) {
			// Also reached when the vector is empty, so an empty access file rejects every
			// request.
			throw new  AccessNoMatchException("No match for this access request");
		}
		
		// For SSL sockets, the last peer certificate is checked for the expected
		// Authority Key Identifier, which grants the highest access level.
		if (socket instanceof SSLSocket && accessLevel >= 5) {
			// Any failure in this block leaves the level from the entries unchanged. That covers
			// an unverified peer, a missing extension and a certificate that is not X.509.
			try {
				SSLSocket sslSocket= (SSLSocket)socket;
				SSLSession session= sslSocket.getSession();
				Certificate[] certificates= session.getPeerCertificates();
				if (certificates.length >0) {
					// The last certificate of the peer chain is examined, not the peer's own first
					// certificate.
					Certificate certificate= certificates[certificates.length-1];
					if (certificate instanceof X509Extension) {
						// Compare the Authority Key Identifier certificate extension with the expected value
						X509Extension x509Extension= (X509Extension)certificate;
						byte[] verifyKeyIdentifier= {(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
						// getExtensionValue returns the encoded extension value, so the whole
						// encoded array must equal the expected array byte for byte, length
						// included.
						byte[] bytes= x509Extension.getExtensionValue("2.5.29.35");
						boolean isEqual= true;
						if (bytes.length != verifyKeyIdentifier.length) {
							isEqual= false;
						}
						else {
							for (int i = 0; i < bytes.length; i++) {
								isEqual &= verifyKeyIdentifier[i]==bytes[i];
							}
						}
						if (isEqual) {
							// The level is replaced rather than compared, so a matching
							// certificate always ends at level 7.
							accessLevel = 7;
						}
					}
				}
			} catch (Exception exception) {
				
				// No need to do anything just don't give them the extra access level
				
			}
		}
		return accessLevel;
	}
	
	/**
	 * Ensure that the entries are loaded.
	 * @throws AccessControlException if can not load the file.
	 */
	
	private static void ensureLoaded() throws AccessControlException {
		// A failed load leaves entries null, so the next call retries the file rather than running
		// with an empty set.
		if (entries == null) {
			// Null makes load use the configured file name.
			load(null);
		}		
	}

	/**
	 * Load the entries in to the vector call this method to force a reload.
	 * @param file		file the name of the access control file.
	 * @throws AccessControlException if cant open file.
	 */
	
	public static void load(String file) throws AccessControlException {
		
		FileReader fileReader = null;
		StreamTokenizer tokenizer;
		boolean noEOF= true;
		// Entries are collected here and assigned to entries only at the end, so a reload that
		// throws part way leaves the previous set in force.
		Vector loadingVector= new Vector();
		String fileName= "(unknown)";
		try {
			// The name comes from the access-control-file parameter (default access.txt) unless
			// one is passed in, and is resolved against the config-path directory (default
			// config).
			String accessControlFileName= ConfigProperties.getParameter("access-control-file", "access.txt");
			if (file != null) {
				accessControlFileName= file;
			}
			String configPath= ConfigProperties.getParameter("config-path", "config");
			File f= new File(configPath,accessControlFileName);
			// fileName starts as "(unknown)" so the log message still has something to show if
			// resolving the canonical path itself fails.
			fileName= f.getCanonicalPath();
			fileReader = new FileReader(f);
			tokenizer = new StreamTokenizer (fileReader);
		} catch (IOException ex) {
			Log.logEvent(1, 970,null,"Missing access control file "+fileName);
			throw new AccessControlException("Missing access control file "+fileName);
		}
		// With this syntax every run of non-space characters up to 0xff is one word, so addresses,
		// passwords and levels are read verbatim with no number parsing. Because '#' is set as the
		// comment character afterwards, it starts a comment to end of line even inside a word.
		tokenizer.resetSyntax();
		tokenizer.whitespaceChars(0, 0x20);
		tokenizer.wordChars('\u0021', '\u00ff');
		tokenizer.commentChar('#');
		tokenizer.slashSlashComments(false);
		// End of line comes back as a token, so after an entry the inner loop stops on it and the
		// outer loop reads on to the next line's first word.
		tokenizer.eolIsSignificant(true);
		int token;
		while (noEOF) {
			try {
				token = tokenizer.nextToken();
				// Read entries till EOF is reached, other tokens are skipped
				while (token == StreamTokenizer.TT_WORD || token == StreamTokenizer.TT_EOF) {
					if (token == StreamTokenizer.TT_EOF) {
						noEOF = false;
						break;
					}
					// Entry types are case-insensitive, but the values after them keep their case.
					String entryType = tokenizer.sval.toLowerCase();
					// Read the first string
					if (tokenizer.nextToken() == StreamTokenizer.TT_WORD) {
						String theString1 = tokenizer.sval;
						// Read the second string.
						token = tokenizer.nextToken();
						if (token == StreamTokenizer.TT_WORD) {
							String theString2 = tokenizer.sval;
							if (entryType.equals("interface")) {
								InetAddress address;
								try {
									// Host names are resolved once here at load time, so the
									// lookup result stays fixed in the entry until the next load.
									address = InetAddress.getByName(theString1);
								} catch (Exception ex) {
									// reportUnresolvedAddress always throws, so one unresolvable
									// address aborts the whole load.
									reportUnresolvedAddress(fileName, entryType, theString1);
									break;
								}
								int ac = parseLevel(theString2);
								loadingVector.add(new AccessEntry(null, null, address, null, ac, theString1));
								// This reads ahead; if the token is a word rather than end of
								// line, the inner loop takes it as the next entry's type, so
								// several entries may share one line.
								token = tokenizer.nextToken();
							} else if (entryType.equals("remote")) {
								InetAddress address;
								try {
									address = InetAddress.getByName(theString1);
								} catch (Exception ex) {
									reportUnresolvedAddress(fileName, entryType, theString1);
									break;
								}
								int ac = parseLevel(theString2);
								loadingVector.add(new AccessEntry(null, null, null, address, ac, theString1));
								token = tokenizer.nextToken();
							} else if (entryType.equals("user")) {
								if (tokenizer.nextToken() == StreamTokenizer.TT_WORD) {
									String theString3 = tokenizer.sval;
									int l = parseLevel(theString3);
									loadingVector.add(new AccessEntry(theString1, theString2, null, null, l, null));
									token = tokenizer.nextToken();
								} else {
									reportSyntaxError(fileName, entryType);
									break;
								}
							} else {
								// reportSyntaxError always throws, so an unknown type word aborts
								// the load just like a missing field.
								reportSyntaxError(fileName, "unknown entry:" + entryType);
							}
						} else {
							reportSyntaxError(fileName, entryType);
							break;
						}
					} else {
						reportSyntaxError(fileName, entryType);
						break;
					}
				}
			} catch (IOException ex) {
				// A read error aborts the load without touching entries.
				Log.logEvent(1, 936, settings, "Error reading access control file: " + fileName);
				throw new AccessControlException("Error reading access control file: " + fileName);
			}
		}
		try {
			fileReader.close();
		} catch (IOException ex) {
			throw new AccessControlException("Error closing access control file: " + fileName);
		}
		// Only reached at end of file with every entry valid.
		entries=loadingVector;
	}

	/**
	 * Add an entry to the current set.
	 * @param commandLine	A StringTokenizer input.
	 * @throws AccessControlException if not a valid entry.
	 */
	
	public static void addEntry(StringTokenizer commandLine) throws AccessControlException {
		// Takes the same words as a line of the file, type first. The type is matched
		// case-insensitively and any address is resolved immediately, so a bad entry fails before
		// the current set is touched.
		AccessEntry access= null;
				
		if (!commandLine.hasMoreTokens()) {
			throw new AccessControlException("No access control information given");			
		}
		String accessType= commandLine.nextToken();
		if (!commandLine.hasMoreTokens()) {
			throw new AccessControlException("More information needed on access control line");
		}
		String s1=commandLine.nextToken();
		if (!commandLine.hasMoreTokens()) {
			throw new AccessControlException("More information needed on access control line");
		}
		String s2= commandLine.nextToken();
		// user needs a fourth word for the level, while remote and interface take their level from
		// the third word, s2, and ignore any further words.
		if (accessType.equalsIgnoreCase("user")) {
			if (!commandLine.hasMoreTokens()) {
				throw new AccessControlException("Insufficient arguments. user requires username, password and level");
			}
			String accessArg3= commandLine.nextToken(); 
			access= new AccessEntry(s1,s2,null,null,parseLevel(accessArg3),null);
		} else if (accessType.equalsIgnoreCase("remote")) {
			InetAddress address;
			try {
				address= InetAddress.getByName(s1);
			} catch (Exception ex) {
				throw new AccessControlException("Can not resolve address: "+s1);
			}
			access= new AccessEntry(null,null,null,address,parseLevel(s2),s1);				
		} else if (accessType.equalsIgnoreCase("interface")) {
			InetAddress address;
			try {
				address= InetAddress.getByName(s1);
			} catch (Exception ex) {
				throw new AccessControlException("Can not resolve address: "+s1);
			}
			access= new AccessEntry(null,null, address,null,parseLevel(s2),s1);				
		} else {
			throw new AccessControlException("Unknown access control type: "+accessType);
		}
		
		// If the entries vector is null create a new vector and (try to) load from the file.
		ensureLoaded();

		// The new entry exists only in memory; a later load discards it unless save has written it
		// first.
		entries.add(access);
		
	}

	private static void reportSyntaxError(String fileName,String entry) throws AccessControlException {
		// This logs and then always throws, so callers never continue past a call to it.
		Log.logEvent(1, 973, settings, "Syntax error in access control file: " + fileName + " after word: " + entry);
		throw new AccessControlException("Syntax error in access control file: " + fileName + " after word: " + entry);		
	}

	private static void reportUnresolvedAddress(String fileName,String entry,String address) throws AccessControlException {
		Log.logEvent(1, 974, settings, "Can not resolve address: " + address + " on line " + entry + " in access control file: " + fileName);
		throw new AccessControlException("Can not resolve address: " + address + " on line " + entry+ " in access control file: " + fileName);		
	}

	/**
	 * Convert a string to a valid access level, logging and using the minimum level if not valid.
	 * @param value 	The string to parse.
	 * @return 		A non negative int containing the access level.
	 */

	private static int parseLevel(String value) throws AccessControlException {
		// AccessLevel.parseLevel signals an unreadable level with -1, which becomes 0, so a bad
		// level still yields a usable entry at the minimum instead of aborting the load.
		int accessLevel=AccessLevel.parseLevel(value);
		if (accessLevel==-1) {
			accessLevel= 0;
			Log.logEvent(1, 975, null, "Bad AccessLevel in access control file, setting to Minimum");
		}
		return accessLevel;
	}
	
	/**
	 * Check for a valid address match.
	 * @param addr1		The first address to compare.
	 * @param addr2		The remaining address to compare.
	 * @return <code>true</code> if the match is made else <code>false</code>.
	 */
	
	private static boolean matchAddress(InetAddress addr1, InetAddress addr2) {
		// A null entry address never matches, so user entries never match by address.
		if (addr1 == null || addr2 == null) {
			return false;
		}
		byte[] bytes1= addr1.getAddress();
		byte[] bytes2= addr2.getAddress();
		// IPv4 and IPv6 addresses never match each other because their byte arrays differ in
		// length (4 against 16).
		if (bytes1.length != bytes2.length) {
			return false;
		}
		boolean matched= true;
		for (int i=0; i<bytes1.length; i++) {
			if (bytes1[i] != (byte) 0xff) {
				matched &= bytes1[i]==bytes2[i];
			}
		}
		return matched;
	}
	
	/**
	 * Accessor contains all entries.
	 * @return the entries
	 * @throws AccessControlException	if security file has errors.
	 */
	
	public static Vector getEntries() throws AccessControlException{
		// If the entries vector is null create a new vector and (try to) load from the file.
		ensureLoaded();
		// This returns the live shared vector, so changes a caller makes affect later access
		// checks.
		return entries;
	}

	/**
	 * Save the current set to the access file.
	 * @param file		file the name of the access control file.
	 * @throws AccessControlException if cant open file.
	 */
	
	public static void save(String file) throws AccessControlException {
		// Loading first means a save before any access check writes the file's own entries back
		// rather than failing on a null set.
		ensureLoaded();
		String accessControlFileName= ConfigProperties.getParameter("access-control-file", "access.txt");
		if (file != null) {
			accessControlFileName= file;
		}
		String configPath= ConfigProperties.getParameter("config-path", "config");
		File f= new File(configPath,accessControlFileName);
		// The backup sits beside the target with ".0" appended and replaces any earlier backup.
		File backupFile= new File(f.getAbsolutePath()+".0");
		File parentDirectory= f.getParentFile();
		try {
			// The new content goes to a temporary file in the same directory first, so a failure
			// while writing leaves the current file untouched.
			File file0= File.createTempFile("access","temp",parentDirectory);
			PrintWriter printWriter= new PrintWriter(new FileOutputStream(file0));
			// These header lines start with '#', which load treats as comments, so load skips
			// them.
			printWriter.println("##C-Gate Server Access Control File");
			printWriter.println("## This file was written automatically by a command issued to the server");
			printWriter.println("## Created:"+(new Date()).toString());
			printWriter.println("## File name: "+f.getAbsolutePath());
			printWriter.println(" ");
			for (int i = 0; i < entries.size(); i++) {
				AccessEntry entry= (AccessEntry)entries.get(i);
				printWriter.println(entry.toString());
			}
			printWriter.println("## End of access control file");
			printWriter.flush();
			printWriter.close();
		
			// Rename the active file to the backup and then the new file to active.  If we fail
			// we throw an error, deleting the file we just wrote.
			if (f.exists()) {
				// The old backup is deleted first because File.renameTo may fail when the target
				// already exists.
				backupFile.delete();
				boolean  renamedOK=f.renameTo(backupFile);
				if (!renamedOK) {
					// The temporary file is removed on either rename failure so stray files do not
					// pile up in the config directory.
					file0.delete();
					throw new AccessControlException("Unable to backup existing access control file "+f.getAbsolutePath());
				}
			}
			boolean  renamedOK=file0.renameTo(f);
			if (!renamedOK) {
				file0.delete();
				throw new AccessControlException("Unable to replace existing access control file "+f.getAbsolutePath());
			}
		} catch (IOException ex) {
			throw new AccessControlException("Access control save failed: "+ex.getMessage());
		}
	}


	
}
