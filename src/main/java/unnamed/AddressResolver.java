/*
 * Turns a textual address into the handler objects it names, and parses number, level and time
 * tokens for commands. resolve strips an optional //project prefix and asks the registered
 * TagDatabaseManagers, in order, for expansions; a leading '!' tries every project. It rewrites
 * each candidate into a slash path and feeds its tokens to the project's handlers, which fill one
 * ParsedArgs. Handlers registered for the literal address are returned ahead of the parsed
 * results, and also in place of an error when parsing fails.
 */
package unnamed;

import com.brinono.cgate.sys.AddressNotUniqueException;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 Resolves textual addresses to objects, using the registered resolvers
 and the handlers of the addressed project.
*/
public final class AddressResolver
{
  /**
   * Shared across callers; resolve queries resolvers in registration order and stops at the first
   * that returns a non-null array.
   */
  public static Vector resolvers = new Vector();

  public static ParsedArgs resolve(String project, String address, boolean forced, String id)
    throws AddressParseException
  {
    ParsedArgs result = new ParsedArgs();
    if (null == address || address.length() < 1)
      throw new AddressSyntaxException("Address is null");
    address = address.trim();
    ParsedArgs handlers = null;
    handlers = HandlerRegistry.lookupHandlers(address);
    // When handlers exist for the literal address, the syntax exits and parse failures below
    // return them instead of throwing, and at the end the parsed results are appended to them.
    boolean alwaysHandlers = handlers != null && handlers.size() > 0;
    String[] resolutions = null;
    int i = 0;
    int n = 0;
    int start = 0;

    // For "//PROJ/254/56" the project becomes PROJ and start is 6, the slash after it, so
    // tokenizing skips the prefix; "//PROJ" alone takes the whole tail and start equals its
    // length.
    if (address.startsWith("//"))
    { // search for project name
      int slash = address.indexOf("/",2);
      if (slash < 0)
      {
        if (address.length() <= 2)
        { // just "//"
          if (alwaysHandlers)
            return handlers;
          throw new AddressSyntaxException("Null project address");
        }
        project = address.substring(2, address.length());
        slash = address.length();
      }
      else if (slash < 3)
      {
        // Reached for "///...", where the project name would be empty.
        if (alwaysHandlers)
          return handlers;
        throw new AddressSyntaxException("Bad project address");
      }
      else
        project = address.substring(2, slash);
      start = slash;
    }

    for (Enumeration r = resolvers.elements(); r.hasMoreElements() && resolutions==null;)
    {
      TagDatabaseManager tdfm = (TagDatabaseManager)(r.nextElement());
      resolutions = tdfm.resolve(project, address);
    }

    // an address starting with '!' is searched across all projects
    if (resolutions == null && address.startsWith("!"))
    {
      // The first project that yields a result becomes the project whose handlers parse it.
      String[] projects = ProjectManager.getProjectNames();
      String allProjectAddress = address;
      for (Enumeration r = resolvers.elements(); r.hasMoreElements() && resolutions==null;)
      {
        TagDatabaseManager tdfm = (TagDatabaseManager)(r.nextElement());
        // use all registered projects
        for (int i1 = 0; i1 < projects.length && resolutions == null; i1++)
        {
          resolutions = tdfm.resolve(projects[i1], allProjectAddress);
          if (resolutions != null)
            project = projects[i1];
        }
      }
    }

    if(resolutions != null)
    {
      n = resolutions.length;
      // Resolver output is a complete address, so the //project offset no longer applies.
      start = 0;
    }
    else
    {
      n=1;
      resolutions = new String[1];
      resolutions[0] = address;
    }

    for(i = 0; i < n; i++)
    {
      if (resolutions[i] == null)
        continue;
      address = resolutions[i];
      // Example: "254.56.7" becomes "254/~/56.7" here and "254/~/56/7" after the dot loop; an
      // address starting with '#' skips this and gets "p/" in place of the '#'.
      if((!address.startsWith("#"))
      && (address.indexOf(".")>=0))
        // net.app.object: the first '.' becomes /~/
        address = address.substring(0,address.indexOf(".")) + "/~/" + address.substring(address.indexOf(".")+1, address.length());
      // Only a "//" after position 0 is rewritten, so a leading //project prefix stays for start
      // to skip.
      if(address.indexOf("//")>0)
        // ...//net... convert to .../~/net...
        address = address.substring(0,address.indexOf("//")) + "/~/" + address.substring(address.indexOf("//")+2, address.length());
      StringBuffer s = new StringBuffer(address.trim());
      if(s.charAt(0) == '#')
        s = s.replace(0, 1, "p/");
      for(int j = 0; j < s.length(); j++)
        if(s.charAt(j) == '.')
          s.setCharAt(j, '/');

      // Leading or repeated slashes give no empty tokens, since StringTokenizer skips runs of
      // delimiters.
      StringTokenizer st = new StringTokenizer(s.toString().substring(start), "/", false);
      Enumeration e;
      if(project == null)
        project = ConfigProperties.getParameter("project.default", "system");
      e = HandlerRegistry.lookupHandlers(project).elements();
      // Every project handler gets the same tokenizer, so tokens one consumes are gone for the
      // next.
      while(e.hasMoreElements())
      {
        try
        {
          ((CBusObject2)(e.nextElement())).accept(st, false, result, forced, id);
        }
        catch(AddressParseException ex)
        {
          // A failure discards the partial result: the literal-address handlers are returned if
          // present, else the error is rethrown with its message.
          if(alwaysHandlers)
            return handlers;
          throw new AddressParseException(ex.getMessage());
        }
      }
    }
    if(alwaysHandlers)
    {
      Enumeration e = result.elements();
      while(e.hasMoreElements())
        handlers.add((CBusObject2)e.nextElement());
      return handlers;
    }
    return result;
  }

  public final CBusObject2 resolveUnique(String project, String address, boolean forced, String id)
    throws AddressParseException
  {
    ParsedArgs result = resolve(project, address, forced, id);
    // An empty result also fails here, since only a size of exactly one passes.
    if(result.size() != 1)
      throw new AddressNotUniqueException("Address " + address + "not unique");
    try
    {
      return result.get(0);
    }
    catch(ArrayIndexOutOfBoundsException ex)
    {
      throw new DoesNotExistException();
    }
  }

  public static int parseNumber(String s)
    throws NumberFormatException
  {
    // A leading '$' selects hexadecimal, so "$1F" and "31" both give 31.
    if(s.startsWith("$"))
      return Integer.parseInt(s.substring(1), 16);
    else
      return Integer.parseInt(s, 10);
  }

  public static int parseNumberInRange(String s, int lo, int hi)
    throws NumberFormatException
  {
    int i = parseNumber(s);
    if(i < lo || i > hi)
      throw new NumberFormatException("out of range");
    else
      return i;
  }

  public static int parseLevel(String s)
    throws NumberFormatException
  {
    try
    {
      // "50%" scales to 50 * 255 / 100 = 127; a plain value must lie in 0 to 255, and every
      // failure becomes the same exception.
      if(s.endsWith("%"))
        return percentToLevel(parseNumberInRange(s.substring(0, s.length() - 1), 0, 100));
      else
        return parseNumberInRange(s, 0, 255);
    }
    catch(Exception e)
    {
      throw new NumberFormatException("Can not parse level");
    }
  }

  public static int nextLevel(StringTokenizer st)
    throws NumberFormatException
  {
    try
    {
      String s = st.nextToken();
      return parseLevel(s);
    }
    catch(Exception e)
    {
      throw new NumberFormatException("Can not parse level");
    }
  }

  /**
   * 's' and a bare number give seconds as is; 'm' multiplies by 60 and caps input at 35791394,
   * since 35791394 * 60 = 2147483640 still fits an int; with defaultToZero a missing token gives
   * 0.
   */
  public static int parseTime(StringTokenizer st, boolean defaultToZero)
    throws NumberFormatException
  {
    try
    {
      if(defaultToZero && !st.hasMoreTokens())
        return 0;
      String s = st.nextToken().toLowerCase().trim();
      if(s.endsWith("s"))
        return parseNumberInRange(s.substring(0, s.length() - 1), 0, 0x7fffffff);
      else if(s.endsWith("m"))
        return parseNumberInRange(s.substring(0, s.length() - 1), 0, 35791394) * 60;
      else
        return parseNumberInRange(s, 0, 0x7fffffff);
    }
    catch(Exception e)
    {
      throw new NumberFormatException("Can not parse time");
    }
  }

  public static boolean isForceToken(StringTokenizer st)
  {
    // The next token is consumed even when it is not force.
    return st != null && st.hasMoreTokens() && st.nextToken().equalsIgnoreCase("force");
  }

  private static int percentToLevel(int i)
  {
    return (i * 0xff) / 100;
  }

  // Removes '-' characters from the key and lowercases it.
  public static String normalizeKey(String key)
  {
    StringBuffer k = new StringBuffer(key);
    for (int i=0; i<k.length(); i++)
      if (k.charAt(i)=='-') k.deleteCharAt(i);
    return k.toString().toLowerCase();
  }

  private static StringTokenizer remainderTokenizer(StringTokenizer st, String delim)
  {
    // retokenize the rest of the input with new delimiters
    String s;
	  // An empty delimiter set makes nextToken return everything left, leading delimiter included;
	  // with nothing left the exception gives an empty tokenizer.
	  try { s = st.nextToken(""); } catch (Exception e) { s = ""; }
	  return new StringTokenizer(s, delim);
  }

  public static void addResolver(TagDatabaseManager v)
  {
    resolvers.add(v);
  }

  private static void removeResolver(TagDatabaseManager v)
  {
    resolvers.remove(v);
  }
}
