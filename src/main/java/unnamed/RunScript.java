/*
 * Runs a script file line by line. execute reads a script name and an optional QUIET word;
 * runScript then resolves the file under the macro-path directory and refuses any path that
 * resolves outside it. Each line that is neither a comment nor empty is dispatched through one
 * shared CommandProcessor, with its responses gathered by a ResponseCollector. The first line
 * whose collector reports an error stops the script with code 410. Unless quiet, codes 110, 112
 * and 111 announce the start, each line, and the end.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

/**
 * The RUN Command - executes the contents of a file as commands.
 * The file is read and executed line by line.
 */
public final class RunScript extends CommandBase  {

    /**
     * Constructor for the RunScript object
     */
    public RunScript() {
        accessControl = new AccessLevel(3);
        helpLines = new String[] { "syntax: RUN <script-name> [QUIET]",
                "Run the script given in the scriptname.",
                "QUIET supresses a display of the commands being executed."
        };
    }

    /**
     * Run the named script.
     *
     * @param context    Client context.
     * @param params     Script name and optional QUIET keyword.
     * @param response   Response handler.
     * @return Always false.
     */
    @Override
    public final boolean execute(CommandContext context, StringTokenizer params,
                                 CommandSession response) {
        // A null script name is reported as a bad request.
        String scriptname = nextArg(params);
        if (scriptname == null) {
            reportBadRequest(response);
            return false;
        }

        // Any second word other than QUIET (case ignored) is accepted and leaves output on, and
        // tokens after it are never read.
        String option = nextArg(params);
        boolean quiet = (option != null
                && option.equalsIgnoreCase("quiet"));

        runScript(context, scriptname, response, quiet);
        return false;
    }

    /**
     * Returns true only when every dispatched line finished without error, but execute discards
     * this result.
     */
    private static boolean runScript(CommandContext context, String scriptname,
                                     CommandSession rw, boolean quiet) {
        CommandSession response = rw;
        // With no handler given, a CommandSession built on a null writer is used, so the
        // sendResponse calls below need no null checks.
        if (response == null)
            response = new CommandSession((BufferedWriter) null);
        LineNumberReader lnr = null;
        try {
            File scriptdir = new File(ConfigProperties.getParameter("macro-path"));
            File script = new File(scriptdir, scriptname);
            // Both paths are made canonical before the prefix test, which resolves '..' segments
            // and symbolic links. For example, a script name of ../x resolves outside the
            // directory and gets 413.
            File base = new File(scriptdir, ".").getCanonicalFile();
            // Path.startsWith compares whole name elements, so a sibling directory whose name
            // merely begins with the same characters does not pass.
            if (!script.getCanonicalFile().toPath().startsWith(base.toPath())) {
                response.sendResponse(413, scriptname);
                return false;
            }
            FileReader fr = new FileReader(script);
            lnr = new LineNumberReader(fr);
        } catch (IOException ex) {
            // A missing or unreadable file gets the same 413 code as a path outside the directory.
            response.sendResponse(413, scriptname);
            return false;
        }
        if (!quiet) {
            response.sendResponse(110, scriptname);
        }
        try {
            CommandProcessor cp = new CommandProcessor();
            for (; ; ) {
                String sline = lnr.readLine();
                if (sline == null)
                    break;
                CommandTokenizer line = new CommandTokenizer(sline);
                if (line.isComment())
                    continue;
                String commandName = line.nextToken();

                // Empty lines shouldn't generate errors
                if (commandName == null)
                    continue;

                if (!quiet) {
                    response.sendResponse(112, sline);
                }

                // In quiet mode null is passed instead of the response handler, but rc.isError is
                // still checked below, so errors stop the script either way.
                ResponseCollector rc = new ResponseCollector(quiet ? null : response);
                cp.dispatch(context, commandName, line.tokens, rc, true, null, sline, null);
                rc.finishCommand();
                if (rc.isError()) {
                    // getLineNumber counts the lines read so far, so this is the 1-based number of
                    // the failing line, with comment and blank lines included in the count.
                    response.sendResponse(410, "line number " + lnr.getLineNumber() + " (command: "
                            + sline + " response: " + rc.getLastResponse() + ")");
                    // Returning here skips the 111 message and the final OK, while the finally
                    // block still closes the reader.
                    return false;
                }
            }
        } catch (IOException ex) {
            // a read error ends the script as if it had reached the end
        } finally {
            try {
                // lnr cannot be null here, because the earlier block returns on every failure
                // before the reader is assigned.
                lnr.close();
            } catch (IOException ex2) {
                // ignore close failure
            }
        }
        if (!quiet) {
            response.sendResponse(111, scriptname);
        }

        // OK is sent even in quiet mode, and also after a read error ended the loop early.
        reportOk(response);
        return true;
    }

}
