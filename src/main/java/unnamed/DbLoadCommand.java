/*
 * Loads a tag database for the client's current project. The argument is turned into a URL and
 * read into a new TagModel, and only then assigned to the project, so a failed load leaves the
 * existing database in place. The constructor registers the command under the name "dbload".
 */
package unnamed;

import com.brinono.cgate.project.Project;

import java.net.URL;
import java.util.StringTokenizer;

/**
 * A command that reads a tag database from a URL and
 * associates it with the current project as its tag database.
 */
public final class DbLoadCommand extends TagCommandBase {

    public DbLoadCommand() {
        accessControl = new AccessLevel(3);
        helpLines = new String[]{
                "syntax: DBLOAD <filename-or-url>",
                "Load a tag database from the filename or URL given.",
                "This then becomes the active tag database."
        };
        CommandProcessor.registerCommand("dbload", this);
    }

    /// execute the command from text supplied by a client
    @Override
    public final boolean execute(CommandContext context, StringTokenizer filenameSt, CommandSession writer) {
        String urlOrFileName = nextArg(filenameSt);

        // A missing argument is rejected before any project lookup.
        if (urlOrFileName == null) {

            reportBadRequest(writer);
            return false;
        }

        try {
            URL url = TagModel.toUrl(urlOrFileName);
            Project project = ProjectManager.getProject(context.getDefaultTarget());
            TagModel tagDatabase = new TagModel();
            tagDatabase.load(project.name, url);
            project.database = tagDatabase;

        } catch (Exception ex) {
            writer.sendResponse(442, "Error reading tag database: " + ex.getMessage());
            return false;
        }
        reportOk(writer);
        return false;
    }
}
