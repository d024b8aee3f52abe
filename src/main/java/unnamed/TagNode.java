/*
 * Holds the naming for one object in the address tree: its name, its parent object, whether it is
 * linked, and a display depth. Paths are not stored when the name is set but rebuilt on every read
 * from the parent's settings, so a change to a parent shows up in the child's path at once.
 * Switches shared by all nodes are read from configuration when the class loads. They decide
 * whether project names are hidden, whether legacy aliases are shown, and whether tag names from a
 * shared TagDatabaseManager replace addresses in output. The many setter and getter aliases all
 * lead to setNameWithParent and the path getters.
 */
package unnamed;

public final class TagNode {
    /**
     * Each new node copies this into depth, so changing it affects only nodes built afterwards.
     */
    public static int defaultDepth = TagNode.DEPTH_MEDIUM;

    public static boolean legacyAddressing = false;

    public static boolean tagNameOutput = false;

    public static boolean hideProjectNames = false;

    /**
     * Shared by all nodes; while it is null, getDisplayName falls back to the path and
     * getDescription returns null.
     */
    public static TagDatabaseManager resolver;

    public static final String SEPARATOR = "/";

    public static final int DEPTH_HIGH = 9;

    public static final int DEPTH_MEDIUM_HIGH = 7;

    public static final int DEPTH_MEDIUM = 5;

    public static final int DEPTH_LOW = 3;

    public static final int DEPTH_NONE = 0;

    public String name;

    public String path;

    public String alias;

    public String shortPath;

    public CBusObject2 parent = null;

    public boolean linked;

    /**
     * The constructor overwrites this initial value with defaultDepth.
     */
    public int depth = DEPTH_MEDIUM;

    static {
        // Each option is on only when its setting is "yes", in any case; any other value, or a
        // missing setting, leaves it off.
        hideProjectNames = ConfigProperties.getParameter
                ("hide-project-names", "no")
                .equalsIgnoreCase("yes");
        legacyAddressing = ConfigProperties.getParameter
                ("use-1.0-addressing", "no")
                .equalsIgnoreCase("yes");
        tagNameOutput = ConfigProperties.getParameter
                ("tag-name-output", "no")
                .equalsIgnoreCase("yes");

        // Legacy option forces hide project names
        hideProjectNames |= legacyAddressing;
    }

    public TagNode() {
        depth = defaultDepth;
    }

    public static boolean isLegacyAddressing() {
        return (legacyAddressing);
    }

    public final void setName(final String name) {
        setNameWithParent(name, null, false);
    }

    /**
     * The number becomes the decimal name, e.g. 56 becomes "56".
     */
    public final void setNumericName(final int number, final CBusObject2 parent, final boolean isLink) {
        name = Integer.toString(number);
        setNameWithParent(name, parent, isLink);
    }

    /**
     * Only stores the three values; path, alias and shortPath stay stale until the next
     * resolvePaths call.
     */
    public final void setNameWithParent(final String name, final CBusObject2 parent, final boolean isLink) {
        this.name = name;
        this.linked = isLink;
        this.parent = parent;
    }

    public final String getName() {
        return name;
    }

    /*
     * Other names callers use for the setters above.
     */
    public final void setName(final String name, final CBusObject2 parent, final boolean isLink) {
        setNameWithParent(name, parent, isLink);
    }

    public final void attach(final String name, final CBusObject2 parent, final boolean isLink) {
        setNameWithParent(name, parent, isLink);
    }

    public final void register(final String name) {
        setName(name);
    }

    public final void attach(final int number, final CBusObject2 parent, final boolean isLink) {
        setNumericName(number, parent, isLink);
    }

    public final void register(final int number, final CBusObject2 parent, final boolean isLink) {
        setNumericName(number, parent, isLink);
    }

    public final void configure(final int number, final CBusObject2 parent, final boolean isLink) {
        setNumericName(number, parent, isLink);
    }

    public final void setUnit(final int number, final CBusObject2 parent, final boolean isLink) {
        setNumericName(number, parent, isLink);
    }

    /**
     * Builds path from the parent's getPath, which runs the parent's own resolvePaths, so the
     * whole chain up to the top is rebuilt on each read. E.g. parent path "//HOME/254" and name
     * "56" give "//HOME/254/56" and shortPath "254/56". With hideProjectNames on, a parent path
     * starting with "//" is dropped entirely, and the path is just "56".
     */
    private void resolvePaths() {
        /*
       * Paths are resolved each time they are read, not when the
       * name is set.
       */
        String parentPath = null;

        // Are we not top level?
        if (parent != null) {
            CBusObject2 parentObject = parent;
            TagNode parentSettings = parentObject.settings;

            // Without parent settings only the plain name is used
            if (parentSettings != null) {
                parentPath = parentSettings.getPath();

                if (hideProjectNames) {
                    if (parentPath.startsWith("//")) {
                        parentPath = null;
                    }
                }

                // A linked node under an unlinked parent gets an extra "p" segment, e.g.
                // "//HOME/254/p/56", and the alias "#" + parent alias + "." + name. A linked node
                // under a linked parent takes the plain path.
                if (linked && !parentSettings.linked) {
                    if (parentPath != null) {
                        path = parentPath + SEPARATOR + "p" + SEPARATOR + name;
                    }
                    else {
                        path = "p" + SEPARATOR + name;
                    }

                    alias = "#" + parentSettings.getAlias() + "." + name;
                }
                else if (parentPath != null) {
                    path = parentPath + SEPARATOR + name;
                }
                else {
                    path = name;
                }
            }
            else {
                path = name;
            }

        }
        else {
            path = name;
        }

        // Runs after every branch, so shortPath always matches the path just built.
        shortPath = shortenPath(path);
    }

    public final void setAlias(final String alias) {
        this.alias = alias;
    }

    private String getAlias() {
        resolvePaths();
        return (alias);
    }

    public final String getPath() {
        resolvePaths();

        return path;
    }

    private boolean isLinked() {
        return (linked);
    }

    /**
     * Prefers a non-empty tag value for the path when tag name output is on and a resolver is set.
     * Next it uses the alias under legacy addressing, and otherwise the plain path.
     */
    public final String getDisplayName() {
        String tagValue;

        resolvePaths();

        if (tagNameOutput && resolver != null) {
            tagValue = resolver.getTagValue(path);

            if (tagValue != null && tagValue.length() > 0) {
                return (tagValue);
            }
        }

        // The alias may come from setAlias or from the linked branch of resolvePaths; a null alias
        // falls back to the path.
        if (legacyAddressing && alias != null) {
            return (alias);
        }

        return path;
    }

    public final String getDescription() {
        resolvePaths();

        if (resolver != null) {
            return (resolver.getTagValueForUnit(path));
        }
        else {
            return (null);
        }
    }

    private String getFullPath() {
        resolvePaths();

        return (path);
    }

    public final String getShortPath() {
        resolvePaths();

        return (shortPath);
    }

    /*
     * Other names callers use for the getters above: the address shown in replies is the display
     * name, the address path (also the key of the object's files) is the path, and the OID is
     * the description.
     */
    public final String getAddress() {
        return getDisplayName();
    }

    public final String getAddressPath() {
        return getPath();
    }

    public final String getPathString() {
        return getPath();
    }

    public final String getFileKey() {
        return getPath();
    }

    public final String getDefaultValue() {
        return getPath();
    }

    public final String getValueText() {
        return getPath();
    }

    public final String getOid() {
        return getDescription();
    }

    /**
     * The address within the project, e.g. "254/5" (a bridge unit's address names the network
     * behind it).
     */
    public final String getNetworkAddress() {
        return getShortPath();
    }

    private void setDepth(final int depth) {
        this.depth = depth;
    }

    public static void setDefaultDepth(final int defaultDepth) {
        TagNode.defaultDepth = defaultDepth;
    }

    public final int getDepth() {
        return depth;
    }

    /**
     * Smaller or equal numbers are within range: e.g. with depth 5 (DEPTH_MEDIUM), 3 passes and 7
     * does not.
     */
    private boolean isWithinDepth(final int depth) {
        return (depth <= this.depth);
    }

    public static void setResolver(final TagDatabaseManager res) {
        resolver = res;
    }

    /**
     * Strips the leading "//" and the first segment after it, e.g. "//HOME/254/56" becomes
     * "254/56". A null path, a path not starting with "//", one of three characters or fewer, or
     * one with no slash after the first segment (e.g. "//HOME") is returned unchanged.
     */
    private static String shortenPath(final String path) {
        String result;

        result = path;
        if (result != null && result.startsWith("//")) {
            if (result.length() > 3) {
                int nextSlash = result.indexOf(SEPARATOR, 2);
                if (nextSlash >= 2) {
                    result = result.substring(nextSlash + 1, result.length());
                }
            }
        }

        return (result);
    }

    public static int getDefaultDepth() {
        return defaultDepth;
    }
}
