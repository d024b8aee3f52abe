/*
 * Checks which patches apply to a unit. It takes two required arguments and an optional filter
 * flag, resolves the address to a live unit or a database entry, and reads its type, firmware
 * version and catalog number. It then asks the shared patch set loader for matching patches. The
 * result goes out either as one XML snippet framed by 343 and 344 responses, or as one 327 line
 * per patch. Every path returns false, so this command never ends the session.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.patch.PatchException;
import com.brinono.cgate.cbus.pp.patchinfo.Patch;
import com.brinono.cgate.cbus.pp.patchinfo.Patches;
import com.brinono.cgate.tag.model.Unit;

import java.util.Enumeration;
import java.util.StringTokenizer;

import org.exolab.castor.xml.Marshaller;

/**
 * PPCheckPatchCommand implements the PP CHECK_PATCH <unit-address> <output-type> command.
 *
 */
public final class PPCheckPatchCommand extends TokenCommand {

	// Constructors
	public PPCheckPatchCommand() {
		description = "Check patch version for the given unit";
		helpLines =
			new String[] {
				"syntax: PP CHECK_PATCH <unit-or-db-address> <output-type> [nofilter]",
				"Check the applicable patches for this unit",
				" unit-or-db-address is the address of the unit or database entry (preceeded by /db/)",
				" output-type is either list or xml",
				" if nofilter is given, then don't filter the output to include only relevant patches",
		};
	}

	// Member Methods

	@Override
	public final boolean execute(CommandContext accessControl, StringTokenizer args, CommandSession out) {
		// Get the remaining token count before removing the names
		if (args.countTokens() < 2) {
			// countTokens counts all remaining tokens, so the optional third token is not needed
			// here; a single argument such as just an address gets this reply.
			reportBadRequestWithText(out, "not enough arguments to command");
			return false;
		}
		String unitOrDbAddress = args.nextToken();
		boolean xml = false;
		String outputType = args.nextToken();
		if (outputType.equalsIgnoreCase("xml"))
			xml = true;
		else if (!outputType.equalsIgnoreCase("list")) {
			reportBadRequestWithText(out, "bad output type, must be either list or xml");
			return false;
		}
		boolean relevant = true;
		// Only "nofilter", in any case, turns the filter off; any other third token is read and
		// ignored, and any tokens after it are never read.
		if (args.hasMoreTokens())
			if (args.nextToken().equalsIgnoreCase("nofilter"))
				relevant = false;
		// Get the unit or database
		String type = null;
		String version = null;
		String familyName = null;
		 String special = null;
		Object unitOrDb = null;
		try {
			unitOrDb = UnitMemoryImage.resolveAddress(accessControl.getDefaultTarget(), unitOrDbAddress);
		} catch (PPException exception) {
			out.sendResponse(401, "Bad address");
			return false;
		}
		// A live unit and a database entry expose the same details through different members, so
		// each branch copies them into the same locals.
		if (unitOrDb instanceof CBusUnit) {
			// live unit
			CBusUnit unit = (CBusUnit)unitOrDb;
			type = unit.type;
			version = unit.version;
			special = unit.formatPatchVersion();
			familyName = unit.catalogNumber;
		}
		else if (unitOrDb instanceof Unit) {
			// database entry
			Unit unit = (Unit)unitOrDb;
			type = unit.getUnitType();
			version = unit.getFirmwareVersion();
			familyName = unit.getCatalogNumber();
			special = unit.getPatchVersion();
		}
		else {
			out.sendResponse(408, "Unable to resolve unit");
			return false;
		}
		// Catalog number may still be null here; only type and version must be present before
		// looking up patches.
		if (type == null || version == null) {
			out.sendResponse(408, "Bad type or version");
			return false;
		}
		// Get the patch loader
		PatchSetLoader loader = null;
		try {
			loader = PatchSetLoader.getInstance();
		} catch (PatchException exception) {
			out.sendResponse(408, "Can't access patch archive: " + exception.getMessage());
			return false;
		}
		Patches patches = null;
		// Find matching patches
		try {
			// relevant is false only when nofilter was given, and it goes straight through to the
			// loader's search.
			patches = loader.findPatches(accessControl.getDefaultTarget(), type, version, familyName, relevant);
			if (xml) {
				// output as XML
				out.sendResponse(343, "Begin XML Snippet");
				try {
					// Setup the marshaller
					Marshaller marshaller = new Marshaller(out.getStringWriter());
					marshaller.setEncoding("utf-8");
					marshaller.setSuppressNamespaces(true);
					marshaller.setValidation(false);
					marshaller.marshal(patches);
				} catch (Exception exception) {
					// A marshalling failure sends a 408 inside the snippet but still reaches the
					// flush and the 344 end marker, so the client always sees the snippet closed.
					out.sendResponse(408, "XML Patches output failed: " + exception.getMessage());
				}
				out.flushStringWriter();
				out.sendResponse(344, "End XML Snippet");
			}
			else {
				// output as a set of CommandResponses
				Enumeration en = patches.enumeratePatch();
				while (en.hasMoreElements()) {
					Patch patch = (Patch)en.nextElement();
					out.sendResponse(
						327,
						"Version=" + patch.getPatchVersion() +
						" Name=" + patch.getPatchFileName() +
						" Special=" + patch.getPatchSpecial() +
						" Description=" + patch.getPatchDescription());
				}
			}
		} catch (PatchException exception) {
			// Reached when the loader's search throws; any XML or list lines already sent stay
			// sent.
			out.sendResponse(408, exception.getMessage());
			return false;
		}
		return false;
	}

}
