/*
 * Keeps an in-memory tag database, an Installation tree of networks, applications, groups, units
 * and their children, and moves it between XML files or URLs, the live C-Bus networks and three
 * lookup indexes. load and save marshal the tree with Castor, optionally zipped or gzipped.
 * createProject, updateNetwork and updateUnit build or merge entries from C-Gate networks, while
 * verifyProject only reports differences. rebuildIndex must run after any structural change,
 * because tag-name, OID and address lookups, and the first step of address resolution, read
 * addressHash, stringHash and oidHash rather than the tree. Address strings are resolved first
 * through those indexes, then by walking Castor class descriptors for the remaining path segments.
 */
package unnamed;

import com.brinono.cgate.cbus.app.CBusPhantomGroup;
import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.app.measurement.CBusMeasurementApplication;
import com.brinono.cgate.cbus.app.measurement.MeasurementDevice;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworksCantStartException;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cbus.core.CBusNetworksNoClassException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.dev.CBus2OutputUnit;
import com.brinono.cgate.cbus.dev.CBus2Unit;
import com.brinono.cgate.cbus.dev.CBusGeneralInputUnit;
import com.brinono.cgate.cbus.dev.CBusOutputUnit;
import com.brinono.cgate.cbus.dev.CBusTerminal;
import com.brinono.cgate.cbus.dev.GIUChannel;
import com.brinono.cgate.config.ConfigBundle;
import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.config.ConfigUnknownParameterException;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.NameHashtable;
import com.brinono.cgate.tag.ParentChildHash;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.TagException;
import com.brinono.cgate.tag.TagFilenameException;
import com.brinono.cgate.tag.TagReadException;
import com.brinono.cgate.tag.TagUpdateException;
import com.brinono.cgate.tag.TagVerifyException;
import com.brinono.cgate.tag.TagWriteException;
import com.brinono.cgate.tag.model.Application;
import com.brinono.cgate.tag.model.Channel;
import com.brinono.cgate.tag.model.Config;
import com.brinono.cgate.tag.model.Device;
import com.brinono.cgate.tag.model.Display;
import com.brinono.cgate.tag.model.Group;
import com.brinono.cgate.tag.model.Input;
import com.brinono.cgate.tag.model.Installation;
import com.brinono.cgate.tag.model.InstallationDetail;
import com.brinono.cgate.tag.model.Installer;
import com.brinono.cgate.tag.model.Interface;
import com.brinono.cgate.tag.model.Language;
import com.brinono.cgate.tag.model.Languages;
import com.brinono.cgate.tag.model.Level;
import com.brinono.cgate.tag.model.Location;
import com.brinono.cgate.tag.model.NetVar;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.Output;
import com.brinono.cgate.tag.model.PlayTrigger;
import com.brinono.cgate.tag.model.ProgramBlock;
import com.brinono.cgate.tag.model.Project;
import com.brinono.cgate.tag.model.Property;
import com.brinono.cgate.tag.model.RecordTrigger;
import com.brinono.cgate.tag.model.Route;
import com.brinono.cgate.tag.model.Scene;
import com.brinono.cgate.tag.model.SceneItem;
import com.brinono.cgate.tag.model.TagDLT;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;
import com.brinono.cgate.tag.model.TagsDLT;
import com.brinono.cgate.tag.model.Unit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ResolverException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLContext;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorResolverImpl;

public final class TagModel {
    /**
     * The root of the model. It is null after clear(); then resolveAddress finds nothing,
     * rebuildIndex leaves the indexes as they are, and most update methods throw or return early.
     */
    public Installation installation;

    // ----- Installation indepedent data
    public String projectName="project";
    /**
     * Set by every successful load and save. save(null) writes back to this URL, so it must be set
     * before a save without an explicit target.
     */
    public URL projectUrl=null;

    // OID -> (parent, object, address) entries
    public ParentChildHash oidHash = new ParentChildHash();

    // address -> (parent, object, address) entries
    public ParentChildHash addressHash = new ParentChildHash();

    // tag name -> (parent, object, address) entries
    public ListMultimap stringHash = new ListMultimap();

    /**
     * When true, plain tag names are not looked up for addresses that don't start with "!".
     * getLabels returns null for them, and resolveTokens goes straight to numeric network,
     * application and unit matching.
     */
    public boolean tagPrefix=false;

    public static String basePath;

    public TagModel()
    {
        installation = new Installation();
        // Only the word "yes", in any case, turns the prefix mode on. Any other value, including
        // "true", leaves it off; the default is "no".
        tagPrefix = (ConfigProperties.getParameter("tagname-prefix","no").equalsIgnoreCase("yes")) ? true : false;
    }

    /**
     * save stamps this on files whose version is missing or starts below '2'. load refuses any
     * file whose trimmed DBVersion differs from it.
     */
    public static String dbVersion="2.2";
    public static String encoding="utf-8";

    // ------- release/create/load/find resources
    public final void clear()
    {
        // With the installation dropped and the indexes emptied, lookups return nothing until
        // createProject or load supplies a new tree.
        installation=null;
        if (addressHash!=null)
            addressHash.clear();
        if (oidHash!=null)
            oidHash.clear();
        if (stringHash!=null)
            stringHash.clear();
        // The descriptor resolver takes the class loader of the old installation. It is dropped
        // here and recreated lazily by getResolver or resolveAddress.
        resolver=null;
    }

    // Create the stub project for the given name
    public final void createProject(String pName)
    {
        // A null name keeps the current projectName. createProjectModel then uses it as the
        // project tag and address, and as the C-Gate project to copy networks from.
        if (pName != null)
            projectName = pName;
        // The new tree exists only in memory until save is called, hence dirty.
        dirty = true;
        installation = new Installation();
        installation.setDBVersion(dbVersion);
        installation.setVersion("1.0");
        installation.setModified(new Date());

        // append a blank InstallationDetail and Project
        // so "change" commands will work
        InstallationDetail dd = createInstallationDetail();
        installation.setInstallationDetail(dd);

        Project np = createProjectModel();
        installation.setProject(np);

        // Indexing after the tree is complete gives every new object an OID and makes the project,
        // networks and units addressable. Calling it earlier would index an incomplete
        // installation.
        rebuildIndex();

        logChange("Installation");
    }

    public final void saveToUrl(String spec) throws TagException {
        try {
            // Accepts either a URL or a plain path (see toUrl). A malformed spec surfaces as a
            // TagException carrying the URL error message.
            save(toUrl(spec));
        }
        catch (MalformedURLException e)
        {
            throw new TagException(e.getMessage());
        }
    }

    // A URL, or else a file name (relative to the working directory)
    public static URL toUrl(String spec) throws MalformedURLException {
        try {
            // A string without a known protocol, such as "projects/home.xml", fails here. It is
            // then treated as a file path resolved against the working directory and becomes an
            // absolute file: URL.
            return new URL(spec);
        }
        catch (MalformedURLException e)
        {
            return new File(spec).toURI().toURL();
        }
    }

    // Local file path of a file URL, as load and save use it
    private static String filePathOf(URL url)
    {
        try {
            // Going through a URI decodes escapes such as %20 back into real characters. If the
            // URL is not a valid URI, or new File rejects it (for example because it names a
            // host), the raw, still-encoded URL path is used instead.
            return new File(url.toURI()).getPath();
        }
        catch (URISyntaxException e) {
            return url.getPath();
        }
        catch (IllegalArgumentException e) {
            return url.getPath();
        }
    }

    // Save project into the same file and name as was loaded, or into
    // a new file: creates dirs, writes to a temp file, keeps a backup,
    // compresses for .zip and .gz names
    public final void save(URL projectUrl) throws TagException {
        if (installation == null)
            throw new TagException("No instance available");

        // A null argument means: write back to the URL the model was loaded from or last saved to.
        URL tagurl = projectUrl==null ? this.projectUrl : projectUrl;
        if (tagurl == null)
            throw new TagException("No project instance available");

        // Versions are compared only by their first character. "1.5" is replaced by the current
        // dbVersion, while "2.0" or "3.1" are written unchanged.
        String oldVersion=installation.getDBVersion();

        // if there's no version, or its non numeric, force current database version on write
        if (oldVersion == null || oldVersion.charAt(0) < '2')
            installation.setDBVersion(dbVersion);

        Marshaller m=null;
        Writer w;

        try {
            // Only file URLs get the temp-file, backup and compression handling. Other protocols
            // are written directly through a URLConnection with output enabled.
            if (tagurl.getProtocol().equals("file"))
            {
                File f;
                // For a target "home.xml" the data goes first to "home.xml.new", so the existing
                // file stays intact if marshalling fails part-way.
                String tname = filePathOf(tagurl);
                String tmpname = tname+".new";

                try {
                    f = new File(tname);
                    f = f.getParentFile();
                    // Missing parent directories are created. A bare file name with no parent
                    // component skips this step.
                    if (f != null)
                        f.mkdirs();
                } catch (SecurityException e0) {
                    throw new TagWriteException("Unable to prepare tag directory '"+tagurl.getPath()+"': "+e0.getMessage());
                }

                // regionMatches with a negative offset returns false, so names shorter than the
                // suffix fall through to the plain writer. The check ignores case, so ".ZIP" also
                // selects zip output.
                if (tname.regionMatches(true,tname.length()-4,".zip",0,4))
                {
                    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmpname));
                    // A zip file holds a single entry named "tagdb.xml". load reads whatever the
                    // first entry is, regardless of its name.
                    ZipEntry ze = new ZipEntry("tagdb.xml");
                    zip.putNextEntry(ze);
                    w = new OutputStreamWriter(zip,encoding);
                }
                else if (tname.regionMatches(true,tname.length()-3,".gz",0,3))
                {
                    GZIPOutputStream gzip = new GZIPOutputStream(new FileOutputStream(tmpname));
                    w = new OutputStreamWriter(gzip,encoding);
                } else {
                    w = new OutputStreamWriter(new FileOutputStream(tmpname),encoding);
                }
            } else {
                // Non-file URLs are written as plain XML, whatever their name ends with.
                URLConnection connection = tagurl.openConnection();
                connection.setDoOutput(true);
                w = new OutputStreamWriter(connection.getOutputStream(),encoding);
            }

            m = new Marshaller(w);
            m.setEncoding(encoding);
            m.setSuppressNamespaces(true);
            // Validation before writing stays on unless "tag-validate-db" is set to something
            // other than "yes". A failing tree raises ValidationException, which is reported below
            // with its location.
            m.setValidation(ConfigProperties.getParameter("tag-validate-db","yes").equalsIgnoreCase("yes") ? true : false);
            m.marshal(installation);
            // Closing the writer also closes the zip or gzip stream beneath it. This finishes the
            // compressed data before the file is renamed into place.
            w.close();

            if (tagurl.getProtocol().equals("file"))
            {
                String tname = filePathOf(tagurl);
                String tmpname = tname+".new";
                String bkpname = tname+".old";

                File f,f2,f3;
                // The swap has three steps: delete any old ".old" backup, rename the current file
                // to ".old", then rename ".new" to the real name. After "home.xml" is saved twice,
                // "home.xml.old" holds the previous version. Each failed step throws and leaves
                // the ".new" file where it is.
                f2 = new File(bkpname);
                if (f2.exists()) {
                    if (!f2.delete())
                        throw new TagWriteException("Unable to delete for re-writing, file '"+tname+"'.");
                }

                // keep the previous file as backup
                f = new File(tname);
                if (f.exists()) {
                    if (!f.renameTo(f2))
                        throw new TagWriteException("Unable to rename file '"+tname+"' to '"+f2.getAbsolutePath()+"'.");
                }
                f3 = new File(tmpname);
                if (!f3.renameTo(f))
                    throw new TagWriteException("Unable to rename file '"+tmpname+"' to '"+f.getAbsolutePath()+"'.");
            }

            // Only reached after a complete write, so a failed save keeps the previous projectUrl
            // and dirty flag.
            this.projectUrl = tagurl;
            this.dirty = false;

        } catch (UnknownServiceException e1) {
            throw new TagWriteException("Unable to write to file: "+e1.getMessage());
        } catch (IOException e) {
            throw new TagWriteException("I/O error writing to file "+e.getMessage());
        } catch (MarshalException e2) {
            throw new TagWriteException("Marshalling exception: " +e2.getMessage());
        } catch (ValidationException e3) {
            throw new TagWriteException("Validation exception at: " +e3.getLocation());
        } catch (Exception e4) {
            throw new TagWriteException("Error writing file " +e4.getMessage());
        }
    }

    // getting from xml resource (URL) to inmemory (JavaBeans)
    public final void load(String pName, URL url) throws TagException {
        // Both a project name and a URL are required; when either is missing, no state is changed.
        if (pName == null)
            throw new TagFilenameException("No project name given");

        if (url == null)
            throw new TagFilenameException("No project file given");

        InputStream i = null;
        try {
            // The suffix test uses the URL path for every protocol, so a remote ".gz" or ".zip"
            // resource is decompressed too.
            String name = url.getPath();

            if (url.getProtocol().equals("file"))
            {
                i = new FileInputStream(filePathOf(url));
            }
            else
            {
                URLConnection connection = url.openConnection();
                i = connection.getInputStream();
            }

            InputStreamReader r;

            if (name.regionMatches(true,name.length()-4,".zip",0,4))
            {
                ZipInputStream zip = new ZipInputStream(i);
                // Only the first entry of a zip is read.
                zip.getNextEntry();
                r = new InputStreamReader(zip,encoding);
            }
            else if (name.regionMatches(true,name.length()-3,".gz",0,3))
            {
                GZIPInputStream gzip = new GZIPInputStream(i);
                r = new InputStreamReader(gzip,encoding);
            } else {
                r = new InputStreamReader(i,encoding);
            }

            // Castor builds an Installation tree from the XML. Lenient sequence order lets child
            // elements appear in any order, and whitespace in text content is kept as written.
            Unmarshaller um = new Unmarshaller(Installation.class);
            um.setProperty("org.exolab.castor.xml.lenient.sequence.order","true");
            um.setWhitespacePreserve(true);
            // Uses the same "tag-validate-db" switch as save. With validation off, a structurally
            // incomplete file can still load.
            um.setValidation(ConfigProperties.getParameter("tag-validate-db","yes").equalsIgnoreCase("yes") ? true : false);

            Installation tmpInstall = (Installation)um.unmarshal(r);
            dirty = false;

            String version = tmpInstall.getDBVersion();
            if (version != null)
                version = version.trim();

            // The trimmed version must match exactly: " 2.2 " passes, while "2.1" or a missing
            // DBVersion is rejected with a pointer to the TRANSFORM PROJECT command.
            if (version == null || !version.equals(dbVersion))
                throw new TagReadException("Incompatible project: DBVersion must be "+dbVersion+" - perform a TRANSFORM PROJECT command to fix this");

            // The current installation is replaced only after the version check. A rejected or
            // unreadable file leaves the previous tree and indexes in place.
            installation = tmpInstall;
            Project s = installation.getProject();
            if (s != null) {
                // The project inside the file is renamed to the caller's name, overriding the tag
                // and address it was saved with.
                setTagName(s,pName);
                s.setAddress(pName);
            }
            logChange("Installation");
            // The indexes are rebuilt from the new tree before projectUrl is updated. The rebuild
            // also gives any object lacking a full OID a fresh one.
            rebuildIndex();
            this.projectUrl = url;

        } catch (UnknownServiceException e1) {
            throw new TagReadException("Unable to read file: "+e1.getMessage());

        } catch (IOException e) {
            throw new TagReadException("I/O error reading file "+e.getMessage());

        } catch (MarshalException e2) {
            throw new TagReadException("Unmarshaling exception: " +e2.getMessage());

        } catch (ValidationException e3) {
            throw new TagReadException("Validation exception at: " +e3.getLocation());
        } finally {
            // Closing the underlying stream in every case releases the file or connection even
            // when unmarshalling fails; close errors are ignored.
            if (i != null) {
                try {
                    i.close();
                } catch (IOException e4) {
                }
            }
        }
    }

    // ----- Installation data
    public final Installation getInstallation() { return installation; }

    private String getProjectName()  { return projectName; }
    public final void setProjectName(String d)  { projectName=d; }

    /**
     * When set, change log entries go to this context and include the old and new tag names.
     * Otherwise they go to the registry without them.
     */
    public TagNode logContext; // Optional context used when logging tag changes
    public final void setLogContext(TagNode context)   { logContext=context; }

    /**
     * Set to true only by createProject in this class, and cleared by a successful load or save.
     * Other methods that edit the tree leave it unchanged.
     */
    public boolean dirty=false;
    private boolean isDirty() { return dirty; }

    // Castor class descriptor resolver, created on demand
    public XMLClassDescriptorResolverImpl resolver=null;

    /**
     * Created once with the installation's class loader and a fresh Castor XML context. It is
     * shared with resolveAddress through the resolver field, and clear() resets it.
     */
    public final XMLClassDescriptorResolverImpl getResolver()
    {
        if (resolver == null)
        {
            resolver = new XMLClassDescriptorResolverImpl();
            resolver.setClassLoader(installation.getClass().getClassLoader());
            resolver.setInternalContext(new XMLContext().getInternalContext());
        }
        return resolver;
    }

    public final void updateNetwork(CBusNetwork network, SpecListener seclist, boolean pruneMissing) throws TagUpdateException
    {
        // update the tag info for a network: merges the interface, applications and units
        // known by C-Gate into the tag database, optionally pruning missing units
if (network instanceof PseudoNetwork) return;
        Network n1 = null;

        // The C-Gate network name is the key. The first tag network whose address equals it is
        // reused; otherwise a new network tagged "n" plus the name, for example "n254", is
        // appended to the project.
        String address = network.name;
        String oldNetTagName = null;
        String newNetTagName = null;

        Project projectInstance;

        if (installation == null)
            throw new TagUpdateException("No tag database to update.");

        projectInstance = installation.getProject();
        if (projectInstance == null)
            throw new TagUpdateException("No project defined for Installation.");

        // first need to acquire a matching network or create it
        for (Enumeration ee = projectInstance.enumerateNetwork(); ee.hasMoreElements();)
        {
            Network sptmp = (Network)ee.nextElement();

            String tag= sptmp.getAddress();
            if (tag!=null && tag.equals(address))
            {
                n1 = sptmp;
                break;
            }
        }

        if (n1 == null)
        {
            n1 = new Network();
            n1.setAddress(address);
            setTagName(n1,"n"+address);
            newNetTagName = n1.getTagName();

            projectInstance.addNetwork(n1);
        }
        else
        {
            oldNetTagName =n1.getTagName();
            newNetTagName = oldNetTagName;
        }

        // The network number is always overwritten with "0xff", for new and existing networks
        // alike.
        n1.setNetworkNumber("0xff");

        Interface i1 = n1.getInterface();

        // Reuse the existing interface or create one
        if (i1 == null)
        {
            i1 = new Interface();
            n1.setInterface(i1);
        }

        // Interface type and address are copied from C-Gate. Existing interface properties are
        // left as they are.
        i1.setInterfaceType(network.interfaceType);
        i1.setInterfaceAddress(network.interfaceAddress);

        // Applications are merged before units. Neither step removes applications, and units are
        // removed only when pruneMissing is set.
        syncApplications(n1,network);

        syncUnits(n1,network,seclist,pruneMissing);

        // Rebuilding after the merge makes the new applications, groups and units findable by
        // address and gives them OIDs before the change is logged.
        rebuildIndex();
        // oldNetTagName stays null for a newly created network, so the log shows only the new tag.
        logTagChange(address,oldNetTagName,newNetTagName);
    }

    public final void updateUnit(CBusNetwork cbNet, CBusUnit ziExam,  SpecListener seclist) throws TagUpdateException
    {
        Object oo;
        String addr = cbNet.name;

        // addAddressMatch yields at most one object, the address-index entry at the network name.
        // A network not yet indexed by rebuildIndex therefore raises the error below.
        Vector netlist = new Vector();
        addAddressMatch(addr,netlist);
        if (netlist.size() != 1)
        {
            // not exactly one existing net with that name
            throw new TagUpdateException("Missing or duplicate network");
        }

        oo = netlist.firstElement();
        // The index entry at that address could be any tagged object, so only a Network is
        // accepted.
        if (oo == null || !(oo instanceof Network))
            throw new TagUpdateException("No network found");

        Network n1 = (Network)oo;
        // Only this one unit is merged; other units of the network are not examined.
        syncUnit(n1,cbNet,ziExam);

        rebuildIndex();
    }

    // ----------------------------------
    public final int verifyProject(String pName, SpecListener report) throws TagVerifyException
    {
        // Compare the tag database with the C-Gate project, reporting each difference.
        // The model itself is not changed.
        int nc=0;

        // get C-Gate specification
        CBusNetwork cgNet[];
        Project tagProject = null;
        com.brinono.cgate.project.Project instance = null;
        try {
            // The C-Gate project is fetched by name, and a ProjectException is treated like a
            // missing project.
            instance = ProjectManager.getProject(pName);
        } catch (ProjectException e) {
            instance = null;
        }

        if (instance == null)
            throw new TagVerifyException("No project found");

        if (installation == null)
            throw new TagVerifyException("No tag database to update.");

        tagProject = installation.getProject();
        if (tagProject == null)
            throw new TagVerifyException("No project defined for Installation.");

        Network tagNets[] = tagProject.getNetwork();
        Vector netVec = instance.getNetworks();
        cgNet = (CBusNetwork[])netVec.toArray(new CBusNetwork[0]);

        // One flag per C-Gate network marks those matched by a tag network, so the second loop can
        // report the rest.
        boolean cgNetsOk[] = new boolean[cgNet.length];
        Arrays.fill(cgNetsOk, false);

        // Iterate through tags to get networks in db ... if matched label it as found
        for (int n=0; n < tagNets.length; ++n)
        {
            // Match network name
            // If matched verify the application, groups and unit details
            String addr;

            // Tag networks that are null or have no address are skipped without being counted.
            if (tagNets[n] == null)
                continue;

            addr = tagNets[n].getAddress();
            if (addr==null)
                continue;

            boolean nfound=false;

            for (int i=0; i < cgNet.length; ++i)
            {
                // Networks are paired by exact, case-sensitive equality of tag address and C-Gate
                // network name. Only the first match is verified.
                if (addr.equals(cgNet[i].name))
                {
                    nfound = true;
                    cgNetsOk[i] = true;
                    nc += verifyNetwork(tagNets[n], cgNet[i], report);
                    break;
                }
            }

            if (!nfound)
            {
                // Kind 2 marks entries present only in the tag database, kind 1 those present only
                // in C-Gate, and kind 3 a field mismatch between the two.
                report.accept(new DifferenceRecord(2,addr, null,"C-Gate network not found"));
                nc++;
            }
        }

        // Iterate through C-Gate to find additional networks not in the project
        for (int n=0; n < cgNetsOk.length; ++n) {
            if (cgNetsOk[n] == false) {
                report.accept(new DifferenceRecord(1, null,cgNet[n].name,"No tag database entry for network."));
                nc++;
            }
        }

        // The result counts every reported difference, so zero means both sides agree on
        // everything compared.
        return nc;
    }

    private int verifyNetwork(Network tagNet, CBusNetwork cgNet, SpecListener report)
    {
        // compare a tag database network with the C-Gate network: returns the number of differences
        int nc=0;

        // A missing interface counts as one difference. Interface fields are compared only when
        // the interface exists.
        Interface ii = tagNet.getInterface();
        if (ii == null)
        {
            report.accept(new DifferenceRecord(1,null,cgNet.name,"Missing Interface entry in tag database"));
            nc++;
        }
        else
        {
            nc+=verifyField("InterfaceAddress",report, tagNet.getAddress(), cgNet.name, ii.getInterfaceAddress(), cgNet.interfaceAddress);
            nc+=verifyField("InterfaceType",report, tagNet.getAddress(), cgNet.name, ii.getInterfaceType(), cgNet.interfaceType);
            // Interface-Options/Properties are not significant for mismatches
        }

        // Check Applications
        int i;
        Application appla[] = tagNet.getApplication();

        // Application numbers 0 to 254 are checked. The tag application is found by the last
        // segment of its address, so "254/56" matches number 56.
        for (i = 0; i < 255; ++i)
        {
            Application tagAppla = null;

            int j;
            for (j = 0; j < appla.length; ++j)
            {
                if (Integer.toString(i).equals(lastSegment(appla[j].getAddress())))
                {
                    tagAppla = appla[j];
                    break;
                }
            }

            ApplicationHandler2 zacAppla = null;

            try {
                // Called with false; a null result is taken to mean C-Gate has no application at
                // that number.
                zacAppla = cgNet.getOrCreateApplication(i, false);
            } catch(Throwable t)
            {
                throw t;
            }

            // A number absent on both sides is skipped, and one absent on a single side is
            // reported once. A number present on both sides goes on to the group comparison.
            if (zacAppla != null || tagAppla != null)
            {
                if (zacAppla == null)
                {
                    report.accept(new DifferenceRecord(2,tagAppla.getAddress(),null,"Application not defined in C-Gate"));
                    nc++;
                } else if (tagAppla == null)
                {
                    report.accept(new DifferenceRecord(1,null,zacAppla.settings.getPath(),"Application not defined in tag database"));
                    nc++;
                }
                else
                {
                    nc+=verifyApplication(tagAppla, zacAppla, report);
                }
            }
        }

        // iterate through all units in Tag db
        NameHashtable untNum = new NameHashtable(); // Lookup a unit num from the tag db
        // Tag units are keyed by the last segment of their address, so unit "254/p/12" is found as
        // "12".
        Unit untTagv[] = tagNet.getUnit();
        int u;
        for (u = 0; u < untTagv.length; u++)
            untNum.put(lastSegment(untTagv[u].getAddress()),untTagv[u]);

        // Unlike applications and groups, unit numbers run through 255 inclusive.
        for (u = 0; u <= 255; u++)
        {
            Unit untTag;
            CBusUnit untCg;

            untTag = (Unit)untNum.get(Integer.toString(u));
            untCg = cgNet.getUnit(u);

            if (untTag != null || untCg != null)
            {
                if (untTag == null)
                {
                    // db missing unit known by cgate
                    report.accept(new DifferenceRecord(1,null,untCg.settings.getPath(),"Unit not defined in tag database"));
                    nc++;
                } else if(untCg == null)
                {
                    // db unit not known by C-Gate
                    report.accept(new DifferenceRecord(2,untTag.getAddress(),null,"Unit not defined in C-Gate"));
                    nc++;
                }
                else
                {
                    // compare unit type, firmware, name, catalog number, patch version
                    nc+=verifyUnit(untTag, untCg, report);
                }
            }
        }

        return nc;
    }

    private int verifyApplication(Application tagApp, ApplicationHandler2 zacApp, SpecListener report)
    {
        // compare the groups of a tag database application with C-Gate: returns the number of differences
        int nc=0;
        int g;

        // Groups use the same keying: group "254/56/1" is found as "1". Group numbers 0 to 254 are
        // compared.
        NameHashtable netgNum = new NameHashtable(); // Lookup a group num from the tag db
        Group zacgTagv[] = tagApp.getGroup();
        int n;
        for (n = 0; n < zacgTagv.length; n++)
            netgNum.put(lastSegment(zacgTagv[n].getAddress()),zacgTagv[n]);

        for (g = 0; g < 255; g++)
        {
            Group tagg = (Group)netgNum.get(Integer.toString(g));
            // getStatus yields C-Gate's group for the number, or null when C-Gate has none, which
            // counts as absent.
            Group2 zzg = zacApp.getStatus(g);

            if (tagg != null || zzg != null)
            {
                if (tagg == null)
                {
                    // db missing group known by cgate
                    report.accept(new DifferenceRecord(1,null,zzg.settings.getPath(),"Group not defined in tag database"));
                    nc++;
                } else if(zzg == null)
                {
                    // group not known by C-Gate
                    report.accept(new DifferenceRecord(2,tagg.getAddress(),null,"Group not defined in C-Gate"));
                    nc++;
                }
                else
                {
                    nc+=verifyGroup(tagg, zzg, report);
                }
            }
        }

        return nc;
    }

    private int verifyGroup(Group tagg, Group2 zzg, SpecListener report)
    {
        // compare the area and phantom flags
        int nc=0;
        // The flags are compared as the strings "true" and "false". Phantom on the C-Gate side
        // means the group is a CBusPhantomGroup.
        nc+=verifyField("Area",report, tagg.getAddress(), zzg.settings.getAddressPath(), new Boolean(tagg.getArea()).toString(), new Boolean(zzg.isArea).toString());
        nc+=verifyField("Phantom",report, tagg.getAddress(), zzg.settings.getAddressPath(), new Boolean(tagg.getPhantom()).toString(), new Boolean(zzg instanceof CBusPhantomGroup).toString());
        return nc;
    }

    private int verifyUnit(Unit tagu, CBusUnit zau, SpecListener report)
    {
        int nc=0;
        // compare unit type, firmware, name, catalog number, patch version
        nc+=verifyField("FirmwareVersion",report, tagu.getAddress(), zau.settings.getAddressPath(), tagu.getFirmwareVersion(), zau.version);
        nc+=verifyField("UnitType",report, tagu.getAddress(), zau.settings.getAddressPath(), tagu.getUnitType(), zau.type);
        nc+=verifyField("UnitName",report, tagu.getAddress(), zau.settings.getAddressPath(), tagu.getUnitName(), zau.getShortName());
        nc+=verifyField("CatalogNumber",report, tagu.getAddress(), zau.settings.getAddressPath(), tagu.getCatalogNumber(),zau.catalogNumber);
        nc+=verifyField("PatchVersion",report, tagu.getAddress(), zau.settings.getAddressPath(), tagu.getPatchVersion(), zau.formatPatchVersion());
        // The serial number is compared only for CBus2Unit devices, against their extra info.
        if (zau instanceof CBus2Unit)
        {
            nc+=verifyField("SerialNumber",report, tagu.getAddress(), zau.settings.getAddressPath(), tagu.getSerialNumber(), ((CBus2Unit)zau).getExtraInfo());
        }

        return nc;
    }

    private static int verifyField(String fieldName, SpecListener report, String tagAddr, String zcAddr, String mustBe1, String mustBe2)
    {
        // Does ignore when this datum is not known in one of the sources
        if (mustBe1 == null || mustBe2 == null)
            return 0;

        // Plain string equality, so "4.3" and "4.30" count as a difference.
        if (!mustBe1.equals(mustBe2))
        {
            report.accept(new DifferenceRecord(3,tagAddr, zcAddr,"Field: "+fieldName+" does not match"));
            return 1;
        }

        return 0;
    }

    // ----- Address resolution
    public final Vector findObjects(String addr) throws TagAddressException
    {
        // Parents and descriptors go into throwaway vectors, and only the resolved objects are
        // returned. An empty result is an error, not an empty vector.
        Vector objects=new Vector();
        Vector parents=new Vector();
        Vector tmps=new Vector();
        Vector tmps2=new Vector();

        int n = resolveAddress(addr,objects,tmps,parents,tmps2);
        if (objects.isEmpty())
            throw new TagAddressException("object not found for address");

        return objects;
    }

    // implemented in terms of the resolveAddress method
    public final void collectObjects(String addr, Vector objects, Vector descriptors)
      throws TagAddressException
    {
        Vector tmps=new Vector();
        Vector tmps2=new Vector();
        // Descriptors are appended in the same order as the objects, one per object; the parents
        // are discarded.
        int n = resolveAddress(addr,objects,tmps,descriptors,tmps2);
        if (objects.isEmpty())
            throw new TagAddressException("object not found for address");
    }

    // Assembles objects, their parents and the class descriptors of both
    public final void collectObjectsAndDescriptors(String addr, Vector objects, Vector parents, Vector descriptors, Vector parentDescriptors)
     throws TagAddressException
    {
        // All four vectors receive one element per resolved object, at matching positions.
        int n = resolveAddress(addr,objects,parents,descriptors,parentDescriptors);
        if (objects.isEmpty())
            throw new TagAddressException("object not found for address");
    }

    private int resolveAddress(String addr,Vector objects,Vector parents, Vector descriptors, Vector parentDescriptors)
    throws TagAddressException
    {
        int n = 0, i;
        Object oo;

        // The "//project/" prefix and trailing slashes are stripped, so "//home/254/56/1/" becomes
        // "254/56/1".
        String addr2 = normalizeAddress(addr);
        XMLFieldDescriptor fdh = null;
        XMLClassDescriptor cdh = null;

        while (addr2.endsWith("/"))
            addr2 = addr2.substring(0,addr2.length()-1);

        if (installation == null)
            return 0;

        // Same lazy setup as getResolver, sharing the same field.
        if (resolver == null)
        {
            resolver = new XMLClassDescriptorResolverImpl();
            resolver.setClassLoader(installation.getClass().getClassLoader());
            resolver.setInternalContext(new XMLContext().getInternalContext());
        }

        // The result is discarded and a failure is ignored here. A missing descriptor is caught
        // inside the loop below.
        try {
            resolver.resolve(installation.getClass().getName());
        } catch (ResolverException se) {
        }

        // Use descriptors to crawl down array nodes and leafs
        String part=null;
        Object ooParent=null;
        StringTokenizer tok = new StringTokenizer(addr2,"/",false);
        Vector tmpParents = new Vector();

        // resolveTokens tries the index shortcuts. On success it has already consumed the matched
        // tokens from tok, so the descriptor walk starts at the first unmatched segment.
        Object tmparr[] = resolveTokens(tok,addr2,tmpParents);

        if (tmparr != null && tmparr.length >= 1)
        {
            // A tag name shared by several objects yields several candidates, which this
            // single-result path rejects.
            if (tmparr.length > 1)
            {
                throw new TagAddressException("Address is not unique");
            }

            oo = tmparr[0];
            ooParent = tmpParents.get(0);
        }
        else
        {
            // With no shortcut match, the walk starts at the installation root with a fresh
            // tokenizer over the whole address.
            oo  = installation;
            tok = new StringTokenizer(addr2,"/",false);
        }

        Class classOO;

        while(true)
        {
            int aidx = -1;

            // cdh follows the current parent, so the leaf case can report the parent's descriptor.
            if (ooParent != null) {
                try {
                    cdh = resolver.resolve(ooParent.getClass().getName());
                } catch (ResolverException se) {}
            }

            XMLClassDescriptor ocdh;
            try {
                ocdh = resolver.resolve(oo.getClass().getName());
            } catch (ResolverException e) {
                ocdh = null;
            }

            if (ocdh == null)
                throw new TagAddressException("Path can not be scanned (descriptor error)");

            // a leading "Installation" element is skipped
            try {
                // A segment named "Installation" is skipped wherever it appears. When no segment
                // is left, for example after resolveTokens matched the whole address, the
                // NoSuchElementException returns the current object as the single result.
                part = tok.nextToken();

                if (part.equals("Installation"))
                    part = tok.nextToken();

            } catch (NoSuchElementException e) {
                // leaf: OK
                objects.add(oo);
                parents.add(ooParent);
                descriptors.add(ocdh);
                parentDescriptors.add(cdh);
                return 1;
            }

            // A segment may carry a 1-based index: "Group[2]" selects the second element of the
            // Group array. "[0]" leaves the whole array, while text after "]" or a non-number is
            // rejected.
            int sidx=part.indexOf('[');

            if (sidx >= 0) {
                int eidx= part.indexOf(']');
                if (eidx < 0 || eidx != part.length()-1)
                    throw new TagAddressException("Bad index in address part "+part);

                try {
                     aidx = Integer.parseInt(part.substring(sidx+1,eidx));
                     part = part.substring(0,sidx);
                }
                catch (Exception e1) {
                     throw new TagAddressException("Bad index in address part "+part);
                }
            }

            // The segment must name a field in the current class's XML descriptor. Its handler
            // reads that field's value, which becomes the new current object, and the old object
            // becomes its parent.
            if ((fdh = ocdh.getFieldDescriptor(part,null,null)) == null)
                throw new TagAddressException("Element "+part+" not found.");
            ooParent = oo;
            oo = fdh.getHandler().getValue(oo);

            if (aidx > 0) {
                classOO = oo.getClass();
                if (classOO.isArray()) {
                    try {
                        // An index past the end throws, for example "Group[5]" when there are four
                        // groups. An index on a value that is not an array is ignored.
                        oo = Array.get(oo,aidx-1);
                    } catch (Exception e) {
                        throw new TagAddressException("Index out of range in address part "+part);
                    }
                }
            }
            // The loop ends when no segments remain, so the value from the last field read is the
            // result.
            if (!tok.hasMoreTokens())
                break; // OK, this is the object
        }
        // Got an object, its ancestors and updated descriptors
        if (oo == null)
            throw new TagAddressException("Object is null");

        classOO = oo.getClass();

        // A final array, such as a field read without an index, expands into one result per
        // element, all sharing the same parent. The return value is that element count.
        if (classOO.isArray())
        {
            // Iterate over own array (could have multiple parents)
            for (i=0; i<Array.getLength(oo) ; i++) {
                objects.add(Array.get(oo,i));
                parents.add(ooParent);

                XMLClassDescriptor ocdh = descriptorOf(resolver,Array.get(oo,i).getClass());
                XMLClassDescriptor ocdh0 = descriptorOf(resolver,ooParent.getClass());
                descriptors.add(ocdh);
                parentDescriptors.add(ocdh0);
                n++;
            }
        }
        else {
            objects.add(oo);
            parents.add(ooParent);

            // Descriptor lookups that fail here add null instead of aborting.
            XMLClassDescriptor ocdh = descriptorOf(resolver,oo.getClass());
            XMLClassDescriptor ocdh0 = descriptorOf(resolver,ooParent.getClass());
            descriptors.add(ocdh);
            parentDescriptors.add(ocdh0);
            n=1;
        }

        return n;
    }

    // class descriptor for a class, or null if it can't be resolved
    private static XMLClassDescriptor descriptorOf(XMLClassDescriptorResolverImpl res, Class cls)
    {
        try {
            return res.resolve(cls.getName());
        } catch (ResolverException re) {
            return null;
        }
    }

    // Returns all index entries registered under the given tag name
    public final ArrayList getTagEntries(String addr)
    {
        // Entries come from the tag-name index. Anything that is not a LabeledPair is dropped, and
        // an unknown name gives an empty list, not null.
        ArrayList parents = stringHash.findEntries(addr);
        Object soo;
        int i;
        ArrayList ttv=new ArrayList();

        if (parents != null)
        {
            for (i=0; i<parents.size(); i++)
            {
                soo = parents.get(i);
                if (soo instanceof LabeledPair)
                    ttv.add((LabeledPair)soo);
            }
        }
        return ttv;
    }

    private int addAddressMatch(String addr, Vector listOfMatches)
    {
        Object got;

        addr = normalizeAddress(addr);
        // get returns a single entry, so at most one object is added: the pair's second, which is
        // the indexed object itself, not its parent.
        got = addressHash.get(addr);
        if (got == null)
            return 0;

        listOfMatches.add(((LabeledPair)got).second);

        return 1;
    }

    // May add several entries sharing the same tag name
    private int addEntriesFor(String addr, Vector listOfRecords)
    {
        addr = normalizeAddress(addr);

        // Unlike addAddressMatch, the tag index can hold several objects under one name, and all
        // of them are added.
        Object got[] = stringHash.getEntries(addr);

        if (got == null)
            return 0;

        int s = got.length;

        for (int i=0; i<s; i++) {
            listOfRecords.add(((LabeledPair)got[i]).second);
        }
        return s;
    }

    private String getLabelForOid(String oid)
    {
        LabeledPair got;
        got = oidHash.getEntry(oid);
        if (got != null)
            return got.label;
        else
            return null;
    }

    public final String[] getLabels(String tmpAddr)
    {
        // Resolve the labels for an address (leading "//project/" is stripped)
        // or for an OID given as "!oid"
        int z;

        // normalizeAddress returns null only for a null input.
        String addr=normalizeAddress(tmpAddr);
        if (addr == null)
            return null;

        boolean oidFileLookup = false;
        String[] lab = new String[1];

        // Single label candidate OID lookup
        try {

        // A leading "!" marks an OID. A lone "!" is treated as an ordinary name.
        if (addr.length()> 1 && addr.startsWith("!"))
        {
            oidFileLookup = true;
            addr = addr.substring(1);
        }

        // An OID found in oidHash returns its one stored label at once. For entries made by
        // rebuildIndex, that label is the address passed when indexing. An OID with no label, or
        // an unknown OID, falls through to the tag-name lookup.
        if (oidFileLookup) {
            lab[0] = getLabelForOid(addr);
            if (lab[0] != null) {
                // Fastpath for OID lookup
                return lab;
            }
        }

        } catch (NumberFormatException oiderror) {
            return null;
        }

        // Multiple label candidate lookup
        if (oidFileLookup || !tagPrefix)
        {
            Object parents[];
            z = 0;
            // The stripped OID text or the address is then looked up as a tag name, returning the
            // label of every object sharing it. With tagPrefix on, plain names skip this step.
            parents = stringHash.getEntries(normalizeAddress(addr));
            Vector zz = new Vector();

            if (parents != null) {
                for (z=0;z<parents.length; z++)
                {
                    LabeledPair label = (LabeledPair)parents[z];
                    zz.add(label.label);
                }

                if (zz.size() > 0) {
                    lab = new String[zz.size()];
                    for (z=0;z<zz.size();z++)
                        lab[z] = (String)(zz.get(z));

                    return lab;
                }
            }
        }
        // null, never an empty array, signals no match.
        return null;
    }

    public final String getTagName(String tagAddr)
    {
        if (tagAddr == null)
            return null;

        tagAddr = normalizeAddress(tagAddr);

        // Looks up the exact address in the address index, such as "254/56/1" for group 1 of
        // application 56 on network 254. Levels are not in this index, so their addresses return
        // null.
        Object ooo = addressHash.get(tagAddr);
        if (ooo instanceof LabeledPair)
        {
            LabeledPair k=(LabeledPair)ooo;
            Object oo = k.second;
            if (oo instanceof TaggedCBusEntityType) {
                TaggedCBusEntityType tec = (TaggedCBusEntityType)oo;
                return tec.getTagName();
            }
            else {
                return null;
            }
        }
        return null;
    }

    public final String getOid(String comAddr)
    {
        if (comAddr == null)
            return null;

        comAddr = normalizeAddress(comAddr);

        // Uses the same address lookup as getTagName, but returns the OID.
        Object ooo = addressHash.get(comAddr);
        if (ooo instanceof LabeledPair)
        {
            LabeledPair k = (LabeledPair)ooo;
            Object oo = k.second;
            if (oo instanceof TaggedCBusEntityType) {
                TaggedCBusEntityType tec = (TaggedCBusEntityType)oo;
                return tec.getOID();
            }
            else {
                return null;
            }
        }
        return null;
    }

    // strip a leading "//project/" prefix if present
    private static String normalizeAddress(String addr) {
        if (addr == null)
            return null;

        // "//home/254" becomes "254", and "//ab" with no further slash becomes "". "//", "//x"
        // (length 3 or less) and "///x" (a slash right after "//") are returned unchanged.
        if (addr.startsWith("//"))
        {
            if (addr.length() > 3)
            {
                int sl;
                sl = addr.indexOf("/",2);
                if (sl > 2)
                {
                    return addr.substring(sl+1,addr.length());
                }
                else if (sl == -1)
                {
                    return "";
                }
                else return addr;
            }
            else return addr;
        }

        return addr;
    }

    // Resolves the leading part of an address via the OID, tag name or address indexes,
    // consuming the matched tokens from tok. Returns null if nothing is found.
    private Object[] resolveTokens(StringTokenizer tok, String acts, Vector parents)
    {
        // xts is a private tokenizer for looking ahead; tok belongs to the caller. tok is advanced
        // only when a result is returned, by exactly the number of segments matched (prefixCount).
        StringTokenizer xts = new StringTokenizer(acts,"/",false);
        int prefixCount = 0;
        int i;
        Object o,oo,opp,capture;
        String s;

        if (!xts.hasMoreTokens())
            return null;

        try {
            // The first segment is an OID with "!", a tag name, "P", or a network address.
            s = xts.nextToken(); // P or net
           	prefixCount++;

        } catch (NoSuchElementException e)
        {
            return null;
        }

        boolean oidFileLookup = false;

        if (s.length() > 1 && s.startsWith("!"))
        {
            oidFileLookup = true;
            s = s.substring(1);
        }

        i = 1;

        // optimised treatment for OID lookup
        if (oidFileLookup)
        {
            // An OID hit returns that object and its indexed parent, consuming one segment.
            LabeledPair lookupResult = oidHash.getEntry(s);
            if (lookupResult != null)
            {
                o = lookupResult.second;
                oo = new Object[1];
                ((Object[])oo)[0] = o;

                parents.add(lookupResult.first);
                for (int j=0; j < i; ++j)
                    tok.nextToken();
                return (Object[])oo;
            }
            // else look for combinations of labels
        }

        // attempt lookup of the tag name and return that:
        Object aa[];

        if (oidFileLookup || !tagPrefix) {
            // A tag-name hit returns every object sharing the name, with their parents in the same
            // order. resolveAddress rejects more than one.
            aa = stringHash.getEntries(s);

            if (aa != null)
            {
                // Return every entry sharing the tag name
                int j;
                Object oolist[] = new Object[aa.length];

                for (j=0;j< aa.length; j++) {
                    oolist[j] = ((LabeledPair)(aa[j])).second;
                    parents.add(((LabeledPair)(aa[j])).first);
                }

                // Rely on client to check ordinality
                for (j=0; j < i; ++j)
                    tok.nextToken();

                return oolist;
            }
        }

        // a leading "P" selects units instead of applications
        boolean unitTag = s.equalsIgnoreCase("P");
        // With a leading "P", the network comes from the second segment and the next lookup
        // searches units instead of applications, as in "P/254/12".
        if (unitTag)
        {
            if (xts.hasMoreTokens())
            {
                try {
                    s = xts.nextToken(); // network
                       	prefixCount++;

                } catch (NoSuchElementException e)
                {
                    return null;
                }
            }
            else return null;
        }

        LabeledPair network;
        // The network segment must be an exact address-index key holding a Network. Otherwise
        // there is no shortcut, and the caller walks descriptors from the root.
        network = addressHash.getEntry(s);

        if (network == null)
            return null;	// Need exact.

        oo = network.second;

        if (!(oo instanceof Network))
            return null; // same

        // Drill down while we can find matches and have further segments:
        // if the subsection doesnt exist, just return the top of this subsection

        if (!xts.hasMoreTokens()) {
            // "254" alone resolves to the network, with its indexed parent, the project, recorded.
            for (int tz=0; tz < prefixCount; ++tz)
                tok.nextToken();

            // address resolves to the network alone
            aa = new Object[1];
            aa[0] = oo;
            parents.add(network.first);
            return aa;
        }

        // After a network now expect an application or unit
        {
            String s2local = xts.nextToken();

            prefixCount ++;

            // A "p" or "P" after the network switches to units. "254/p/12" looks up unit 12,
            // matching the address form rebuildIndex uses for units.
            if (s2local.equalsIgnoreCase("P"))
            {
                unitTag = true;
                if (xts.hasMoreTokens())
                {
                    s2local = xts.nextToken();
                    prefixCount ++;
                }
                else return null;
            }

            // Lookup App/Unit field
            Object next = null;

            // Numbers may be decimal or "$" plus hex, so "$38" finds application 56.
            next = unitTag ? findUnit((Network)oo, s2local) : findApplication((Network)oo, s2local);

            if (next == null)
            {
                // The unmatched segment is handed back (prefixCount is reduced) and only the
                // network is returned. That segment is then matched as a field name by the
                // descriptor walk.
                prefixCount --;
                for (int tz=0; tz < prefixCount; ++tz)
                    tok.nextToken();

                aa = new Object[1];
                aa[0] = oo;
                parents.add(network.first);

                return aa;
            }

            oo = next;	// application or unit level

            if (!xts.hasMoreTokens()) {
                for (int tz=0; tz < prefixCount; ++tz)
                    tok.nextToken();

                // address resolves to the unit or application alone
                if (unitTag) {
                    aa = new Object[1];
                    aa[0] = (Unit)oo;
                    // The parent recorded for a unit or application is the network itself
                    // (network.second), whereas a lone network records the project.
                    parents.add(network.second);
                    return aa;
                }

                aa = new Object[1];
                aa[0] = (Application)oo;
                parents.add(network.second);
                return aa;
            }

            // Lookup group, net variable, device or terminal
            s2local = xts.nextToken();
            prefixCount ++;

            opp = oo;

            // For units, the next segment selects an input or output. For applications, it tries
            // groups, then net variables, then devices, taking the first match.
            next = unitTag ? findTerminal((Unit)opp,s2local) : findChild((Application)opp,s2local);

            // As before, an unmatched segment is handed back, and the application or unit becomes
            // the result.
            if(next == null)
            {
                prefixCount--;
                // return the application or unit itself
                for (int tz=0; tz < prefixCount; ++tz)
                    tok.nextToken();

                aa = new Object[1];

                if (unitTag) {
                    aa[0] = (Unit)opp;
                    parents.add(oo);
                    return aa;
                }
                aa[0] = (Application)opp;
                parents.add(oo);
                return aa;
            }

            oo = next;	// group level

            // Lookup channels of devices
            if ((oo instanceof Device) && xts.hasMoreTokens())
            {
                // Only devices go one level deeper, to a channel. "254/56/3/0" selects channel 0
                // of device 3, but only when 3 is not also a group or net variable number.
                s2local = xts.nextToken();

                prefixCount++;
                capture = oo;
                next = findChannel((Device)capture,s2local);

                if (next == null)
                {
                    aa = new Object[1];
                    prefixCount -= 1;
                    aa[0] = capture;
                    for (int tz=0; tz < prefixCount; ++tz)
                        tok.nextToken();

                    parents.add(opp);
                    return aa;
                }

		        oo = next;
                aa = new Object[1];
                aa[0] = (Channel)oo;

                // The channel was found, so every segment up to it is consumed.
                for (int tz=0; tz < prefixCount; ++tz)
                    tok.nextToken();

                parents.add(capture);
                return aa;
            }
            else
            {
                // A group, net variable, input or output was reached, or a device with no further
                // segment. The matched segments are consumed, and any remaining ones, such as a
                // field below it, are left to the descriptor walk.
                for (int tz=0; tz < prefixCount; ++tz)
                    tok.nextToken();

                aa = new Object[1];
                aa[0] = oo;
                parents.add(opp);
                return aa;
            }
        }
    }

    private Unit findUnit(Network n, String addr)
    {
        int i = indexOfUnit(n,addr);
        if (i < 0)
            return null;

        return n.getUnit(i);
    }

    private int indexOfUnit(Network n,String addr)
    {
        int i;

        // "$" means hex: "$0C" becomes "12" before comparison, and a non-hex value throws
        // NumberFormatException to the caller. The comparison is textual, so "012" does not match
        // unit 12.
        if (addr.startsWith("$"))
        {
            addr = addr.substring(1,addr.length());
            addr = Integer.valueOf(addr,16).toString();
        }

        Unit ut[] = n.getUnit();

        for (i=0; i< ut.length; ++i)
            if (addr.equals(lastSegment(ut[i].getAddress())))
                return i;

        return -1;
    }

    private Application findApplication(Network n, String addr)
    {
        int i = indexOfApplication(n,addr);
        if (i < 0)
            return null;

        return n.getApplication(i);
    }

    private int indexOfApplication(Network n,String addr)
    {
        int i;

        if (addr.startsWith("$"))
        {
            addr = addr.substring(1,addr.length());
            addr = Integer.valueOf(addr,16).toString();
        }

        Application ut[] = n.getApplication();

        for (i=0; i< ut.length; ++i)
            if (addr.equals(lastSegment(ut[i].getAddress())))
                return i;

        return -1;
    }

    private Object findChild(Application n,String addr)
    {
        Object o=null;
        // A group wins over a net variable or device with the same number.
        o = findGroup(n,addr);
        if (o != null)
            return o;

        o = findNetVar(n,addr);
        if (o != null)
            return o;

        o = findDevice(n,addr);

        return o;
    }

    public final Group findGroup(Application n, String addr)
    {
        int i = indexOfGroup(n,addr);
        if (i < 0)
            return null;

        return n.getGroup(i);
    }

    /**
     * Same numbering rules as indexOfUnit; returns the array position, or -1 when no group
     * matches.
     */
    public final int indexOfGroup(Application n,String addr)
    {
        int i;

        if (addr.startsWith("$"))
        {
            addr = addr.substring(1,addr.length());
            addr = Integer.valueOf(addr,16).toString();
        }

        Group ut[] = n.getGroup();

        for (i=0; i< ut.length; ++i)
            if (addr.equals(lastSegment(ut[i].getAddress())))
                return i;

        return -1;
    }

    private NetVar findNetVar(Application n, String addr)
    {
        int i = indexOfNetVar(n,addr);
        if (i < 0)
            return null;

        return n.getNetVar(i);
    }

    private int indexOfNetVar(Application n,String addr)
    {
        int i;

        if (addr.startsWith("$"))
        {
            addr = addr.substring(1,addr.length());
            addr = Integer.valueOf(addr,16).toString();
        }

        NetVar ut[] = n.getNetVar();

        for (i=0; i< ut.length; ++i)
            if (addr.equals(lastSegment(ut[i].getAddress())))
                return i;

        return -1;
    }

    private Device findDevice(Application n, String addr)
    {
        int i = indexOfDevice(n,addr);
        if (i < 0)
            return null;

        return n.getDevice(i);
    }

    private int indexOfDevice(Application n,String addr)
    {
        int i;

        if (addr.startsWith("$"))
        {
            addr = addr.substring(1,addr.length());
            addr = Integer.valueOf(addr,16).toString();
        }

        Device ut[] = n.getDevice();

        for (i=0; i< ut.length; ++i)
            if (addr.equals(lastSegment(ut[i].getAddress())))
                return i;

        return -1;
    }


    private Channel findChannel(Device n, String addr)
    {
        int i = indexOfChannel(n,addr);
        if (i < 0)
            return null;

        return n.getChannel(i);
    }

    private int indexOfChannel(Device n,String addr)
    {
        int i;

        if (addr.startsWith("$"))
        {
            addr = addr.substring(1,addr.length());
            addr = Integer.valueOf(addr,16).toString();
        }

        Channel ut[] = n.getChannel();

        for (i=0; i< ut.length; ++i)
            if (addr.equals(lastSegment(ut[i].getAddress())))
                return i;

        return -1;
    }

    private Object findTerminal(Unit n, String addr)
    {
        // Both lists are searched, and an input with the number takes precedence over an output
        // with it.
        int i = indexOfOutput(n,addr);
        int j = indexOfInput(n,addr);

        if (j >= 0)
            return n.getInput(j);

        if (i >= 0)
            return n.getOutput(i);

        return null;
    }

    private int indexOfOutput(Unit n,String addr)
    {
        int i;

        if (addr.startsWith("$"))
        {
            addr = addr.substring(1,addr.length());
            addr = Integer.valueOf(addr,16).toString();
        }

        Output ut[] = n.getOutput();

        for (i=0; i< ut.length; ++i)
            if (addr.equals(lastSegment(ut[i].getAddress())))
                return i;

        return -1;
    }

    private int indexOfInput(Unit n,String addr)
    {
        int i;

        if (addr.startsWith("$"))
        {
            addr = addr.substring(1,addr.length());
            addr = Integer.valueOf(addr,16).toString();
        }

        Input ut[] = n.getInput();

        for (i=0; i< ut.length; ++i)
            if (addr.equals(lastSegment(ut[i].getAddress())))
                return i;

        return -1;
    }



    // preconditions: addr is unique
    public final int getLevelValue(String levelRef, String addr) throws java.lang.NumberFormatException
    {
        String dummys = null;

        if (levelRef == null || addr == null)
            throw new NumberFormatException("Bad tag or address");

        Object sittingDuck;
        Vector ducks = new Vector();

        // addr must be an exact address-index key of a NetVar, such as "254/56/3". Levels of
        // groups are not searched, and any other object or an unknown address throws.
        int nah = addAddressMatch(addr,ducks);

        if (nah != 1)
            throw new NumberFormatException("Bad tag or address");

        sittingDuck = ducks.get(0);

        if (sittingDuck instanceof NetVar)
        {
            NetVar sitter = (NetVar)sittingDuck;
            Level funk[] = sitter.getLevel();

            if (funk != null)
            {
                for (int i=0; i< funk.length; ++i)
                {
                    String lev = funk[i].getTagName();
                    // The level is chosen by tag name, not by address, and the first level with
                    // that name wins. Its value is checked by AddressResolver.parseNumberInRange
                    // against 0 to 255.
                    if (lev != null && lev.equals(levelRef))
                    {
                        dummys = funk[i].getValue();
                        return AddressResolver.parseNumberInRange(dummys,0,255);
                    }
                }
            }
        }
        throw new NumberFormatException("Tag not found");
    }

    // ----------------------------------
    private static InstallationDetail createInstallationDetail()
    {
        // Every descriptive field gets the "[unknown]" placeholder except host name and OS, which
        // come from the running machine. An unresolvable local host keeps the placeholder.
        InstallationDetail detail = new InstallationDetail();

        Installer installer = new Installer();
        installer.setName("[unknown]");
        detail.setInstaller(installer);
        detail.setHardwareLocation("[unknown]");
        detail.setSystemLocation("[unknown]");

        String hostName = "[unknown]";

        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e3) {
        	hostName = "[unknown]";
        }

        detail.setHostname(hostName);
        detail.setOSName(System.getProperty("os.name"));
        detail.setOSVersion(System.getProperty("os.version"));
        detail.setHardwarePlatform("[unknown]");
        detail.setMaintenanceEmail("[unknown]");

        return detail;
    }

    private Project createProjectModel()
    {
        // Builds the Project node that createProject installs. Its tag and address are
        // projectName, and it is filled with networks copied from the C-Gate project of the same
        // name.
        Project spd = new Project();

        // Tag and address are both the project name
        setTagName(spd,projectName);
        spd.setAddress(projectName);
        spd.setDescription("C-Bus project generated from live network by C-Gate "+BuildInfo.getVersion());

        // NETWORKS: create an entry for each network known by C-Gate
        addNetworksFromCBus(projectName,spd);

        return spd;
    }

    private void addNetworksFromCBus(String pName, Project pd)
    {
        CBusNetwork nn;
        Vector nv = null;
        com.brinono.cgate.project.Project i;

        try {
            // When no C-Gate project has that name, the Project stays without networks rather than
            // failing.
            i = ProjectManager.getProject(pName);
        } catch (ProjectException e) {
            i = null;
        }

        if (i != null) {
            nv = i.getNetworks();
            if (nv != null) {
                Enumeration e0 = nv.elements();
                while (e0.hasMoreElements())
                {
                    nn = (CBusNetwork)e0.nextElement();

                    // Pseudo networks are skipped, as in updateNetwork and applyNetworkManager.
                    if (nn instanceof PseudoNetwork) { continue; }

                    Network n = new Network();
                    // The network tag is "n" plus the C-Gate name, for example "n254"; the network
                    // number is always "0xff".
                    setTagName(n,"n"+nn.name);
                    n.setAddress(nn.name);
                    n.setNetworkNumber("0xff");

                    Interface s = new Interface();
                    s.setInterfaceType(nn.interfaceType);
                    s.setInterfaceAddress(nn.interfaceAddress);
                    n.setInterface(s);

                    addApplications(n,nn);
                    addUnits(n,nn);

                    pd.addNetwork(n);
                }
            }
        }
    }

    private void addApplications(Network n, CBusNetwork nn)
    {
        int appla;
        // Application numbers 0 to 254 are probed. Each existing one becomes an Application tagged
        // "n<network>_a<number>", for example "n254_a56", with address "56". Its children are
        // added before it is attached.
        for (appla = 0; appla < 255; ++appla)
        {
            ApplicationHandler2 aa = null;

            try {
                aa = nn.getOrCreateApplication(appla, false);
            } catch (Throwable ble)
            {
                throw ble;
            }

            if (aa != null)
            {
                Application a = new Application();
                String tag = "n"+nn.name+"_"+"a"+Integer.toString(appla);
                setTagName(a,tag);
                a.setAddress(Integer.toString(appla));
                addChildren(a,aa);
                n.addApplication(a);
            }
        }
    }

    private void addChildren(Application a, ApplicationHandler2 hh)
    {
        String tag;

        // -------------------------- Lighting Group or Range values as Groups
        if (hh instanceof CBusLightingApplication)
        {
            int i;

            // Lighting applications map each existing group 0 to 254 to a Group tagged from the
            // application tag, for example "n254_a56_g1". The area flag is copied and phantom
            // groups are marked.
            for (i=0; i<255; i++)
            {
                Group2 group = hh.getStatus(i);
                if (group != null) {
                    Group g = new Group();

                    tag = a.getTagName()+"_"+"g"+Integer.toString(i);
                    setTagName(g,tag);
                    g.setAddress(Integer.toString(i));
                    g.setArea(group.isArea);
                    g.setPhantom(group instanceof CBusPhantomGroup);

                    a.addGroup(g);
                }
            }
            return;
        }

        // -------------------------- Measurement Devices as Devices
        if (hh instanceof CBusMeasurementApplication)
        {
            int i;

            CBusMeasurementApplication ma = (CBusMeasurementApplication)hh;

            // Measurement applications map devices, up to the count returned by getTimeout(), to
            // Devices tagged "..._d3". Each device channel becomes a Channel tagged "..._d3_c0";
            // channel addresses start at 0.
            for (i=0; i<ma.getTimeout(); i++)
            {
                MeasurementDevice d = ma.getMeasurementDevice(i);
                if (d != null) {
                    Device g = new Device();

                    tag = a.getTagName()+"_"+"d"+Integer.toString(i);
                    setTagName(g,tag);
                    g.setAddress(Integer.toString(i));
                    for (int ch = 0; ch<MeasurementDevice.getChannelCount(); ch++) {
                        com.brinono.cgate.cbus.app.measurement.Channel chan = d.getChannel(ch);
                        if (chan != null) {
                            Channel dc = new Channel();
                            tag = g.getTagName()+"_"+"c"+Integer.toString(ch);
                            setTagName(dc,tag);
                            dc.setAddress(Integer.toString(ch));
                            g.addChannel(dc);
                        }
                    }
                    a.addDevice(g);
                }
            }
            return;
        }

        // -------------------------- generic Apps as Net Variable containers
        int i;

        // Any other application maps each existing item, up to getTimeout(), to a NetVar tagged
        // "..._nv4". Exactly one of the three branches runs per application.
        for (i=0; i < hh.getTimeout(); i++)
        {
            ApplicationHandler item = hh.getItem(i);
            if (item != null) {
                NetVar g = new NetVar();

                tag = a.getTagName()+"_"+"nv"+Integer.toString(i);
                setTagName(g,tag);
                g.setAddress(Integer.toString(i));
                a.addNetVar(g);
            }
        }
    }

    private void addUnits(Network n, CBusNetwork nn)
    {
        // Unit numbers 0 to 255 are probed. Unit tags extend the network tag, for example
        // "n254_u12", and the C-Gate type, firmware, short name, catalog number and patch version
        // are copied.
        for (int u=0; u<256; u++)
        {
            CBusUnit unt = nn.getUnit(u);

            if (unt != null) {
                Unit ut = new Unit();
                String tag = n.getTagName()+"_"+"u"+Integer.toString(u);
                setTagName(ut,tag);
                ut.setAddress(Integer.toString(u));
                ut.setUnitType(unt.type);
                ut.setFirmwareVersion(unt.version);
                ut.setUnitName(unt.getShortName());
                ut.setCatalogNumber(unt.catalogNumber);
                ut.setPatchVersion(unt.formatPatchVersion());

                if (unt instanceof CBusOutputUnit)
                {
                    CBusOutputUnit anOutput = (CBusOutputUnit)unt;
                    int tc = anOutput.terminalCount,terml;

                    for (terml=0; terml < tc; terml++)
                    {
                        Output que = new Output();
                        // Output terminals are numbered from 1: terminal index 0 becomes output
                        // "1", tagged "n254_u12_o1".
                        que.setAddress(Integer.toString(terml+1));
                        tag = ut.getTagName()+"_"+"o"+Integer.toString(terml+1);
                        setTagName(que,tag);
                        ut.addOutput(que);
                    }
                }
                if (unt instanceof CBus2OutputUnit)
                {
                    CBus2OutputUnit anOutput = (CBus2OutputUnit)unt;
                    int tc = anOutput.terminalCount,terml;

                    for (terml=0; terml < tc; terml++)
                    {
                        Output que = new Output();
                        que.setAddress(Integer.toString(terml+1));
                        tag = ut.getTagName()+"_"+"o"+Integer.toString(terml+1);
                        setTagName(que,tag);
                        ut.addOutput(que);
                    }
                }

                if (unt instanceof CBus2Unit)
                    ut.setSerialNumber(((CBus2Unit)unt).getExtraInfo());

                // General input channels are also numbered from 1, tagged with "_c", for example
                // "n254_u12_c1".
                if (unt instanceof CBusGeneralInputUnit) {
                    CBusGeneralInputUnit gui = (CBusGeneralInputUnit)unt;
                    int tc = gui.getChannelCount();
                    for (int cha=0;cha < tc;cha++)
                    {
                        Input input = new Input();
                        input.setAddress(Integer.toString(cha+1));
                        tag=ut.getTagName()+"_"+"c"+Integer.toString(cha+1);
                        setTagName(input,tag);
                        ut.addInput(input);
                    }
                }

                // Each cached memory entry becomes a ProgramBlock holding its hex data, hex start
                // address and type name. applyUnitsTo later turns these back into MemoryRequests.
                Enumeration e1 = unt.getCacheEntries();
                if (e1 != null)
                {
                    while (e1.hasMoreElements())
                    {
                        MemoryRequest memEntry = (MemoryRequest)e1.nextElement();

                        ProgramBlock xxc = new ProgramBlock();
                        xxc.setBytes(memEntry.getDataHex());
                        xxc.setStart(memEntry.getAddressHex());
                        xxc.setType(memEntry.getTypeName());
                        ut.addProgramBlock(xxc);
                    }
                }
                n.addUnit(ut);
            }
        }
        return;
    }

    // mirror newly discovered applications/groups etc
    private void syncApplications(Network n, CBusNetwork nn)
    {
        int appla;
        // Uses the same 0 to 254 probe as addApplications, but keeps existing tag applications and
        // creates only missing ones. Applications no longer in C-Gate stay in the database.
        for (appla = 0; appla < 255; ++appla)
        {
            ApplicationHandler2 aa = null;

            try {
                aa = nn.getOrCreateApplication(appla, false);
            } catch (Throwable ble)
            {
                throw ble;
            }

            if (aa != null)
            {
                Application a = findApplication(n,Integer.toString(appla));
                if (a == null)
                {
                    a = new Application();

                    setTagName(a,"n"+nn.name+"_"+"a"+Integer.toString(appla));
                    a.setAddress(Integer.toString(appla));
                    n.addApplication(a);
                }
                // Children are merged for both new and existing applications.
                syncChildren(a,aa);
            }
        }
    }

    private void syncChildren(Application a, ApplicationHandler2 hh)
    {
        // -------------------------- Lighting Group or Range values as Groups
        if (hh instanceof CBusLightingApplication)
        {
            int i;
            for (i=0; i<255; i++)
            {
                Group2 group = hh.getStatus(i);
                if (group != null) {

                    // Existing groups keep their tag names, and only their area and phantom flags
                    // are refreshed. Groups C-Gate no longer has are kept.
                    int gpi = indexOfGroup(a,Integer.toString(i));
                    Group g = null;

                    if (gpi < 0)
                    {
                        g = new Group();
                        setTagName(g,a.getTagName()+"_"+"g"+Integer.toString(i));
                        g.setAddress(Integer.toString(i));
                        a.addGroup(g);
                    }
                    else
                        g = a.getGroup(gpi);

                    if (g != null) {
                        g.setArea(group.isArea);
                        g.setPhantom(group instanceof CBusPhantomGroup);
                    }
                }
            }
            return;
        }

        // -------------------------- Measurement Devices as Devices
        if (hh instanceof CBusMeasurementApplication)
        {
            int i;

            CBusMeasurementApplication ma = (CBusMeasurementApplication)hh;

            for (i=0; i<ma.getTimeout(); i++)
            {
                MeasurementDevice d = ma.getMeasurementDevice(i);

                if (d != null) {
                    // get existing device
                    int gpi = indexOfDevice(a,Integer.toString(i));
                    Device g = null;

                    if (gpi < 0)
                    {
                        g = new Device();
                        setTagName(g,a.getTagName()+"_"+"d"+Integer.toString(i));
                        g.setAddress(Integer.toString(i));
                        a.addDevice(g);
                    }
                    else
                        g = a.getDevice(gpi);

                    // Channels are the one level here that is pruned as well as added.
                    syncChannels(d,g);
                }
            }
            return;
        }

        // -------------------------- generic Apps as Net Variable containers
        int i;

        // Net variables are only added when missing; existing ones are left unchanged.
        for (i=0; i < hh.getTimeout(); i++)
        {
            ApplicationHandler item = hh.getItem(i);
            if (item != null) {

                int gpi = indexOfNetVar(a,Integer.toString(i));
                NetVar g = null;

                if (gpi < 0)
                {
                    g = new NetVar();
                    setTagName(g,a.getTagName()+"_"+"nv"+Integer.toString(i));
                    g.setAddress(Integer.toString(i));
                    a.addNetVar(g);
                }
                else
                    g = a.getNetVar(gpi);
            }
        }
    }

    private void syncChannels(MeasurementDevice cb, Device local)
    {
        // must sync remote and local states: device->channel
        int j;
        // For each channel number, a local channel that C-Gate lacks is removed and a missing one
        // is added. Positions are looked up again for every number, so removing one entry does not
        // upset later numbers.
        for (j=0; j<MeasurementDevice.getChannelCount() ; j++)
        {
            com.brinono.cgate.cbus.app.measurement.Channel chan = cb.getChannel(j);
            int cci = indexOfChannel(local,Integer.toString(j));

            if (chan == null && cci >= 0) {
                local.removeChannelAt(cci);
                continue;
            }

            if (chan != null && cci < 0) {
                Channel dc = new Channel();
                setTagName(dc,local.getTagName()+"_"+"c"+Integer.toString(j));
                dc.setAddress(Integer.toString(j));
                local.addChannel(dc);
            }
        }
    }

    private void syncUnits(Network local, CBusNetwork remote, SpecListener seclist, boolean pruneMissing)
    {
        // Covers every unit number 0 to 255. Without pruneMissing, a unit absent from C-Gate is
        // kept; with it, the unit is removed from the model, and the indexes catch up at the next
        // rebuildIndex.
        for (int j=0; j<=255; j++)
        {
            CBusUnit cb = remote.getUnit(j);
            int iui = indexOfUnit(local,Integer.toString(j));

            if (cb == null && iui >= 0) {
                if (!pruneMissing)
                    continue;

                // Unit not found in C-Gate, remove from db
                local.removeUnitAt(iui);
                continue;
            }
            // syncUnit returns immediately for a null C-Gate unit, so numbers absent on both sides
            // cost nothing.
            syncUnit(local,remote,cb);
        }
    }

    private void syncUnit(Network local, CBusNetwork remote, CBusUnit innerUnit)
    {
        if (innerUnit == null)
            return;

        String tag;
        // The unit is located by the number C-Gate reports, compared with the last segment of each
        // tag unit address.
        int j=innerUnit.address;
        int iui = indexOfUnit(local,Integer.toString(j));
        Unit ut = null;

        // A unit number new to the database gets a fresh Unit tagged "n", then the network name,
        // "_u" and the number.
        if (iui < 0)
        {
            ut = new Unit();
            tag = "n"+remote.name+"_"+"u"+Integer.toString(j);
            setTagName(ut,tag);
            ut.setAddress(Integer.toString(j));
            local.addUnit(ut);
        }
        else
        {
            ut = local.getUnit(iui);

            String zt  = ut.getUnitType();
            String zf  = ut.getFirmwareVersion();
            String zbt = innerUnit.type;
            String zbf = innerUnit.version;

            // A stored unit is reused only when both its type and firmware are present and equal
            // to C-Gate's. A null stored value counts as a mismatch.
            if (!(zt!= null && zt.equals(zbt))
                || !(zf!= null && zf.equals(zbf)))
            {
                // type or firmware differs: move the old entry aside and create a new one
                removeAddress(ut);
                // The old Unit stays in the model with a null address. It keeps its tag name and
                // OID but no longer matches by number, and applyUnitsTo skips it because its
                // address no longer parses.
                ut.setAddress(null);

                Log.logEvent(5,752,TagDatabaseManager.getRegistry(), "Unmatched unit moved aside, OID="+ut.getOID());

                // The replacement gets the standard tag, so after the next rebuildIndex both units
                // are indexed under the same tag name.
                ut = new Unit();
                tag = "n"+remote.name+"_"+"u"+Integer.toString(j);
                setTagName(ut,tag);

                ut.setAddress(Integer.toString(j));
                local.addUnit(ut);
            }
        }

        // Id is new or matched so update state
        ut.setUnitType(innerUnit.type);
        ut.setFirmwareVersion(innerUnit.version);
        ut.setUnitName(innerUnit.getShortName());
        ut.setCatalogNumber(innerUnit.catalogNumber);
        ut.setPatchVersion(innerUnit.formatPatchVersion());

        if (innerUnit instanceof CBus2Unit)
            ut.setSerialNumber(((CBus2Unit)innerUnit).getExtraInfo());

        // Program blocks are replaced wholesale with C-Gate's current cache entries.
        ut.removeAllProgramBlock();
        Enumeration pbs = innerUnit.getCacheEntries();

        if (pbs != null) {
            while (pbs.hasMoreElements())
            {
                MemoryRequest memEntry = (MemoryRequest)pbs.nextElement();

                ProgramBlock xxc = new ProgramBlock();
     	        xxc.setBytes(memEntry.getDataHex());
    	        xxc.setStart(memEntry.getAddressHex());
    	        xxc.setType(memEntry.getTypeName());
                ut.addProgramBlock(xxc);
            }
        }

        // Inputs and outputs are only added, never removed.
        syncInputs(ut,innerUnit);
        syncOutputs(ut,innerUnit);
    }

    private void syncInputs(Unit ut, CBusUnit cb)
    {
        int j;

        if (cb instanceof CBusGeneralInputUnit)
        {
            CBusGeneralInputUnit input = (CBusGeneralInputUnit)cb;
            int tc = input.getChannelCount(), terml;

            for (terml=0; terml < tc; terml++)
            {
                // Channels are fetched by 1-based number and stored with that number as address,
                // tagged with "_i", for example "n254_u12_i1".
                GIUChannel chan = input.getChannel(terml+1);
                if (chan != null)
                {
                    j=indexOfInput(ut,Integer.toString(terml+1));
                    if (j < 0)
                    {
                        Input co = new Input();
                        co.setAddress(Integer.toString(terml+1));
                        setTagName(co,ut.getTagName()+"_"+"i"+Integer.toString(terml+1));
                        ut.addInput(co);
                    }
                }
                else
                {
                    j = indexOfInput(ut,Integer.toString(terml+1));
                }
            }
        }
    }

    private void syncOutputs(Unit ut, CBusUnit cb)
    {
        int j;
        CBusTerminal terml;

        if (cb instanceof CBusOutputUnit)
        {
            CBusOutputUnit anOutput = (CBusOutputUnit)cb;
            int tc = anOutput.terminalCount, terml2;

            for (terml2=0; terml2 < tc; terml2++)
            {
                // Terminals are fetched by 0-based index but stored 1-based, so terminal 0 becomes
                // output "1".
                terml = anOutput.getTerminal(terml2);
                if (terml != null)
                {
                    j=indexOfOutput(ut,Integer.toString(terml2+1));
                    if (j < 0)
                    {
                        Output co = new Output();
                        co.setAddress(Integer.toString(terml2+1));
                        setTagName(co,ut.getTagName()+"_"+"o"+Integer.toString(terml2+1));
                        ut.addOutput(co);
                    }
                }
                else
                {
                    j = indexOfOutput(ut,Integer.toString(terml2+1));
                }
            }
        }
        else if (cb instanceof CBus2OutputUnit)
        {
            CBus2OutputUnit anOutput = (CBus2OutputUnit)cb;
            int tc = anOutput.terminalCount, terml2;

            for (terml2=0; terml2 < tc; terml2++)
            {
                terml = anOutput.getTerminal(terml2);
                if (terml != null)
                {
                    j=indexOfOutput(ut,Integer.toString(terml2+1));
                    if (j < 0)
                    {
                        Output co = new Output();
                        co.setAddress(Integer.toString(terml2+1));
                        setTagName(co,ut.getTagName()+"_"+"o"+Integer.toString(terml2+1));
                        ut.addOutput(co);
                    }
                }
                else
                {
                    j = indexOfOutput(ut,Integer.toString(terml2+1));
                }
            }
        }
        return;
    }

    // ----------------------- network manager to tag database
    public final boolean applyNetworkManager(CBusNetworkManager mgr)
    {
        // adds or updates a tag database network (and its interface) for each
        // network known by the network manager

        if (installation == null)
            return false;

        Project in = installation.getProject();
        if (in==null)
            return false;

        Enumeration e;
        // Each non-pseudo network of the manager is matched to a tag network by exact address
        // equality.
        Vector nets = mgr.networks;

        String netAddr=null;
        String interfaceType,interfaceAddress,interfaceOptions;
        Interface in2;

        // Find what's missing
        for (e = nets.elements(); e.hasMoreElements();)
        {
            CBusNetwork net=(CBusNetwork)e.nextElement();
            
            if (net instanceof PseudoNetwork) continue;

            netAddr = net.name;
            interfaceType = net.interfaceType;
            interfaceAddress = net.interfaceAddress;
            interfaceOptions = net.interfaceOptions;

            Enumeration e2;
            boolean foundnet=false;

            for (e2 = in.enumerateNetwork(); e2.hasMoreElements();)
            {
                Network stack = (Network)e2.nextElement();
                String addr2 = stack.getAddress();
                if (!addr2.equals(netAddr))
                    continue;

                // Network exists: update its interface
                foundnet=true;
                in2 = stack.getInterface();
                if (in2 == null)
                {
                    in2 = new Interface();
                    stack.setInterface(in2);
                }
                in2.setInterfaceType(interfaceType);
                in2.setInterfaceAddress(interfaceAddress);

                // Interface type, address and options are overwritten from the manager, and the
                // options become Property entries.
                setInterfaceProperties(in2,interfaceOptions);
                break;
            }

            // Unmatched networks are appended with tag "n" plus the name and network number
            // "0xff", but without applications or units.
            if (foundnet == false)
            {
                Network stack = new Network();
                String tag = "n"+netAddr;
                setTagName(stack,tag);
                stack.setAddress(netAddr);
 		stack.setNetworkNumber("0xff");

                in2 = new Interface();
                in2.setInterfaceType(interfaceType);
                in2.setInterfaceAddress(interfaceAddress);
                setInterfaceProperties(in2,interfaceOptions);

                stack.setInterface(in2);
                in.addNetwork(stack);
            }
        }

        // Scan the tag database networks against the network manager;
        // networks unknown to the manager are kept
        boolean restartScan = true;

        while (restartScan == true)
        {
            int i;

            restartScan = false;

            for (i=0; i<in.getNetworkCount(); i++)
            {
                Network strut = in.getNetwork(i);

                if (strut == null)
                    continue;

                strut.getAddress();
                String name = null;

                for (e = nets.elements(); e.hasMoreElements();)
                {
                    CBusNetwork net = (CBusNetwork)e.nextElement();
                    name = net.name;
                    if (name==null)
                        continue;
                }
            }
        }
        // The rebuild indexes the new networks and interfaces and gives them OIDs.
        rebuildIndex();
        return true;
    }

    // Options are whitespace, ';' or '=' separated name/value pairs
    private static void setInterfaceProperties(Interface i2, String opts)
    {
            if (opts == null)
                return;

            Property p;
            // Spaces, tabs, newlines, ';' and '=' all separate tokens, which are taken in pairs.
            // "baud=9600;parity none" gives baud 9600 and parity none.
            String delim = " ;=\t\n\r\f";
            StringTokenizer st = new StringTokenizer(opts,delim);
            Vector params = new Vector();

            String k,v;
            while (st.hasMoreTokens())
            {
                k = st.nextToken();

                // A trailing unpaired token is dropped.
                if (!st.hasMoreTokens())
                    break;
                else
                    v = st.nextToken();

                p = new Property();
                p.setName(k);
                p.setValue(v);
                params.add(p);
            }

            // If no complete pair is found, all existing properties are removed; otherwise the
            // whole list is replaced.
            if (params.size()< 1)
                i2.removeAllProperty();
            else
            {
                Property pp[] = new Property[params.size()];
                int i;

                for (i=0; i<params.size(); i++)
                    pp[i] = (Property)params.get(i);

                i2.setProperty(pp);
            }
    }

    // creates or updates a network in the network manager for each tag database network;
    // stops at the first failure
    public final void restoreNetworks(CBusNetworkManager mgr, StatusHolder sh)
    {
        if (installation == null)
            return;

        Project in = installation.getProject();
        if (in==null)
            return;

        Enumeration e;

        String netAddr, interfaceType, interfaceAddress, interfaceOptions;
        Property p;

        for (e = in.enumerateNetwork(); e.hasMoreElements();)
        {
            Network tnet = (Network)e.nextElement();

            Interface i2 = tnet.getInterface();
            // Networks without an interface entry are skipped.
            if (i2 == null)
                continue;

            netAddr = tnet.getAddress();
            interfaceType = i2.getInterfaceType();

            interfaceAddress = i2.getInterfaceAddress();

            // Properties are joined as "key value " pairs, for example "baud 9600 parity none ", a
            // form setInterfaceProperties can read back. Entries with a null or empty name or
            // value are left out.
            interfaceOptions = "";

            for (Enumeration e2 = i2.enumerateProperty();e2.hasMoreElements();)
            {
                p = (Property)e2.nextElement();
                if (p == null)
                    continue;

                String key = p.getName();
                String value = p.getValue();

                if (key == null || value == null)
                    continue;

                if (key.length() <= 0 || value.length() <= 0)
                    continue;

                interfaceOptions = interfaceOptions + key+" "+value+" ";
            }

            // search network manager for active interface
            CBusNetwork net = mgr.getNetwork(netAddr);
            // A network the manager doesn't know is created, and a known one is updated with the
            // stored settings. On success the loop continues with the next tag network.
            if (net == null) {
                try {
                    mgr.createNetwork(netAddr,interfaceType,interfaceAddress,interfaceOptions);
                    continue;
                } catch (CBusNetworksNoClassException enc) {
                    // Without a StatusHolder, the failure is logged and the method returns. With
                    // one, a short message is sent and the break below ends the loop, so in both
                    // cases later networks are not restored.
                    if (sh == null) {
                        Log.logEvent(1,932,mgr.settings,enc.getMessage());
                        return; }
                    else
                        sh.onMessage(netAddr+": bad interfaceType");
                } catch (CBusNetworksCantStartException ensc)
                {
                    if (sh == null) {
                        Log.logEvent(1,936,mgr.settings,ensc.getMessage());
                        return; }
                    else
                        sh.onMessage(netAddr+": bad network class");
                } catch (CBusNetworksException other)
                {
                    if (sh == null) {
                        Log.logEvent(1,936,mgr.settings,other.getMessage());
                        return; }
                    else
                        sh.onMessage(netAddr+": "+other.getMessage());
                }
            }
            else {
                try {
                    mgr.updateNetwork(net, netAddr,interfaceType,interfaceAddress,interfaceOptions);
                    continue;
                } catch (CBusNetworksNoClassException enc) {
                    if (sh == null) {
                        Log.logEvent(1,932,mgr.settings,enc.getMessage());
                        return; }
                    else
                        sh.onMessage(netAddr+": bad interfaceType");

                } catch (CBusNetworksCantStartException ensc)
                {
                    if (sh == null) {
                        Log.logEvent(1,936,mgr.settings,ensc.getMessage());
                        return; }
                    else
                        sh.onMessage(netAddr+": bad network class");
                } catch (CBusNetworksException other)
                {
                    if (sh == null) {
                        Log.logEvent(1,936,mgr.settings,other.getMessage());
                        return; }
                    else
                        sh.onMessage(netAddr+": "+other.getMessage());
                }
            }
            break;
        }
    }

    // Pushes the saved unit data (type, firmware, catalog number and program blocks)
    // of the matching tag database network into the C-Gate network
    public final void applyUnitsTo(CBusNetwork net)
    {
        if (net == null)
            return;

        if (installation == null)
            return;

        Project proj = installation.getProject();
        if (proj == null)
            return;

        Enumeration e;
        String addr = net.name;

        // Only the tag network whose address equals the C-Gate network name is used.
        for (e = proj.enumerateNetwork(); e.hasMoreElements();)
        {
            Network n = (Network)e.nextElement();
            String addr2 = null;

            if (n != null)
                addr2 = n.getAddress();

            if (addr2 == null || !addr2.equals(addr))
                continue;

            String unitType,firmware,part;
            int unitNumber;
            Enumeration e2;

            for (e2 = n.enumerateUnit(); e2.hasMoreElements(); )
            {
                Unit unt = (Unit)e2.nextElement();

                unitType = unt.getUnitType();
                firmware = unt.getFirmwareVersion();
                part = unt.getCatalogNumber();

                addr2 = lastSegment(unt.getAddress());

                try {
                    // Units whose address doesn't end in a decimal number are skipped, including
                    // units moved aside with a null address.
                    unitNumber = Integer.parseInt(addr2);
                } catch (NumberFormatException nfe)
                {
                    continue;
                }

                // All program blocks of the unit are gathered into one PropertyList, which is
                // passed with the unit.
                PropertyList mem = new PropertyList();

                // ProgramBlock[@start, @bytes, @type]
                Enumeration e3;
                ProgramBlock pb;
                for(e3 = unt.enumerateProgramBlock();e3.hasMoreElements();)
                {
                    pb = (ProgramBlock)e3.nextElement();
                    mem.addOrReplace(new MemoryRequest(pb.getType(), pb.getStart(), pb.getBytes()));
                }

                // The unit is added to C-Gate with the stored type, firmware, memory and catalog
                // number. Unit name, patch version and serial number are not passed.
                net.addUnit(unitNumber, unitType, firmware, mem, part);
            }
        }
    }

    // Rebuilds the address, tag name and OID indexes from the installation
    public final synchronized void rebuildIndex()
    {
        // create the lookups OID and AA and String Field
        ParentChildHash newAaTable = new ParentChildHash();
        // New tables are built aside and swapped in at the end. A rebuild that stops early, for
        // lack of an installation or project, leaves the previous indexes in place.
        ListMultimap newStringTable = new ListMultimap();
        ParentChildHash newOidTable = new ParentChildHash();

        if (installation == null)
            return;

        // Besides indexing, addOidEntry gives every visited object without a full OID a new one,
        // so a rebuild also edits the model.
        addOidEntry(newOidTable, null, installation,null);

        InstallationDetail id = installation.getInstallationDetail();
        if (id != null) {
            addOidEntry(newOidTable, (Object) installation, (OIDType) id,null);
            addOidEntry(newOidTable, (Object) id, (OIDType) id.getInstaller(),null);
            addOidEntry(newOidTable, (Object) id, (OIDType) id.getConsultant(),null);
            addOidEntry(newOidTable, (Object) id, (OIDType) id.getArchitect(),null);
            addOidEntry(newOidTable, (Object) id, (OIDType) id.getOwner(),null);
        }

        Project proj = installation.getProject();
        // Without a project, only the installation detail entries are gathered, and they are
        // discarded with the unused tables.
        if (proj == null)
            return;

        // The project is indexed under its own address, which createProject and load set to the
        // project name.
        addOidEntry(newOidTable,(Object)installation, (OIDType)proj,proj.getAddress());

        addToStringTable(newStringTable,installation, proj,proj.getAddress());
        addToAaTable(newAaTable,installation,proj,proj.getAddress());

        Enumeration e01 = null,e02 = null;

        // Routes, scenes with their triggers and items, and configs with their properties go only
        // into the OID table; they get no address or tag-name entries.
        for (e01 = proj.enumerateRoute(); e01.hasMoreElements();)
        {
            Route rr = (Route)e01.nextElement();
            addOidEntry(newOidTable,(Object) proj, (OIDType)rr,null);
        }

        for (e01 = proj.enumerateScene(); e01.hasMoreElements();)
        {
            Scene s = (Scene)e01.nextElement();
            addOidEntry(newOidTable, (Object) proj, (OIDType)s,null);

            for (e02 = s.enumeratePlayTrigger(); e02.hasMoreElements();)
            {
                PlayTrigger pt = (PlayTrigger)e02.nextElement();
                addOidEntry(newOidTable, (Object)s, (OIDType)pt,null);
            }
            for (e02 = s.enumerateRecordTrigger(); e02.hasMoreElements();)
            {
                RecordTrigger pt = (RecordTrigger)e02.nextElement();
                addOidEntry(newOidTable, (Object)s, (OIDType)pt,null);
            }
            for (e02 = s.enumerateSceneItem() ; e02.hasMoreElements();)
            {
                SceneItem pt = (SceneItem)e02.nextElement();
                addOidEntry(newOidTable, (Object) s, (OIDType)pt,null);
            }
        }

        for (e01 = proj.enumerateConfig(); e01.hasMoreElements();)
        {
            Config cs = (Config)e01.nextElement();
            addOidEntry(newOidTable,(Object)proj, (OIDType)cs,null);

            for (e02 = cs.enumerateProperty(); e02.hasMoreElements();)
            {
                Property pt = (Property)e02.nextElement();
                addOidEntry(newOidTable,(Object)cs, (OIDType)pt,null);
            }
        }

        for (e01 = proj.enumerateNetwork(); e01.hasMoreElements();)
        {
            Network tnet = (Network)e01.nextElement();

            // Address forms used: network "254", application "254/56", group, net variable or
            // device "254/56/1", channel "254/56/3/0", unit "254/p/12", input or output
            // "254/p/12/1".
            addToAaTable(newAaTable,proj,tnet, tnet.getAddress());
            addToStringTable(newStringTable,proj,tnet, tnet.getAddress());
            addOidEntry(newOidTable,(Object)proj, (OIDType)tnet,tnet.getAddress());

            addLanguages(newOidTable,tnet.getLanguages());	// null ok

            // OID entries for the interface and its properties
            Interface ti = tnet.getInterface();
            if (ti != null) {
                addOidEntry(newOidTable, (Object)tnet, (OIDType)ti, null);

                for (Enumeration p=ti.enumerateProperty(); p.hasMoreElements();)
                {
                    Property p2 = (Property)p.nextElement();
                    addOidEntry(newOidTable, (Object)ti, (OIDType)p2,null);
                }
            }

            for (e02 = tnet.enumerateApplication(); e02.hasMoreElements();)
            {
                Application app = (Application)e02.nextElement();
                String addr = tnet.getAddress()+"/"+app.getAddress();

                addToAaTable(newAaTable,tnet,app,addr);
                addToStringTable(newStringTable,tnet,app,addr);
                addOidEntry(newOidTable, (Object)tnet, (OIDType)app,addr);

                Enumeration e03,e04;
                Group g;

                for (e03 = app.enumerateGroup(); e03.hasMoreElements();)
                {
                    g = (Group)e03.nextElement();

                    addr = tnet.getAddress()+"/"+app.getAddress()+"/"+g.getAddress();

                    addToAaTable(newAaTable,app,g,addr);
                    addToStringTable(newStringTable,app,g,addr);
                    addOidEntry(newOidTable, (Object)app,(OIDType) g,addr);

                    for (e04 = g.enumerateLevel(); e04.hasMoreElements();)
                    {
                        Level lev = (Level)e04.nextElement();

                        // Levels get tag-name and OID entries under
                        // "network/application/group/level" but no address entry, so address
                        // lookups such as getTagName don't find them.
                        addr = tnet.getAddress()+"/"+app.getAddress()+"/"+g.getAddress()+"/"+lev.getAddress();

                        addToStringTable(newStringTable,g,lev,addr);
                        addOidEntry(newOidTable,(Object)g, (OIDType)lev,addr);
                        addTagsDlt(newOidTable,lev.getTagsDLT());
                    }
                    addTagsDlt(newOidTable,g.getTagsDLT());
                }

                for (e03 = app.enumerateNetVar(); e03.hasMoreElements();)
                {
                    NetVar nv = (NetVar)e03.nextElement();

                    addr = tnet.getAddress()+"/"+app.getAddress()+"/"+nv.getAddress();

                    addToAaTable(newAaTable,app,nv,addr);
                    addToStringTable(newStringTable,app,nv,addr);
                    addOidEntry(newOidTable,(Object)app, (OIDType)nv,addr);

                    for (e04 = nv.enumerateLevel(); e04.hasMoreElements();)
                    {
                        Level lev = (Level)e04.nextElement();

                        addr = tnet.getAddress()+"/"+app.getAddress()+"/"+nv.getAddress()+"/"+lev.getAddress();
                        addToStringTable(newStringTable,nv,lev,addr);
                        addOidEntry(newOidTable,(Object)nv, (OIDType)lev,addr);
                        addTagsDlt(newOidTable,lev.getTagsDLT());
                    }
                }

                for (e03 = app.enumerateDevice(); e03.hasMoreElements();)
                {
                    Device d = (Device)e03.nextElement();

                    addr = tnet.getAddress()+"/"+app.getAddress()+"/"+d.getAddress();

                    addToAaTable(newAaTable,app,d,addr);
                    addToStringTable(newStringTable,app,d,addr);
                    addOidEntry(newOidTable,(Object)app, (OIDType)d,addr);

                    for (e04 = d.enumerateChannel(); e04.hasMoreElements();)
                    {
                        Channel chan = (Channel)e04.nextElement();

                        addr = tnet.getAddress()+"/"+app.getAddress()+"/"+d.getAddress()+"/"+chan.getAddress();

                        addToAaTable(newAaTable,d,chan,addr);
                        addToStringTable(newStringTable,d,chan,addr);
                        addOidEntry(newOidTable,(Object)d, (OIDType)chan,addr);
                    }
                }
            }

            Enumeration e3;
            for (e02 = tnet.enumerateUnit(); e02.hasMoreElements();)
            {
                Unit u = (Unit)e02.nextElement();

                String addr = tnet.getAddress()+"/p/"+u.getAddress();

                addToAaTable(newAaTable,tnet,u,addr);
                addToStringTable(newStringTable,tnet,u,addr);
                addOidEntry(newOidTable, (Object)tnet, (OIDType)u,addr);

                for (e3 = u.enumerateInput(); e3.hasMoreElements();)
                {
                    Input input = (Input)e3.nextElement();

                    addr = tnet.getAddress()+"/p/"+u.getAddress()+"/"+input.getAddress();

                    addToAaTable(newAaTable,u,input,addr);
                    addToStringTable(newStringTable,u,input,addr);
                    addOidEntry(newOidTable, (Object)u,(OIDType)input,addr);
                }

                for (e3 = u.enumerateOutput(); e3.hasMoreElements();)
                {
                    Output o = (Output)e3.nextElement();

                    addr = tnet.getAddress()+"/p/"+u.getAddress()+"/"+o.getAddress();

                    addToAaTable(newAaTable,u,o,addr);
                    addToStringTable(newStringTable,u,o,addr);
                    addOidEntry(newOidTable, (Object)u,(OIDType)o,addr);
                }
            }
        }

        // install all three
        addressHash = newAaTable;
        // The three fields are replaced one after another.
        stringHash = newStringTable;
        oidHash = newOidTable;
        return;
    }

    private static void addToStringTable(ListMultimap sh, Object parent, TaggedCBusEntityType o, String addr)
    {
        // Objects without a tag name are left out of the tag-name index. Several objects may share
        // one name, and each gets its own entry.
        String tag = o.getTagName();
        if (tag == null || tag.length() < 1)
            return;

        LabeledPair lab = new LabeledPair(parent,o,addr);
        sh.addEntry(tag,lab);
    }

    private static void addToAaTable(ParentChildHash aah, Object parent, TaggedCBusEntityType o, String addr)
    {
        // Only non-empty addresses are indexed.
        if (addr != null && addr.length() >=1)
        {
            LabeledPair pp = new LabeledPair(parent,o,addr);
            aah.putEntry(addr,pp);
        }
    }

    // TagDLT list - cascades onto individual elements
    private void addTagsDlt(ParentChildHash newOidTable, TagsDLT dlt)
    {
        // DLT entries get OID entries only, with the list as their parent.
        if (dlt != null) {
            Enumeration e01 = dlt.enumerateTagDLT();

            while (e01.hasMoreElements()) {
                TagDLT d = (TagDLT)e01.nextElement();
                addOidEntry(newOidTable,(Object)dlt, (OIDType)d,null);
            }
        }
    }

    // Languagelist - cascades onto individual elements
    private void addLanguages(ParentChildHash newOidTable, Languages stuff)
    {
        if (stuff != null) {
            Enumeration e01 = stuff.enumerateLanguage();
            while (e01.hasMoreElements())
            {
                Language lang = (Language)e01.nextElement();
                addOidEntry(newOidTable,(Object)stuff, (OIDType)lang,null);
            }
        }
    }

    // Add a single entry to the current indexes
    public final void addToOidIndex(Object parent, OIDType o, String addr)
    {
        // Only the live OID table is updated; the next rebuildIndex rebuilds it from the model.
        addOidEntry(oidHash,parent,o,addr);
    }

    private void addToTagIndex(Object parent, TaggedCBusEntityType o, String addr)
    {
        addToStringTable(stringHash,parent,o,addr);
    }

    private void addOidEntry(ParentChildHash addTable, Object parent, OIDType o,String address)
    {
        if (o == null || addTable == null)
            return;

        String oid = o.getOID();
        String oidAddr=null;

        // A missing OID, or one shorter than 36 characters (the length of a textual UUID), is
        // replaced by a newly generated value, which is written into the model object.
        if (oid == null || oid.length() < 36)
        {
            // assign a new OID in the db
            oidAddr = UuidGenerator.generate();
            o.setOID(oidAddr);
        }
        else
        {
            oidAddr = oid;
        }

        // The entry records the parent, the object and its address, which is null for objects
        // without one, keyed by OID.
        LabeledPair lab = new LabeledPair(parent,o,address);
        addTable.putEntry(oidAddr,lab);

        Property p[];
        int i;

        // Also index the display, its properties and the location
        if (o instanceof TaggedCBusEntityType)
        {
            TaggedCBusEntityType et = (TaggedCBusEntityType)o;

            // The nested calls also index the Display, each of its Properties and the Location,
            // with the entity or display as parent.
            Display dt = et.getDisplay();
            if (dt != null) {
                addOidEntry(addTable,et,dt,null);

                p = dt.getProperty();
                for (i=0; i<p.length; ++i) {
                    addOidEntry(addTable,dt,p[i],null);
                }
            }

            Location loc = et.getLocation();
            if (loc!=null) {
                addOidEntry(addTable,et,loc,null);
            }
        }
    }

    // resolve the parent of a tagged object via its OID
    public final Object resolveObject(Object o, ParentChildHash table)
    {
        LabeledPair lab;
        Object obj=null;

        if (table == null)
            table = oidHash;

        // Only tagged entities are looked up, by their OID. A null table means the live oidHash,
        // and the result is the parent recorded at indexing time, or null.
        if (o instanceof TaggedCBusEntityType) {
            lab = table.getEntry(((TaggedCBusEntityType)o).getOID());
            if (lab == null)
                return null;

            obj=lab.first;
        }
        return obj;
    }

    // Sets the tag name of tagged entities; other objects are ignored
    private static void setTagName(Object p, String tag)
    {
        if (p instanceof TaggedCBusEntityType)
        {
            TaggedCBusEntityType et = (TaggedCBusEntityType)p;
            et.setTagName(tag);
        }
    }

    public final void removeAddress(Object p)
    {
        String addr;
        if (p instanceof TaggedCBusEntityType)
        {
            TaggedCBusEntityType et = (TaggedCBusEntityType)p;
            addr = et.getAddress();
            // Edits only the live index. The next rebuildIndex recreates entries from the model.
            // An element DBADD made has no address yet.
            if (addr != null)
                addressHash.remove(addr);
        }
    }

    public final void removeTagEntry(Object p)
    {
        String tag;
        if (p instanceof TaggedCBusEntityType)
        {
            TaggedCBusEntityType et = (TaggedCBusEntityType)p;
            tag = et.getTagName();
            // The index holds LabeledPairs, so the pairs of this object are removed.
            Object[] entries = stringHash.getEntries(tag);
            // Entries are matched by identity with p, so other objects sharing the tag name keep
            // their entries.
            for (int i = 0; entries != null && i < entries.length; i++)
                if (((LabeledPair)entries[i]).second == p)
                    stringHash.removeEntry(tag,entries[i]);
        }
    }

    public final void removeOid(Object p)
    {
        String oid;
        if (p instanceof OIDType) {
            OIDType et = (OIDType)p;
            try {
                oid = et.getOID();
                // Only the live OID table is edited. rebuildIndex adds the entry back while the
                // object is still in the tree.
                oidHash.removeEntry(oid);

            } catch (Exception e) {
                // ignore: the entry may already be gone
            }
        }
    }

    private static String lastSegment(String addr)
    {
        int pos;

        if (addr == null)
            return null;

        // "254/p/12" gives "12". An address without '/' is returned whole, and one ending in '/'
        // gives an empty string.
        pos = addr.lastIndexOf('/');
        if (pos < 0)
            return addr;

        try {
            addr = addr.substring(pos+1);
        } catch (java.lang.IndexOutOfBoundsException ie)
        {
            return null;
        }

        return addr;
    }

    public final void logChange(String msgAddr)
    {
        logTagChange(msgAddr,(String)null,(String)null);
    }

    public final void logTagChange(String msgAddr,String oldTagName, String newTagName)
    {
        String tmp = msgAddr;
        if (msgAddr == null)
            return;

        // Relative addresses are prefixed with the project: "254/56/1" in project "home" is logged
        // as "//home/254/56/1".
        if (!msgAddr.startsWith("//"))
            tmp = "//"+projectName+"/"+msgAddr;

        if (logContext != null) {
            Log.logEvent(5, 751, logContext, "Tag information changed at tag address: "+tmp+" oldtag: "+oldTagName+" newtag: "+newTagName+"");
        }
        else {
            Log.logEvent(5, 751,TagDatabaseManager.getRegistry(), "Tag information changed at tag address: "+tmp+"");
        }
    }

    // ----------------------- Load/Save of config data in the project
    public final void loadConfig(ConfigBundle bundle) throws TagException
    {
        Project in=null;

        if (installation == null)
            throw new TagException("No Installation when loading config from project");

        in = installation.getProject();
        if (in==null)
            throw new TagException("No Project when loading config");

        for (Enumeration e=in.enumerateConfig(); e.hasMoreElements();)
        {
            Config c = (Config)e.nextElement();
            if (c == null)
                continue;

            // Only configs for the "cgate" application are read, and each of their properties is
            // set in the bundle in order.
            String cData = c.getApplication();

            if (!cData.equals("cgate"))
                continue;

            for (Enumeration e2 = c.enumerateProperty(); e2.hasMoreElements();)
            {
                Property pe = (Property)e2.nextElement();

                String key=pe.getName();
                String value=pe.getValue();
                try {
                    // The first rejected parameter aborts with a TagException; parameters already
                    // applied stay set in the bundle.
                    ConfigRegistry.setParameterInBundle(key,value,bundle);
                } catch (ConfigException e3) {
                    throw new TagException("Config exception: "+e3.getMessage());
                }
            }
        }
    }

    public final void saveConfig(ConfigBundle bundle) throws TagException
    {
        Project project=null;

        if (installation == null)
            throw new TagException("No Installation when saving config to Project");

        project = installation.getProject();
        if (project==null)
            throw new TagException("No Project when saving config");

        Config pconfig = new Config();
        pconfig.setApplication("cgate");

        String key,value;

        for (Iterator it = ConfigRegistry.getParameterNames();it.hasNext();)
        {
            key = (String)it.next();
            if (key == null)
                continue;

            // Only parameters that have been set are stored; unset ones are omitted.
            if(!ConfigRegistry.isParameterSet(key))
                continue;

            Property np = new Property();
            np.setName(key);

            try {
                // The bundle's value takes precedence. A parameter the bundle doesn't know falls
                // back to the global value.
                value = bundle.getParameterValue(key);
            } catch (ConfigUnknownParameterException eme)
            {
                // fall back to the global parameter value
                value = ConfigProperties.getParameter(key);
            }
            np.setValue(value);
            pconfig.addProperty(np);
        }

        // Keep configs of other applications, replace the cgate one
        Config[] oc = project.getConfig();
        Vector v = new Vector();

        // Configs of other applications keep their order, and the new cgate config goes last;
        // earlier cgate configs are dropped.
        for (int i=0; i<oc.length; ++i)
        {
            if (!oc[i].getApplication().equals("cgate")) {
                v.add(oc[i]);
            }
        }
        v.add(pconfig);

        project.removeAllConfig();
        for (int i=0; i<v.size(); ++i)
            project.addConfig((Config)v.get(i));

        // Reindexing gives the new Config and its Properties OIDs.
        rebuildIndex();
    }

    public static String getDbVersion()  { return dbVersion; }

}
