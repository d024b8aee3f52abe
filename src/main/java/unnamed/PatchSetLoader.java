package unnamed;

import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.patch.PatchException;
import com.brinono.cgate.cbus.pp.patchinfo.Patch;
import com.brinono.cgate.cbus.pp.patchinfo.PatchInfo;
import com.brinono.cgate.cbus.pp.patchinfo.PatchTarget;
import com.brinono.cgate.cbus.pp.patchinfo.PatchTargets;
import com.brinono.cgate.cbus.pp.patchinfo.Patches;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import org.exolab.castor.xml.Unmarshaller;

/*
	This class represents a patch set, loaded from an encrypted or plain zip file.
*/

public final class PatchSetLoader
{
	// The patch set singleton
	private static PatchSetLoader instance = null;

	// And here's the singleton accessor
	public static PatchSetLoader getInstance()
				 throws PatchException
	{
		// Loads on the first call. instance is assigned only after load succeeds, so a failed load
		// leaves it null and the next call tries again.
		if (instance == null)
		{
			PatchSetLoader inst = new PatchSetLoader();
			inst.load();
			instance = inst;
		}
		return instance;
	}

	// Object fields
	public PatchInfo patchInfo = null;	// parsed XML information about the system's patches
	public String version = null;	// Version information
	public HashMap patchFiles = new HashMap(); // Map of the files not in patchinfo.xml, with their contents

	/*
		Load from an encrypted or unencrypted patchset, as appropriate
	*/
	private void load() throws PatchException
	{
		ZipInputStream zin
		;

		// Entries are read in zip order. Version, patchinfo.xml and all other entry names each go
		// to a different reader.
		zin = openPatchSetStream();

		String version = null;
		try
		{
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null)
			{
				if (entry.getName().equals("Version"))
				{
					// Read the version
					byte[] versiondata = new byte[20];
					// Only one read of up to 20 bytes is made, decoded with the default charset,
					// so the version holds at most 20 characters and may be shorter than the
					// entry.
					int cnt = zin.read(versiondata,0,versiondata.length);
					String s = new String(versiondata,0,cnt);
					version = s;
				}
				else if (entry.getName().equals("patchinfo.xml"))
				{
					InputStreamReader reader = new InputStreamReader(new PassThroughInputStream(zin));

					// Parse the patch info XML file
					Unmarshaller un;
					un = new Unmarshaller(PatchInfo.class);
					// With validation on, a patchinfo.xml that does not fit the PatchInfo mapping
					// fails the whole load.
					un.setValidation(true);
					un.setWhitespacePreserve(true);
					patchInfo = (PatchInfo)un.unmarshal(reader);

				}
				else
				{
					InputStream filestream = new PassThroughInputStream(zin);
					readEntry(entry,filestream);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including XML or patch file parse errors, becomes a PatchException.
			// version stays null, and the singleton is not assigned.
			throw new PatchException("Exception reading patch set: "+e);
		}
		this.version = version;
	}

	public final String getVersion() throws PatchException
	{
		return version;
	}

	/*
		Print version number to standard out, used in shell scripting
	*/
	public static int printVersion()
	{
		try
		{
			PatchSetLoader p = getInstance();
			// Prints null if the set had no Version entry. The return value is the exit status: 0
			// on success, 1 on failure.
			System.out.println(p.version);
			return 0;
		}
		catch (Exception e)
		{
			System.out.println("No patch version available: "+e.getMessage());
			return 1;
		}
	}


	/*
		Open the encrypted file containing the patchset.
	*/
	private InputStream openEncryptedStream(File file) throws IOException, GeneralSecurityException, PPException
	{
		// The decrypted bytes must form a zip, because the caller wraps this stream in a
		// ZipInputStream.
		Cipher cipher = Cipher.getInstance ( "Blowfish" );
		cipher.init ( Cipher.DECRYPT_MODE, createKeySpec() );
		CipherInputStream in = new CipherInputStream(new FileInputStream(file),cipher);
		return in;
	}

	private static InputStream openPlainStream(File file) throws IOException
	{
		return new FileInputStream(file);
	}

	private ZipInputStream openPatchSetStream()
			throws PatchException
	{
		InputStream in;
		// patchset.file defaults to patchset.zip, and pp.spec-base-directory defaults to
		// unitspec/.
		String patchSetFilename = ConfigProperties.getParameter("patchset.file","patchset.zip");
		if (patchSetFilename == null)
			throw new PatchException("Bad patch set filename, check patchset.file value");
		String directory = ConfigProperties.getParameter("pp.spec-base-directory","unitspec/");
		// With the defaults, unitspec/patchset.zip.es is tried first and unitspec/patchset.zip
		// second. The .es file wins when both exist.
		File encryptedFile = new File(new File(directory),patchSetFilename + ".es");
		File plainFile = new File(new File(directory),patchSetFilename);

		try
		{
			if (encryptedFile.exists())
			{
				in = openEncryptedStream(encryptedFile);
			}
			else if (plainFile.exists())
			{
				Log.logEvent(7,787,null,"Unsigned patch set: "+plainFile.getName()+
						" is being used.");
				in = openPlainStream(plainFile);
			}
			else
			{
				throw new PatchException("Patch set "+patchSetFilename+" not Found");
			}
		}
		catch(Exception e)
		{
			// This also rewraps the not-found PatchException thrown above, so its message gains
			// the Unable to load prefix.
			throw new PatchException("Unable to load patch set: "+e.getMessage());
		}
		return new ZipInputStream(in);
	}

	private SecretKeySpec createKeySpec()
	{
		SecretKeySpec skeyspec = new SecretKeySpec ( blowfishKey, "Blowfish" );
		return skeyspec;
	}

	// Key for the encrypted patch set
	private byte[] blowfishKey = { (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 };

	// Load a patch from the zip stream
	private void readEntry(ZipEntry entry, InputStream in)
																				throws PatchException
	{
		// Every entry other than Version and patchinfo.xml is parsed as a PatchFile and stored
		// under its entry name. findPatchFile looks files up by that name.
		PatchFile newFile = new PatchFile(entry.getName());
		newFile.parse(in);
		(patchFiles).put(entry.getName(),newFile);
	}

	/**
	 * Collects patches from every target matching the unit. An empty result throws rather than
	 * returning an empty Patches.
	 */
	public final Patches findPatches(String networkName,
								String unitType,
								String hardwareVersion,
								String catalogNumber,
								boolean asMain)
			throws PatchException
	{
		Patches results = new Patches();

		// A patch set without patchinfo.xml still loads but fails here.
		if (patchInfo == null)
			throw new PatchException("No patch information available");
		// try and find a patchTarget which we can satisfy for this device
		PatchTargets targets = patchInfo.getPatchTargets();

		if (targets == null)
			throw new PatchException("No PatchTargets in patch info file");

		Enumeration e = targets.enumeratePatchTarget();
		while (e.hasMoreElements())
		{
			PatchTarget target = (PatchTarget)(e.nextElement());
			if (!matchesTarget(target,unitType,hardwareVersion,catalogNumber))
			{
				continue;
			}
			// Versions are parsed with radix 16. A current version of 0x10 accepts patches 0x10
			// and 0x12 but not 0x0F; at the default 255, only versions FF and above pass.
			int curVer = 255;

			// the current version defaults to 255 if it cannot be parsed
			try
			{
				curVer = NumberParser.parseNumber(target.getCurrentPatchVersion(),16,255);
			} catch (NumberFormatException nfe)
			{
			}
			Patches ps = target.getPatches();
			Enumeration pe = ps.enumeratePatch();
			while (pe.hasMoreElements())
			{
				Patch p = (Patch)pe.nextElement();
				// Without asMain, every patch of every matching target is returned unfiltered.
				if (asMain)
				{
					// Special patches skip the version test and match only when networkName equals
					// their project name.
					int patchVer = -1;
					try
					{
						patchVer = NumberParser.parseNumber(p.getPatchVersion(),16,-1);
					} catch (NumberFormatException nfe)
					{
					}
					// special patches are tagged by project name
					if ((patchVer >= curVer && !p.hasPatchSpecial())
							|| (p.hasPatchSpecial() && networkName.equals(p.getProjectName())))
					{
						results.addPatch(p);
					}
				}
				else
				{
					results.addPatch(p);
				}
			}
		}
		if (results.getPatchCount() == 0)
		{
			throw new PatchException("No matching patches found");
		}
		return results;
	}

	// Work out whether a particular PatchTarget object is for the kind of device we're interested in ...
	private static boolean matchesTarget(PatchTarget pt, String unitType, String hardwareVersion, String catalogNumber)
	{
		// A missing unit type or hardware version matches no target.
		if (unitType == null || hardwareVersion == null)
			return false;

		// Versions are compared as strings with compareTo
		boolean match =
			// Types must match
			(   unitType.equals(pt.getUnitType())
				// Hardware version must lie within the right range
				&&  (hardwareVersion.compareTo(pt.getMinVersion()) >= 0)
				&&  (hardwareVersion.compareTo(pt.getMaxVersion()) <= 0) );
		// Versions compare as strings, so hardware version 9 is above a maximum of 10, because the
		// character 9 sorts after 1.
		if (!match)
			return false;

		// do a catno check, if both specify catnos
		String ptCatNo = pt.getCatalogNumber();
		// A catalogue number limits the match only when both sides give one. If either is null,
		// type and version decide.
		if (catalogNumber != null && ptCatNo != null)
		{
			// Compare catnos as well
			return catalogNumber.equals(ptCatNo);
		}
		return true;
	}

	/**
	 * Return a PatchFile containing the given patch version; throws if none can be found.
	 */
	public final PatchFile findPatchFile(
			String unitType,
			String hardwareVersion,
			String catalogNumber,
			int patchVersion)
			throws PatchException
	{
		if (patchInfo == null)
			throw new PatchException("No patch information available");
		// try and find a patchtarget which we can satisfy for this device
		PatchTargets targets = patchInfo.getPatchTargets();

		if (targets == null)
			throw new PatchException("No PatchTargets in patch info file");

		Enumeration e = targets.enumeratePatchTarget();
		while (e.hasMoreElements())
		{
			// find a patch target to use -- this will get the patches for this kind of unit
			PatchTarget target = (PatchTarget)(e.nextElement());
			if (!matchesTarget(target,unitType,hardwareVersion,catalogNumber))
			{
				// match failed
				continue;
			}

			// Let's see whether we can find the specific patch version we're looking for
			Patches ps = target.getPatches();
			Enumeration pe = ps.enumeratePatch();
			while (pe.hasMoreElements())
			{
				Patch p = (Patch)pe.nextElement();

				// convert the patch version from the XML to int
				int ver = -1;
				// Any exception while parsing aborts the whole search rather than skipping that
				// patch.
				try
				{
					ver = NumberParser.parseNumber(p.getPatchVersion(),16,-1);
				}
				catch (Exception ex)
				{
					throw new PatchException("Bad patch version in patch target for "+target.getUnitType());
				}

				// The first matching target and version wins. If its file was not in the zip, the
				// search stops with an error instead of trying later targets.
				if (patchVersion == ver)
				{
					// got a match -- return the loaded file named by the patch
					String filename = p.getPatchFileName();
					PatchFile pf = (PatchFile)(patchFiles.get(filename));
					if (pf == null)
					{
						throw new PatchException("Unable to find patch");
					}

					return pf;
				}
			}
		}
		// Reached when no matching target holds the requested version.
		throw new PatchException("No matching patch");
	}


	// Lists the loaded patch files, one per line
	@Override
	public final String toString()
	{
		// Files appear in HashMap iteration order, not in zip order.
		String result = "";
		if (patchFiles != null)
		{
			Iterator i = patchFiles.values().iterator();
			while (i.hasNext())
			{
				result += ((PatchFile)i.next()).toString();
				if (i.hasNext())
					result += "\n";
			}
		}
		return result;
	}
}
