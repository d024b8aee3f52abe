/*
 * Handles PP GET_UNIT_CATALOG. It writes the catalog as XML framed by 343 and 344 responses, or
 * sends 408 when there is no catalog or the write fails.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * token commmand <PP GET_UNIT_CATALOG>
 */
public final class GetUnitCatalogCommand extends TokenCommand {
  public GetUnitCatalogCommand() {
    description = "Get the Unit Catalog as XML";
    helpLines = new String[] {
      "syntax: PP GET_UNIT_CATALOG", "Get the Unit Catalog as XML"
    };
  }

  @Override
  public final boolean execute(CommandContext context, StringTokenizer st, CommandSession session) {
    UnitCatalog2 catalog;

    try {
      if ((catalog = UnitCatalog.getCatalogDocument()) == null) {
        session.sendResponse(408, "No unit catalog available");
        return false;
      }

      session.sendResponse(343, "Begin XML Snippet");
      // The XML goes to the session's string writer and is sent by the flush. An exception here
      // leaves a 343 with no 344, followed by 408.
      catalog.save(session.getStringWriter());
      session.flushStringWriter();
      session.sendResponse(344, "End XML Snippet");
    } catch (Exception e) {
      session.sendResponse(408, "get unit catalog failed " + e.getMessage());
    }
    // Every path returns false.
    return false;
  }
}
