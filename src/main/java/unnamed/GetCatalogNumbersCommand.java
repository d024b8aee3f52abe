package unnamed;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Command to display the catalog numbers and descriptions for a unit type and version.
 */
public final class GetCatalogNumbersCommand extends TokenCommand
{
    /** Constructor */
    public GetCatalogNumbersCommand()
    {
        // Initialise description and help strings
        description = "Return a list of catalog numbers and descriptions for this unit";
        helpLines = new String[]
        {
            "syntax: PP GET_CATALOG_NUMBERS <unit-type> <version>",
            description,
            "type and version",
            "<unit-type> is the unit type required",
            "<version> is the unit version",
        };
    }

    /**
     * Process the GET_CATALOG_NUMBERS command.
     */
    @Override
    public final boolean execute(CommandContext info, StringTokenizer args, CommandSession out)
    {
        // set up various local variables
        Vector units = null;
        UnitType2 unitType = null;

        // handle a missing token iterator
        if (args==null)
        {
            // A null tokenizer gets the same syntax error as missing arguments.
            out.sendResponse(CommandSession.CMS_SYNTAX_ERROR, null);
            return false;
        }

        // get command arguments from the string tokenizer, if any
        if (!args.hasMoreTokens())
        {
            out.sendResponse(CommandSession.CMS_SYNTAX_ERROR, null);
            return false;
        }
        else
        {
            // Both unit type and version are required; a missing version gives a syntax error with
            // no message.
            String unitTypeParam = args.nextToken();
            if(!args.hasMoreTokens())
            {
                out.sendResponse(CommandSession.CMS_SYNTAX_ERROR, null);
                return false;
            }
            else
            {
                // look up the catalog numbers for the unit type and version
                if ((units = UnitCatalog.listUnitTypes(unitTypeParam, args.nextToken()))!=null && units.size()>=1)
                {
                    // Each catalog entry is its own queued PP_CATALOG_NUMBER response, so all but
                    // the last are written as continuation lines.
                    Enumeration unitIterator = units.elements();
                    while(unitIterator.hasMoreElements())
                    {
                        unitType = (UnitType2)unitIterator.nextElement();
                        out.sendResponse(CommandSession.PP_CATALOG_NUMBER, unitType.toString());
                    }
                }
                else
                {
                    // Both a null result and an empty list end here.
                    out.sendResponse(CommandSession.CMS_OPERATION_FAILED, "No matching catalog numbers");
                }
            }
        }

        // Returns false on every path; the outcome is carried only by the responses.
        return false;
    }
}
