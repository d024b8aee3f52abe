/*
 * Answers a catalog-information request by fetching the unit catalog document and sending four of
 * its header fields back to the session, one response line each, under code 133. If the fetch or a
 * getter throws the unit spec exception, one response under code 408 is sent that carries the
 * exception message.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnitSpecException;

import java.util.StringTokenizer;

/**
 *	Get information about the unit catalog.
 */

public final class CatalogInfoCommand extends TokenCommand {

   	/**
   	 *	Constructs the CatalogInfoCommand instance, and initializes its
	 *	help and description.
	 */

	public CatalogInfoCommand() {
		description = "Get information about the unit catalog";
		helpLines =
			new String[] {
				"syntax: PP CATALOG_INFO",
				"Get informatiuon about the unit catalog"
		};
   	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer st, CommandSession session) {
		String x;
		UnitCatalog2 cat;

		try {
			// If a later getter throws, the lines already sent stay sent, so the client can
			// receive a partial list followed by the failure line.
			cat = UnitCatalog.getCatalogDocument();

			x="SpecVersion=" + cat.getFileVersion2();				session.sendResponse(133,x);
			x="Author=" + cat.getAuthor2();						session.sendResponse(133,x);
			x="Status=" + cat.getStatus2();						session.sendResponse(133,x);
			x="ApprovalDate=" + cat.getApprovalDate2();		session.sendResponse(133,x);
		} catch (CBusUnitSpecException ucx) {
			session.sendResponse(408, "Error retrieving catalog information: " + ucx.getMessage());
		}

		return(false);
	}
}
