/*
 * Handles APPLICATIONS GET_CATALOG by streaming the application catalog to the client as an XML
 * block. The block is framed by response 343 before the content and 344 after it. The command
 * takes no arguments.
 */
package com.brinono.cgate.cbus.app;

import java.io.Reader;
import java.io.Writer;
import java.util.StringTokenizer;

import unnamed.CommandSession;
import unnamed.CommandContext;
import unnamed.AccessLevel;
import unnamed.ApplicationCatalog2;
import unnamed.CommandBase;

public class ApplicationsGetCatalogCommand extends CommandBase
{
    public ApplicationsGetCatalogCommand()
    {
        accessControl = new AccessLevel(4);
        description = "Get the Application Catalog file as XML";
        helpLines = (new String[] { "syntax: APPLICATIONS GET_CATALOG", "Get the applications catalog as XML" });
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer tokenizer, CommandSession session)
    {
        // Any extra argument is rejected with 400 before the catalog is opened.
        if(tokenizer.hasMoreTokens())
        {
            session.sendResponse(400, null);
            return false;
        }

        try
        {
            new ApplicationCatalog2();
            Reader reader = null;
            reader = ApplicationCatalog2.openCatalogReader();
            Writer writer = session.getStringWriter();

            // The 343 line must go out before the content so that the client can tell where the
            // XML starts; 344 closes the block after the writer has been flushed.
            session.sendResponse(343, "Begin XML Snippet");

            int bufferSize = 10000;
            char buffer[] = new char[bufferSize];
            int count;
            // Copies in chunks of up to 10000 characters until read returns -1 at end of stream.
            while((count = reader.read(buffer, 0, bufferSize)) > 0)
            {
                writer.write(buffer, 0, count);
            }

            reader.close();
            session.flushStringWriter();
            session.sendResponse(344, "End XML Snippet");
        }
        catch(Exception exception)
        {
            session.sendResponse(408, exception.getMessage());
        }

        // Returns false on every path.
        return false;
    }
}
