package unnamed;

import com.brinono.cgate.cbus.app.LearnDifference;
import com.brinono.cgate.cbus.app.LearnDifferenceMap;
import com.brinono.cgate.cbus.app.TagDBDynamics;
import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.dev.CBus2OutputUnit;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.TagException;
import com.brinono.cgate.tag.TagUpdateException;
import com.brinono.cgate.tag.model.Application;
import com.brinono.cgate.tag.model.Display;
import com.brinono.cgate.tag.model.Group;
import com.brinono.cgate.tag.model.Property;

import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Allows learn ops to update the tag database
 */

public final class LearnTagUpdater implements TagDBDynamics
{
	/**
	 * Registers this updater with the lighting application.
	 */
	public LearnTagUpdater()
	{
		super();
		// Creating an instance is enough to register it with the lighting application.
		CBusLightingApplication.setTagDb(this);
	}


	/**
	 * Ask units for their group mappings and use them to rewrite the tag db accordingly.
	 * @param lapp The lighting application that was learnt
	 * @param excludeUnit Unit number recorded as the source of the update
	 * @return true if success
	 */
	public final boolean learnTags(CBusLightingApplication lapp, int excludeUnit)
	{
		if (lapp == null)
			return false;
		CBusNetwork net = lapp.network;
		LearnDifferenceMap diffs = new LearnDifferenceMap();

		// These two early exits return without calling resumeSync. Every later exit calls it.
		if (net == null)
			return false;

		CBusUnit[] units;
		units = net.units;
		if (units == null)
		{
			net.resumeSync();
			return false;
		} // no units known

		// Collect group mapping differences from all output units
		for (int i = 0; i < units.length; i++)
		{
			if (units[i] instanceof CBus2OutputUnit)
			{
				CBus2OutputUnit u = (CBus2OutputUnit)units[i];
				// Only CBus2OutputUnit entries contribute differences; null and other units fail
				// instanceof and are skipped.
				u.mapGroups(diffs);
			}
		}

		Log.logEvent(9,799,lapp.settings,"learn diffs: "+diffs.toString());

		// With no differences or no tag database for this network label, nothing is rewritten, but
		// the method still returns true.
		Vector d = diffs.getDifferences();
		TagModel db = TagDatabaseManager.getTagDatabase(lapp.getNetworkLabel());
		// If no differences, do nothing.
		if (d.size() > 0 && db != null)
		{
			// get the tag db application object of interest from the tag db
			Vector apps;
			Application app;
			try
			{
				apps = db.findObjects(lapp.settings.getPath());
			}
			catch (TagAddressException tae)
			{
				net.resumeSync();
				return false;
			}
			// Exactly one matching application is required. Zero or several abort with false.
			if (apps == null || apps.size() != 1)
			{
				// abort asap
				net.resumeSync();
				return false;
			}
			app = (Application)apps.get(0);
			if (app == null)
			{
				net.resumeSync();
				return false;
			}

			// Now rewrite all groups that have changed.
			Enumeration dit = d.elements();
			while (dit.hasMoreElements())
			{
				LearnDifference diff = (LearnDifference)dit.nextElement();
				Group g;
				// The group is looked up by its old number before any group holding the new number
				// is removed.
				g = db.findGroup(app,Integer.toString(diff.oldGroupNumber));

				// A group may already use the new number; remove it to make way.
				int prevIndex = db.indexOfGroup(app,Integer.toString(diff.newGroupNumber));
				// Any group already at the new number is dropped from the application, so two
				// groups never share an address. For example, moving group 5 to 7 first deletes the
				// existing group 7.
				if (prevIndex >= 0)
				{
					app.removeGroupAt(prevIndex);
				}

				// Move the group to its new number and note the update.
				if (g != null)
				{
					// The group's own address is its number; the indexes are rebuilt below.
					g.setAddress(Integer.toString(diff.newGroupNumber));
					Display d2 = g.getDisplay();
					if (d2 == null)
					{
						d2 = new Display();
						g.setDisplay(d2);
					}
					// Records the learn time and the source unit on the group's display, creating
					// the display if it is missing.
					Property leartag = new Property();
					leartag.setName("LearnUpdateComment");
					leartag.setValue("Updated by network learn "+(new Date()).toString()+" sourceunit="+Integer.toString(excludeUnit));
					d2.addProperty(leartag);
				}
			}
			db.rebuildIndex();
			CBusNetwork n = lapp.network;
			if (n != null)
			{
				// Synchronize the database back to the network
				boolean b;
				try
				{
					b = n.syncNetworkFull();
				}
				finally
				{
				}
				// The database is pushed only after a full sync succeeds. Either failure is
				// logged, and processing continues to the autosave step.
				if (b)
				{
					try
					{
						db.updateNetwork(n,null,false);
					} catch (TagUpdateException te)
					{
						Log.logEvent(4,863,TagDatabaseManager.getAddress(),"Tag update failed:"+te.getMessage());
					}
				}
				else
				{
					Log.logEvent(4,863,TagDatabaseManager.getAddress(),"Tag update failed");
				}
			}
			try
			{
				// Autosave is opt-in: only tag-autosave equal to yes, in any case, saves. A save
				// failure is the one post-update error that returns false.
				String s = ConfigProperties.getParameter("tag-autosave","no");
				if (s.equalsIgnoreCase("yes"))
					db.save((URL)null);
			} catch (TagException tde)
			{
				Log.logEvent(4,861,TagDatabaseManager.getAddress(),"Can not write tag database to file");
				net.resumeSync();
				return false;
			}
		}
		net.resumeSync();
		Log.logEvent(6,753,TagDatabaseManager.getAddress(),"Tag database updated after learn operation");
		return true;
	}
}
