/*
 * Renames a network in a tag database and rewrites bridge interface addresses that refer to the
 * old address. execute reads two arguments, finds the database for the default target and the old
 * address, and requires exactly one Network object at that address. It then sets the new address
 * and walks the other networks of the single project entry, replacing the old address segment
 * inside each bridge interface address. Finally it rebuilds the index and saves the database.
 */
package unnamed;

import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.TagException;
import com.brinono.cgate.tag.model.Interface;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.Project;

import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  DbRenameNet command
 */
public final class DbRenameNetCommand  extends TagCommandBase {
    public DbRenameNetCommand(){
        accessControl = new AccessLevel(4);
        helpLines = new String[6];
        int line = 0;
        helpLines[line++] = "syntax: DBRENAMENET <dbaddress> <new-net-address>";
        helpLines[line++] = "Change the name of the given network to a new name, updating";
        helpLines[line++] = "any references from other bridge networks that are defined";
        helpLines[line++] = "in this project.";
        helpLines[line++] = " <dbadddress> is the db address of the network to rename";
        helpLines[line++] = " <new-net-address> is the new network address";


        // Every construction of this class makes a registration call with CommandProcessor under
        // the lowercase command name.
        CommandProcessor.registerCommand(
                "dbrenamenet",
                this
                );

    }/**
     * DBRENAMENET command
     */

    @Override
    public final boolean execute(CommandContext ctx, StringTokenizer args, CommandSession session) {
        String dbaddr;
        if ((dbaddr = nextArg(args)) == null)
        {
            reportBadRequestWithText(session, "No network given");
            return false;
        }
        String newaddr;
        if ((newaddr = nextArg(args)) == null)
        {
            reportBadRequestWithText(session, "No new address given");
            return false;
        }
        Network n;

        // The database is looked up from the default target together with the network address.
        // Having no database is reported before any search is made.
        TagModel ds = TagDatabaseManager.findDatabase(ctx.getDefaultTarget(), dbaddr);
        if (ds == null)
        {
            reportNoTagDatabase(session);
            return false;
        }
        Vector nets;
        try
        {
            nets = ds.findObjects(dbaddr);
            // Zero matches and several matches are both refused with the same "not unique" text.
            // Only a single match goes on, and it must also be a Network.
            if (nets.size() != 1)
            {
                session.sendResponse(401, "Address is not unique");
                return false;
            }
            Object no = nets.get(0);
            if (no instanceof Network)
                n = (Network)no;
            else
            {
                session.sendResponse(401, "Not a network database entry");
                return false;
            }
        }
        catch (TagAddressException tae)
        {
            session.sendResponse(401, tae.toString());
            return false;
        }
        // The old address is kept so that bridge interface addresses containing it can be
        // rewritten to the new one.
        String oa = n.getAddress();
        n.setAddress (newaddr);
        Vector rbNets;
        try
        {
            // The project is found by a fixed path and must be unique. A null or non-single result
            // is reported as no project.
            rbNets = ds.findObjects("Installation/Project");
        }
        catch (TagAddressException tae)
        {
            session.sendResponse(401, tae.toString());
            return false;
        }
        if (rbNets == null || rbNets.size() != 1)
        {
            session.sendResponse(401, "No project in database");
            return false;
        }
        Project proj = (Project)rbNets.get(0);
        Network net;
        for (Enumeration e = proj.enumerateNetwork(); e.hasMoreElements();)
        {
            net = (Network)e.nextElement();
            // The renamed network itself is skipped, as are networks with no interface or no
            // interface type.
            if (net == null || net == n)
                continue;
            Interface nif = net.getInterface();
            if (nif == null)
                continue;
            String nt = nif.getInterfaceType();
            if (nt == null)
                continue;
            // Only interfaces whose type is "bridge", compared ignoring case, are rewritten.
            // replacePathSegment receives the old address, the new address and the current
            // interface address.
            if (nt.equalsIgnoreCase("bridge"))
            {
                String oif = nif.getInterfaceAddress();
                nif.setInterfaceAddress(
                  PathUtil.replacePathSegment(oa, newaddr, oif));
            }
        }
        // The index is rebuilt once, after the network and all bridge addresses have changed and
        // before the save.
        ds.rebuildIndex();
        try
        {
            // The save is passed a null URL. A TagException is reported as 441 together with its
            // message.
            ds.save((URL)null);
        }
        catch (TagException te)
        {
            session.sendResponse(441, "Error writing tag database: " + te.getMessage());
            return false;
        }
        reportOk(session);
        return false;
    }
}
