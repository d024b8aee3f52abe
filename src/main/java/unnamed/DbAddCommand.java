package unnamed;

import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.OIDType;

import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * DbAddCommand implements the DBADD command.
 *
 */
public final class DbAddCommand extends TagCommandBase {

	/**
	 * Constructor.
	 */
	public DbAddCommand() {
		accessControl = new AccessLevel(3);
		helpLines = new String[] { "syntax: DBADD <dbaddress> <element-name>",
			"Creates the element given in <element-name> in the element given in",
			"<dbaddress> is the address of an element",
			"<element-name> is the name of the element to create."
		};


		// Each instance registers itself with the dispatcher under "dbadd" when it is constructed.
		CommandProcessor.registerCommand("dbadd", this);
	}


	/**
	 * Execute this command immediately.
	 *
	 * @param accessControl the access control that this user has.
	 * @param args the arguments to the command without the command name.
	 * @param out where the command will write its output to.
	 * @return true if the system needs to quit.
	 */
	@Override
	public final boolean execute(CommandContext accessControl, StringTokenizer args, CommandSession out) {
		String dbAddress = nextArg(args);
		if (dbAddress == null) {
			// "Bad syntax"
			reportBadRequest(out);
			return false;
		}
		String name = nextArg(args);
		if (name == null) {
			// "Bad syntax"
			reportBadRequest(out);
			return false;
		}
		// The database is chosen by the session's default target together with the address.
		TagModel tree = TagDatabaseManager.findDatabase(accessControl.getDefaultTarget(), dbAddress);
		if (tree == null) {
			reportNoTagDatabase(out);
			return false;
		}
		// Get the element to add into
		Vector addRoots = new Vector();
		Vector descriptors = new Vector();
		try {
			tree.collectObjects(dbAddress, addRoots, descriptors);
		} catch (TagAddressException exception) {
			out.sendResponse(401, exception.toString());
			return false;
		}
		// Exactly one parent element and one descriptor are required. An address matching none or
		// several of them is refused.
		if (addRoots.size() != 1) {
			out.sendResponse(401, "Address is not unique. Unique address required for dbadd");
			return false;
		}
		if (descriptors.size() != 1) {
			out.sendResponse(401, "Address is not unique. Unique address required for dbadd");
			return false;
		}
		Object addRoot = addRoots.get(0);
		XMLClassDescriptor descriptor = (XMLClassDescriptor)descriptors.get(0);
		if (descriptor == null || addRoot == null) {
			out.sendResponse(401, "Element not available");
			return false;
		}
		Object newValue = null;
		try {
			// Get the field descriptor for the element
			XMLFieldDescriptor fieldDescriptor = descriptor.getFieldDescriptor(name, null, null);
			if (fieldDescriptor == null) {
				out.sendResponse(401, "Unable to add element: Field '" + name + "' not found in " + dbAddress + ".");
				return false;
			}
			FieldHandler handler = fieldDescriptor.getHandler();
			// The handler creates the child from the parent. It is attached only by setValue
			// below.
			newValue = handler.newInstance(addRoot);
			
			// assign the OID of this object
			if (newValue instanceof OIDType) {
				// The OID is assigned and registered before setValue, so the element is already
				// identified when it is attached.
				String oid = UuidGenerator.generate();
				OIDType oidObject = (OIDType)newValue;
				oidObject.setOID(oid);
				tree.addToOidIndex(addRoot, oidObject, null);
			}
			
			handler.setValue(addRoot, newValue);
		} catch (Exception exception) {
			out.sendResponse(401, "Unable to add element: " + exception);
			return false;
		}
		// The commit is reached only when every step above succeeded. Any exception returns before
		// anything is committed.
		tree.logChange(dbAddress);

		// Elements that carry an OID report it with 301. Other elements get a plain OK.
		if (newValue instanceof OIDType) {
			OIDType oidObject = (OIDType)newValue;
			out.sendResponse(301, "OID=" + oidObject.getOID());
		}
		else
			reportOk(out);
		return false;
	}


}
