/*
 * Keeps the loaded projects in a static Hashtable keyed by upper-case name, and offers static
 * operations to create, load, start, stop, save, copy, rename, delete and list projects and their
 * XML files. run is a background thread body that reads configuration, loads and starts the
 * startup projects, then loops forever, logging every network's state once per configured
 * interval. transformProjectFile upgrades a project file through a chain of XSLT steps, working on
 * temporary files and keeping the previous file as "<name>.0". Lookups upper-case and validate
 * names first, so callers may pass any case.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.project.ProjectNameInvalidException;
import com.brinono.cgate.project.ProjectNotLoadedException;
import com.brinono.cgate.transform.TransformException;
import com.brinono.cgate.transform.TransformVersionResolver;
import com.brinono.cgate.transform.XsltTransform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each construction adds the NetStateInterval parameter and registers the instance with
 * HandlerRegistry under "projects".
 */
public final class ProjectManager extends PropertyHolder implements Runnable {
    public static final String XML_FORMAT = "xml";
    public static final String SYSTEM_PROJECT = "system";

    /**
     * Keys are always stored upper-cased and getProject upper-cases before looking up, so lookups
     * ignore case; values are Project instances.
     */
    public static Hashtable projects = new Hashtable();
    public static Project currentProject;
    public static String defaultProjectName = null;
    public static String savedProjectName;

    public static String startupProjectList = null;
    /**
     * Seconds between network state logs in run; 0 or less turns polling off. Written by
     * loadSettings, by the parameter's stop hook and by setStateInterval.
     */
    public static int stateIntervalSeconds = 0;
    /**
     * The hooks copy the value between this parameter and the static field: start loads the
     * current static value into the parameter, and stop writes the parameter's value back to the
     * static field.
     */
    public IntegerParameter stateIntervalSetting =
        new IntegerParameter("NetStateInterval",
            "The interval between network status being output as an event", 2,
            3, new ParameterMethod() {
                @Override
                public final void start() {
                    stateIntervalSetting.value = stateIntervalSeconds;
                }

                @Override
                public final void stop() {
                    stateIntervalSeconds = stateIntervalSetting.value;
                }
            }, 0, 0, Integer.MAX_VALUE);

    public ProjectManager() {
        parameters.addParameter(stateIntervalSetting);
        HandlerRegistry.register("projects", this);
        settings.setName("projects");
    }

    /**
     * Never returns, so it has to run on its own thread; settings must be loaded before the
     * startup projects are created, since startConfiguredProjects reads the list that loadSettings
     * fills.
     */
    public void run() {
        try {

            loadSettings();

            startConfiguredProjects();

            // periodically report the state of every network when an interval is configured
            long nextPollTime = 0L;
            for (;;) {
                if (stateIntervalSeconds > 0) {
                    long now = System.currentTimeMillis();
                    if (now >= nextPollTime) {
                        pollNetworks();
                        nextPollTime = (now + 1000L * stateIntervalSeconds);
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {}
            }

        } finally {}
    }

    /**
     * Takes a fresh combined list on every call, so projects added or removed between polls are
     * picked up; null entries are skipped.
     */
    private static void pollNetworks() {
        List networks = getAllNetworks();
        for (Iterator i = networks.iterator(); i.hasNext(); ) {
            CBusNetwork network = (CBusNetwork)i.next();
            if (network != null) {
                network.logState();
            }
        }
    }

    /**
     * Defaults are "system" for project.default, an empty list for project.start and 0 for
     * network.state-interval; a non-numeric interval also becomes 0, which turns polling off.
     */
    private static void loadSettings() {
        defaultProjectName = ConfigProperties.getParameter(
            "project.default", "system");
        startupProjectList = ConfigProperties.getParameter("project.start", "");
        try {
            stateIntervalSeconds = Integer.parseInt(
                ConfigProperties.getParameter("network.state-interval", "0"));
        } catch (NumberFormatException e) {
            stateIntervalSeconds = 0;
        }
    }

    /**
     * Names are separated by whitespace; for example "home office" loads and starts HOME and then
     * OFFICE, each on its own, so one failure does not stop the others.
     */
    private void startConfiguredProjects() {

        if (startupProjectList == null) {
            return;
        }

        StringTokenizer st = new StringTokenizer(startupProjectList);
        while (st.hasMoreTokens()) {
            loadAndStartProject(st.nextToken());
        }
    }

    /**
     * A load failure is logged and starting is still attempted, so a project that is already
     * registered but fails to reload is still started.
     */
    private void loadAndStartProject(String name) {
        name = name.toUpperCase();

        try {
            createProject(name, null);
        } catch (ProjectException e) {
            // Only SYSTEM gets an empty project to fall back on; any other name that fails to load
            // stays unregistered, so the startProject below fails too and is logged as well.
            if (name.equals("system".toUpperCase())) {
                // fall back to an empty system project
                Project p = new Project(name);
                projects.put("system".toUpperCase(), p);
            }
            Log.logEvent(4, 861, settings, "Unable to load project: " + name +
                " (" + e.getMessage() + ")");
        }

        try {
            startProject(name);
        } catch (ProjectException e) {
            Log.logEvent(4, 862, settings,
                "Unable to start project: " + name + " (" + e.getMessage() + ")");
        }
    }

    /**
     * Upper-cases the name and relies on getProject, whose invalid-name and not-loaded exceptions
     * reach the caller unchanged.
     */
    public static void startProject(String name) throws ProjectException {
        Project p = getProject(name = name.toUpperCase());
        if (p == null) {
            throw new ProjectNameInvalidException("Project not found");
        }
        p.start();
    }

    /**
     * With dryrun true, only the step list is worked out and reported (code 199 responses plus
     * debug) and no file is changed. Without an explicit xsltFile, the DBVersion read from the
     * file is compared with TagModel's version; equal versions return at once, otherwise
     * TransformVersionResolver supplies the chain. An explicit xsltFile becomes the single step.
     */
    public static void transformProjectFile(boolean dryrun, String name, File xsltFile, File outputFile, CommandSession cout)
        throws TransformException {
        XsltTransform[] steps;
        File infile = null;
        try {
            infile = getProjectFile(name);
        } catch (IOException e) {
            throw new TransformException(e.getMessage());
        }
        if (infile == null) {
            throw new TransformException("missing Project File parameter");
        }

        if (xsltFile == null) {
            String versionRequired = TagModel.getDbVersion();

            // readDbVersion returns null both for an unreadable file and for a file with no
            // DBVersion element, and both end up here.
            String versionExisting = readDbVersion(infile);
            if (versionExisting == null) {
                throw new TransformException("Project File not found");
            }
            logMessage(dryrun, "current DBVersion is: " + versionExisting, cout);
            logMessage(dryrun, "wanted DBVersion is: " + versionRequired, cout);
            if (versionExisting.equals(versionRequired)) {
                logMessage(dryrun, "DBVersions match, no transform required", cout);
                return;
            }

            TransformVersionResolver resolver = new TransformVersionResolver();
            steps = resolver.getTransformSteps(versionExisting, versionRequired);
        } else {
            steps = new XsltTransform[1];
            steps[0] = new XsltTransform(null, null, xsltFile);
        }
        if (steps == null || steps.length == 0) {
            throw new TransformException("No suitable transforms");
        }
        logMessage(dryrun, "Calculated transform list:", cout);
        for (int i = 0; i < steps.length; i++) {
            logMessage(dryrun, steps[i].toString(), cout);
        }

        if (dryrun) {
            return;
        }

        // The chain works on a copy, so the project file is not touched until the final renames;
        // copyFile goes through the platform default charset.
        File inputTmpFile;
        try {
            inputTmpFile = createTempFile(infile, "transform0");
            copyFile(infile, inputTmpFile);
        } catch (Exception e) {
            throw new TransformException("failed to create temporary input file: " +
                e.getMessage());
        }

        // Each step reads the previous temporary file and writes a new one tagged transform<i+1>;
        // with two steps the chain is transform0, then transform1, then transform2, and each input
        // is deleted once its step has produced output.
        for (int i = 0; i < steps.length; i++) {
            File outputTmpFile;
            try {
                outputTmpFile = createTempFile(infile, "transform" + String.valueOf(i + 1));
                File transform = steps[i].xsltFile;
                try {
                    XmlTransformer.transformFilesWithEncoding(inputTmpFile, transform, outputTmpFile, TagModel.encoding);
                } catch (TransformException te) {
                    // on the first step, retry with the XML declaration switched to iso-8859-1
                    if (i == 0) {
                        // The failed input is swapped for a copy whose utf-8 declaration line is
                        // rewritten, and the old input is deleted; if the retry fails too, the
                        // outer catch turns that into "transform failed".
                        File encodingFixedFile = inputTmpFile;
                        inputTmpFile = createTempFile(infile, "transform" + String.valueOf(i + 1) + "_iso8859fixed");
                        copyFileFixingXmlEncoding(encodingFixedFile, inputTmpFile);
                        encodingFixedFile.delete();
                        XmlTransformer.transformFilesWithEncoding(inputTmpFile, transform, outputTmpFile, TagModel.encoding);
                    } else {
                        throw te;
                    }
                }
            } catch (Exception e) {
                throw new TransformException("transform failed: " + e.getMessage());
            }
            try {
                inputTmpFile.delete();
                inputTmpFile = outputTmpFile;
            } catch (Exception e) {
                throw new TransformException("transform failed: " + e.getMessage());
            }
        }

        // A null outputFile means the result replaces the project file itself.
        if (outputFile == null) {
            outputFile = infile;
        }

        System.gc();

        // keep the previous file as "<name>.0"
        File f0;
        try {
            // The backup name adds ".0" to the whole canonical path, so /srv/tag/HOME.xml becomes
            // /srv/tag/HOME.xml.0; an older backup is deleted first so the rename has a free name.
            f0 = new File(outputFile.getCanonicalPath() + ".0");
        } catch (IOException e) {
            throw new TransformException("Failed to identify zero file.");
        }
        if (f0.exists()) {
            f0.delete();
        }
        System.gc();

        if (outputFile.exists()) {
            outputFile.renameTo(f0);
        }
        System.gc();

        // If this final rename fails, TransformException is thrown and the transformed content is
        // left in the temporary file.
        if (!inputTmpFile.renameTo(outputFile)) {
            throw new TransformException("Failed to rename temp file to project name.");
        }
    }

    /**
     * File.createTempFile creates an empty file with a unique name in the same directory as the
     * given file, such as HOME_transform1_<random>.tmp, so the later renames stay within one
     * directory. The prefix is never shorter than the three characters that createTempFile
     * requires, because the tag is never empty.
     */
    private static File createTempFile(File outputFile, String tag0)
        throws FileNotFoundException, IOException {
        File dir = outputFile.getParentFile();
        String prefix = FileNameUtil.getBaseName(outputFile.getName()) + "_" + tag0 +
            "_";
        File tmp = File.createTempFile(prefix, ".tmp", dir);
        return tmp;
    }

    /**
     * Copies line by line through the default charset; line endings become the platform separator
     * and the last line always ends with a newline.
     */
    private static void copyFile(File infile, File outfile)
        throws FileNotFoundException, IOException {
        BufferedReader in = new BufferedReader(new FileReader(infile));
        PrintWriter out = new PrintWriter(new FileWriter(outfile));

        for (String line = null;
                        (line = in.readLine()) != null;) {
            out.println(line);
            out.flush();
        }

        out.close();
        in.close();
    }

    /**
     * Only a line exactly equal to the utf-8 declaration, with no extra whitespace, is replaced;
     * every other line is copied unchanged.
     */
    private static void copyFileFixingXmlEncoding(File infile, File outfile)
        throws FileNotFoundException, IOException {
        BufferedReader in = new BufferedReader(new FileReader(infile));
        PrintWriter out = new PrintWriter(new FileWriter(outfile));

        String defaultJavaEncoding = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        String specifyJavaEncoding = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>";

        for (String line = null;
                        (line = in.readLine()) != null;) {
            String fileLine = (line.equals(defaultJavaEncoding) ? specifyJavaEncoding : line);
            out.println(fileLine);
            out.flush();
        }

        out.close();
        in.close();
    }

    /**
     * Every message goes to debug; in a dry run it is also sent as a code 199 response, so the
     * caller sees the planned steps.
     */
    private static void logMessage(boolean dryrun, String text, CommandSession cout) {
        if (dryrun) {
            cout.sendResponse(199, text);
        }
        cout.debug(text);
    }

    /**
     * Maps the whole file, decodes it as UTF-8 (bytes that are not valid UTF-8 become replacement
     * characters) and returns the trimmed text between the first tag containing DBVersion and the
     * next '<'; for example "<DBVersion> 2.1 </DBVersion>" gives "2.1". Because '.' stops at line
     * breaks, the tag must sit on one line. A missing match or an IOException gives null.
     */
    private static String readDbVersion(File infile) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(infile);
            FileChannel channel = fis.getChannel();
            MappedByteBuffer mbb = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
            Charset charset = Charset.forName("UTF-8");
            CharBuffer charBuff = charset.decode(mbb);
            Pattern pattern = Pattern.compile("<.*?DBVersion.*?>([^<]*)<");
            Matcher matcher = pattern.matcher(charBuff);
            if (!matcher.find()) {
                return null;
            }
            if (matcher.group(1) == null) {
                return null;
            }
            return matcher.group(1).trim();
        } catch (IOException e) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Works like startProject, with the same exceptions, but calls stop.
     */
    public static void stopProject(String name) throws ProjectException {
        Project p = getProject(name = name.toUpperCase());
        if (p == null) {
            throw new ProjectNameInvalidException("Project not found");
        }
        p.stop();
    }

    /**
     * An invalid name is rethrown as a plain ProjectException, while a valid but unloaded name
     * falls through to a new Project. The project then loads from url (null at startup) and is
     * added to the registry only after load succeeds, so a project that is already registered is
     * reloaded in place and keeps its entry.
     */
    public static void createProject(String name, String url) throws ProjectException {
        String projectName = name.toUpperCase();
        Project p = null;

        try {
            p = getProject(projectName);
        } catch (ProjectNameInvalidException e) {
            throw new ProjectException("Invalid project name");
        } catch (ProjectException e) {
            // not loaded yet
        }
        if (p == null) {
            p = new Project(projectName);
        }
        if (p == null) {
            throw new ProjectException("Unable to create project");
        }
        p.load(url);
        if (!projects.containsKey(projectName.toUpperCase())) {
            projects.put(projectName.toUpperCase(), p);
        }
    }

    /**
     * Saves to url when it is not blank, otherwise to the project's resolved XML file. A malformed
     * URL or a failed file lookup becomes "Invalid filename"; exceptions thrown by save itself
     * reach the caller.
     */
    public static void setProjectUrl(String name, String url) throws ProjectException {
        Project p = getProject(name = name.toUpperCase());
        if (p == null) {
            throw new ProjectNameInvalidException("Project not found");
        }
        URL key = null;

        try {
            if (url != null && url.trim().length() > 0) {
                key = new URL(url);
            } else {
                key = getProjectFile(name).toURL();
            }
        } catch (Exception e) {
            throw new ProjectNameInvalidException("Invalid filename");
        }

        p.save(key);
    }

    /**
     * Closes the project before removing it from the registry and from HandlerRegistry; the key
     * removed is the project's own name upper-cased.
     */
    public static void removeProject(String name) throws ProjectException {
        Project p = getProject(name = name.toUpperCase());
        if (p == null) {
            throw new ProjectException("No project");
        }
        p.close();
        projects.remove(p.name.toUpperCase());
        HandlerRegistry.unregister(p);
    }

    /**
     * oldName is looked up among the project directories, while newName is a path that is resolved
     * against the archive directory when relative. Any failure becomes a ProjectException carrying
     * the original message.
     */
    public static void copyProject(String oldName, String newName, CommandSession cout)
        throws ProjectException {

        cout.debug("old filename=" + getDisplayName(oldName));
        cout.debug("new filename=" + newName);
        File newFile = null;
        File oldFile = null;

        try {
            oldFile = getProjectFile(oldName);
            newFile = resolveFile(newName);
            cout.debug("new project file=" + newFile.getAbsolutePath());
            cout.debug("old project file=" + oldFile.getAbsolutePath());
            FileCopier.copyFile(oldFile, newFile, false,
                "tagdb.xml");
            return;
        } catch (Exception e) {
            throw new ProjectException(e.getMessage());
        }

    }

    /**
     * The reverse of copyProject: the archive file, with a relative name resolved in the archive
     * directory, is copied onto the project's file.
     */
    public static void restoreProject(String projectName, String backupName, CommandSession cout)
        throws ProjectException {

        cout.debug("project filename=" + getDisplayName(projectName));
        cout.debug("archive filename=" + backupName);
        File backupFile = null;
        File projectFile = null;

        try {
            projectFile = getProjectFile(projectName);
            backupFile = resolveFile(backupName);
            cout.debug("restore from file=" + backupFile.getAbsolutePath());
            cout.debug("project file=" + projectFile.getAbsolutePath());
            FileCopier.copyFile(backupFile, projectFile, false,
                "tagdb.xml");
            return;
        } catch (Exception e) {
            throw new ProjectException(e.getMessage());
        }

    }

    /**
     * Unlike copyProject, the target is a project name whose file is found through
     * getNewProjectFile, so it lands among the project directories rather than the archive.
     */
    public static void moveProjectFile(String oldName, String newName, CommandSession cout)
        throws ProjectException {

        cout.debug("old filename=" + getDisplayName(oldName));
        cout.debug("new filename=" + getDisplayName(newName));
        File newFile = null;
        File oldFile = null;

        try {
            oldFile = getProjectFile(oldName);
            newFile = getNewProjectFile(newName);
            cout.debug("new project file=" + newFile.getAbsolutePath());
            cout.debug("old project file=" + oldFile.getAbsolutePath());
            FileCopier2.copyFile(oldFile, newFile);
            return;
        } catch (Exception e) {
            throw new ProjectException(e.getMessage());
        }
    }

    public static boolean renameProject(String oldName, String newName, CommandSession cout)
        throws ProjectException {
        boolean success = false;

        cout.debug("old filename=" + getDisplayName(oldName));

        try {
            File oldFile = getProjectFile(oldName);
            File newFile = getNewProjectFile(newName);
            cout.debug("new project file=" + newFile.getAbsolutePath());
            cout.debug("proj file=" + oldFile.getAbsolutePath());

            // rename the file inside its current directory, then move the directory if needed
            File oldPath = oldFile.getParentFile();
            File newPath = newFile.getParentFile();
            String newName2 = newFile.getName();
            File newFile2 = new File(oldPath, newName2);
            // The returned flag covers only the file rename. For example, moving tag/a/X.xml to
            // tag/b/Y.xml first gives tag/a/Y.xml, then renames directory tag/a to tag/b.
            success = oldFile.renameTo(newFile2);
            if (!oldPath.getAbsolutePath().equals(newPath.getAbsolutePath())) {

                oldPath.renameTo(newPath);
            }
            return success;

        } catch (Exception e) {
            throw new ProjectException(e.getMessage());
        }
    }

    /**
     * Deletes only the XML file and leaves any loaded registry entry in place; returns
     * File.delete's result.
     */
    public static boolean deleteProjectFile(String name, CommandSession cout)
        throws ProjectException {
        boolean success = false;

        cout.debug("filename=" + getDisplayName(name));
        File oldFile = null;

        try {
            oldFile = getProjectFile(name);
            cout.debug("proj file=" + oldFile.getAbsolutePath());
            success = oldFile.delete();
            return success;

        } catch (Exception e) {
            throw new ProjectException(e.getMessage());
        }
    }

    // 1 to 8 characters between ' ' and '`', excluding spaces and characters unsafe in file names
    private static boolean isValidProjectName(String name) {
        if (name == null) {
            return false;
        }
        if (name.length() < 1) {
            return false;
        }
        if (name.length() > 8) {
            return false;
        }

        for (int ii = 0; ii < name.length(); ii++) {
            char ch = name.charAt(ii);
            // The range 32 to 96 lets through space, digits, upper-case letters and punctuation
            // but not lower-case letters, so "home" fails while "HOME" passes; this is why callers
            // upper-case first.
            if (ch < 32 || ch > 96) {
                return false;
            }

            if (ch == '"' || ch == '*' || ch == '/' || ch == ':' || ch == '<' ||
                ch == '>' || ch == '?' || ch == '\\') {
                return false;
            }
            if (ch == ' ') {
                return false;
            }
            if (ch == '!' || ch == '#' || ch == '=' || ch == '@') {
                return false;
            }
        }
        return true;
    }

    /**
     * A leading "//" is dropped before validation, so "//home" finds HOME. A null or invalid name
     * throws ProjectNameInvalidException, and a valid but unregistered name throws
     * ProjectNotLoadedException; createProject relies on this to tell the two cases apart.
     */
    public static Project getProject(String name) throws ProjectException {
        Project project = null;

        if (name == null) {
            throw new ProjectNameInvalidException("Invalid project");
        }

        if (name.startsWith("//")) {
            name = name.substring(2);
        }

        if (!isValidProjectName(name = name.toUpperCase())) {
            throw new ProjectNameInvalidException("Invalid project name");
        }

        project = (Project)projects.get(name.toUpperCase());
        if (project == null) {
            throw new ProjectNotLoadedException("Project not found");
        }
        return project;
    }

    /**
     * Adds the .xml extension and places the file in the directory that
     * ProjectPaths.findProjectDirectory picks under the configured project directory, returning
     * the canonical path.
     */
    public static File getProjectFile(String filename)
        throws FileNotFoundException, IOException {

        String xmlFilename = ProjectPaths.addXmlExtension(filename);
        File dir = null;
        String dirPath = getProjectDir();
        ProjectPaths projectPaths = new ProjectPaths(dirPath);
        dir = projectPaths.findProjectDirectory(filename);
        File file = new File(dir, xmlFilename);
        return file.getCanonicalFile();
    }

    /**
     * Same as getProjectFile, except that the directory comes from ProjectPaths.getProjectFile.
     */
    private static File getNewProjectFile(String name) throws FileNotFoundException, IOException {

        String xmlFilename = ProjectPaths.addXmlExtension(name);
        File dir = null;
        String dirPath = getProjectDir();
        ProjectPaths projectPaths = new ProjectPaths(dirPath);
        dir = projectPaths.getProjectFile(name);
        File file = new File(dir, xmlFilename);
        return file.getCanonicalFile();
    }

    /**
     * An absolute path is used as given; a relative one is taken under the archive directory.
     */
    private static File resolveFile(String filename) throws FileNotFoundException, IOException {

        File projectFile = new File(filename);
        if (!projectFile.isAbsolute()) {
            String dir = getArchiveDir();
            projectFile = new File(dir, filename);
        }
        return projectFile.getCanonicalFile();
    }

    /**
     * A non-empty projectDir is only made canonical; otherwise every configured project directory
     * is joined with ';', as in "/srv/tag;/srv/tag/old". With no directories the result is null.
     */
    public static String getProjectPath(String projectDir)
        throws FileNotFoundException, IOException {

        String path = null;
        if (projectDir != null && !projectDir.equals("")) {

            path = new File(projectDir).getCanonicalPath();
        } else {

            projectDir = getProjectDir();
            ProjectPaths projectPaths = new ProjectPaths(projectDir);
            ArrayList projectDirs = projectPaths.getProjectDirs();
            for (int i = 0; i < projectDirs.size(); i++) {

                if (path != null) {
                    path = path + ";";
                } else {
                    path = "";
                }
                path = path + ((File)projectDirs.get(i)).getCanonicalPath();
            }

        }

        return path;
    }

    /**
     * "archived", in any case, selects the archive directory, and null or blank selects the
     * project directory. File names are stripped of .xml and kept only if they are valid project
     * names, so lower-case file names are dropped and a name found in several directories is kept
     * once. The order is the HashMap's, not sorted.
     */
    public static ArrayList listProjectNames(String projectDir)
        throws FileNotFoundException, IOException {

        String dir = "";

        if (projectDir != null) {
            if (projectDir.equalsIgnoreCase("archived")) {

                dir = getArchiveDir();
            } else {

                dir = projectDir;
            }
        }

        if (dir.trim().equals("")) {
            dir = getProjectDir();
        }

        ProjectPaths projectPaths = new ProjectPaths(dir);
        ArrayList list = projectPaths.listProjectFiles();
        HashMap filteredFiles = new HashMap();
        for (int ii = 0; ii < list.size(); ii++) {
            File dirPlusName = (File)list.get(ii);
            String fileBasename = ProjectPaths.stripXmlExtension(dirPlusName.getName());

            if (isValidProjectName(fileBasename) && (!filteredFiles.containsKey(fileBasename))) {

                filteredFiles.put(fileBasename, dirPlusName);
            }
        }
        ArrayList projectList = new ArrayList(filteredFiles.keySet());
        return projectList;
    }

    private static String getDisplayName(String name) {
        String oldFileName = ProjectPaths.addXmlExtension(name);
        return oldFileName;
    }

    /**
     * Defaults to the relative path "tag/", which resolves against the working directory.
     */
    private static String getProjectDir() {
        return ConfigProperties.getParameter("project.default.dir", "tag/");
    }

    public static String getEnableDir() {
        return "tag/app/enable/";
    }

    private static String getArchiveDir() {
        return ConfigProperties.getParameter("project.default.archive-dir",
            "tag/archived");
    }

    public static String getDefaultProjectName() {
        return defaultProjectName;
    }

    /**
     * Returns the registry keys in natural string order, taken from a TreeSet copy.
     */
    public static String[] getProjectNames() {
        TreeSet orderedNames = new TreeSet(projects.keySet());
        Object[] list = orderedNames.toArray();
        String[] names = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            names[i] = ((String)list[i]);
        }
        return names;
    }

    /**
     * Names come out in the same order as getProjectNames; a project removed after the snapshot is
     * skipped by the null check.
     */
    public static ProjectInfo[] getProjectInfos() {
        Vector infos = new Vector();

        TreeSet orderedNames = new TreeSet(projects.keySet());
        Object[] list = orderedNames.toArray();
        for (int i = 0; i < list.length; i++) {
            String name = (String)list[i];
            Project p = (Project)projects.get(name.toUpperCase());
            if (p != null) {
                infos.add(p.getProjectInfo());
            }
        }
        ProjectInfo[] result = new ProjectInfo[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            result[i] = ((ProjectInfo)infos.get(i));
        }
        return result;
    }

    /**
     * Sums getNetworkCount over every registered project.
     */
    public static int getTotalItemCount() {
        int sum = 0;
        Enumeration e = projects.elements();
        while (e.hasMoreElements()) {
            Project p = (Project)e.nextElement();
            sum += p.getNetworkCount();
        }
        return sum;
    }

    public static synchronized void addNewProject(String name) throws ProjectException {
        registerProject(name = name.toUpperCase());
    }

    // tries the names preferredName1 .. preferredName999 until one can be registered
    public static synchronized Project createTemporaryProject(String preferredName) throws ProjectException {
        Project tmp = null;
        // Any ProjectException from registerProject, for a name that is taken or rejected, moves
        // on to the next number; with preferredName "tmp" and TMP1 taken, the result is TMP2.
        // After 999 tries it gives up.
        for (int i = 1; tmp == null; i++) {
            if (i > 999) {
                throw new ProjectNotLoadedException("Unable to create temporary project");
            }
            String tmpName = preferredName.toUpperCase() + i;

            try {
                registerProject(tmpName);
            } catch (ProjectException pe) {
                continue;
            }

            tmp = (Project)projects.get(tmpName.toUpperCase());
            if (tmp == null) {
                throw new ProjectNotLoadedException("Project not found");
            }
        }
        return tmp;
    }

    /**
     * The key is the name returned by Project.validateName. Putting and then restoring keeps an
     * entry that appeared after the get check, and the database is created only once the new
     * project holds its key.
     */
    private static synchronized void registerProject(String name) throws ProjectException {
        name = name.toUpperCase();
        String projectName = null;

        if ((projectName = Project.validateName(name)) == null) {
            throw new ProjectException("Bad project name");
        }
        Project project = null;

        if ((project = (Project)projects.get(projectName.toUpperCase())) != null) {
            throw new ProjectException("Project already exists");
        }

        project = new Project(projectName);

        Object oldProject;

        if ((oldProject = projects.put(projectName.toUpperCase(), project)) != null) {
            projects.put(projectName.toUpperCase(), oldProject);
            throw new ProjectException("Project already exists");
        }

        project.createDatabase();
    }

    /**
     * Concatenates every project's network list in Hashtable enumeration order into a new list.
     */
    public static List getAllNetworks() {
        List result = new ArrayList();
        Enumeration projectList = projects.elements();
        while (projectList.hasMoreElements()) {
            Project project = (Project)projectList.nextElement();
            result.addAll(project.getNetworkList());
        }
        return result;
    }

    private static int getStateInterval() {
        return stateIntervalSeconds;
    }

    /**
     * run picks the new value up on its next pass; 0 or less stops polling.
     */
    public static void setStateInterval(int seconds) {
        stateIntervalSeconds = seconds;
    }
}
