/*
 * Runs PP RELOAD_CATALOG: calls UnitCatalog.reloadCatalog and replies OK, or 408 with the
 * CBusUnitSpecException message if the reload fails. Any arguments are ignored, and it always
 * returns false.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnitSpecException;

import java.util.StringTokenizer;

public final class ReloadCatalogCommand extends TokenCommand
{

    public ReloadCatalogCommand()
    {
        super();
        this.description =
            "Reload the unit catalog from disk";
        this.helpLines =
            new String [] {
                "syntax: PP RELOAD_CATALOG",
                "Reload the unit catalog from disk"
                };
    }

    @Override
    public final boolean execute(CommandContext ctx, StringTokenizer tokens, 
            						CommandSession session)
    {
        try
        {
            UnitCatalog.reloadCatalog();
            this.reportOk(session);
        } catch  (CBusUnitSpecException appError)
        {
            session.sendResponse(408,
                    "Catalog reload failed: " + appError.getMessage());
        }
        return false;
    }
}
