/*
 * Runs the DBCOPY command: each argument address is resolved in its own tag database, both must
 * match exactly one element and one descriptor, and the source element is deep-copied. The copy is
 * stored into the destination through the Castor field handler whose XML name equals the source
 * element's, then the destination database is reindexed, marked dirty and logged, and the copy's
 * OID is returned with code 301. Address failures reply 401, copy and type failures 408.
 * Constructing an instance registers it with CommandProcessor under "dbcopy".
 */
package unnamed;

import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.base.DeepTreeCopyException;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * A command that copies part of a tagged hierarchy to a new location in the tag database 
 */
public final class DbCopyCommand extends TagCommandBase
{	/** Construct and register the DBCOPY command 
	 */
	public DbCopyCommand()
	{	super();
		this.accessControl = 
						new AccessLevel(3);
		this.helpLines =
			new String [] {
				"syntax: DBCOPY <source-dbaddress> <dest-dbaddress> ",
				"Copy a part of a tag database to another location",
				"<source-dbaddress> is the element to copy from",
				"<dest-dbaddress> is the parent element that will hold the new element"
				};
		// register this command
		CommandProcessor.registerCommand("dbcopy", this); 
	}
	
	/** Execute this DBCOPY command to copy a database element
		*/
	@Override
	public final boolean execute(CommandContext ctx, StringTokenizer tokens, 
								CommandSession session)
	{
		String sourceAddr = null;
		String ownerAddr = null;
	
		// Either argument missing gives a bad-request reply before any database lookup.
		sourceAddr = nextArg(tokens);
		ownerAddr = nextArg(tokens);
		
		if (sourceAddr == null || ownerAddr == null)
		{	
			this.reportBadRequest(session);
			return false;
		}
			
		// Looked up separately against the default target, so source and destination may be
		// different databases.
		TagModel srcTree = TagDatabaseManager.findDatabase(ctx.getDefaultTarget(), sourceAddr);
		TagModel destTree = TagDatabaseManager.findDatabase(ctx.getDefaultTarget(), ownerAddr);
		Vector sourceObjects = new Vector();
		Vector sourceDescriptors = new Vector();
		Vector sourceParentObjects = new Vector();
		Vector sourceParentDescriptors = new Vector();
		boolean copyWithinSameTree;
		
		// Compared by identity; the result is passed to copyTree.
		if (srcTree != null && destTree != null)
		{	copyWithinSameTree = srcTree == destTree;
			try
			{	srcTree.collectObjectsAndDescriptors(sourceAddr, sourceObjects, 
						sourceParentObjects, sourceDescriptors, 
						sourceParentDescriptors);
			} catch (TagAddressException tex)
			{
				session.sendResponse(401, 
						"Bad source address: " + tex.toString());
				return false;
			}
			
			// Zero matches and several matches are both rejected with the same message.
			if (sourceObjects.size() != 1)
			{
				session.sendResponse(401, 
						"Source Address is not unique.");
				return false;
			}			

			if (sourceDescriptors.size() != 1)
			{
				session.sendResponse(401, 
						"Source Address is not unique.");
				return false;
			}		
			
			Vector destObjects = new Vector();
			Vector destParentObjects = new Vector();								
			Vector destDescriptors = new Vector();
			Vector destParentDescriptors = new Vector();	
				
			try
			{	destTree.collectObjectsAndDescriptors(ownerAddr, destObjects, 
							destParentObjects, destDescriptors, 
							destParentDescriptors);
			} catch (TagAddressException tex)
			{
				session.sendResponse(401, 
						"Bad destination address: " + tex.toString());
				return false;
			}
			
			if (destObjects.size() != 1)
			{
				session.sendResponse(401, 
						"Destination Address is not unique.");
				return false;
			}			

			if (destDescriptors.size() != 1)
			{
				session.sendResponse(401, 
						"Destination Address is not unique.");
				return false;
			}			
				
			Object source = sourceObjects.get(0);
			XMLClassDescriptor srcDesc = (XMLClassDescriptor)sourceDescriptors.get(0);
			Object dest = destObjects.get(0);
			XMLClassDescriptor destDesc = (XMLClassDescriptor)destDescriptors.get(0);
			
			// Only TagTree elements can be deep-copied; any other match gets 408.
			if (!(source instanceof TagTree))
			{
				session.sendResponse(408, 
						"Source element can not be copied");
				return false;
			}
			
			Object newCopy = null; 
			
			try
			{	newCopy = ((TagTree)source).copyTree(null, copyWithinSameTree, true);
			} catch (DeepTreeCopyException dx)
			{
				session.sendResponse(408, 
						"Can not perform copy: " + dx.getMessage());
				return false;
			
			}
			
			XMLFieldDescriptor field = null;
			
			// The destination's descriptor must have a field with the source's XML name; no such
			// field means the destination cannot hold this element type, reported below.
			field = destDesc.getFieldDescriptor(srcDesc.getXMLName(), null, null);
			
			if (field != null)
			{	FieldHandler fieldHandler = field.getHandler();
			
				if (fieldHandler != null)
				{	fieldHandler.setValue(dest, newCopy);
					// The copy is indexed, so the OID in the reply addresses it.
					destTree.rebuildIndex();
					// Marks the destination database as changed since it was last stored.
					destTree.dirty = true;
					destTree.logTagChange(ownerAddr, ((TaggedCBusEntityType)dest).getTagName(), 
							((TaggedCBusEntityType)newCopy).getTagName());
					session.sendResponse(301, "OID=" +
										 ((OIDType) newCopy).getOID());
				} else
				{
					session.sendResponse(408, 
						"Unable to set field");					
				}
			} else
			{
				session.sendResponse(408, 
					"Source and destination element types do not match");
			}
			// Success and failure paths all return false.
			return false;			
		} else
		{
			this.reportNoTagDatabase(session);
			return false;
		}
	}
}
