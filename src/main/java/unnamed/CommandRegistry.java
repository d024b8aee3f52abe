package unnamed;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** Map of commands */
public final class CommandRegistry
{
   public Hashtable commands = new Hashtable(); // mapping lower case String -> ExposedMethod

   /** Add this command to the list of exposed commands */
   public final void register( ExposedMethod command)
   {
      // A command whose name matches an existing one, ignoring case, replaces it.
      commands.put( command.name.toLowerCase( ), command);
   }

   /** Returns the matching command */
   private ExposedMethod findCommand( String name)
   {
      // The lookup is exact. Callers must pass a lower-case name, or mixed-case names will not be
      // found.
      return (ExposedMethod)commands.get( name);
   }

   /** Return the result of invoking method 'name' with 'credential', supported
   * by the optional parameter 'arguments'. Throws an exception if no such method exists.
   */
   public final ValueHolder execute( String name, int credential, StringTokenizer arguments, UnravelCheckListener logger)
      throws MethodException
   {
      ExposedMethod command;
      if ((command = findCommand( name)) != null)
         return command.invoke( credential, arguments, logger);
      // Unknown names throw MethodNotFoundException rather than returning null.
      throw new MethodNotFoundException( "Method " + name + " not found");
   }

   /** Returns the names of all known commands as a comma-separated string */
   public final String getCommandNames()
   {
      String reply = "";
      ExposedMethod command;
      Enumeration commandsEnumeration = commands.elements();
      while (commandsEnumeration.hasMoreElements()) {
         command = (ExposedMethod) commandsEnumeration.nextElement();
         // Uses each command's own name with its original case. The order follows the Hashtable
         // and is unspecified. Returns an empty string when no commands are registered.
         reply += command.name;
         if (commandsEnumeration.hasMoreElements())
            reply += ",";
      }
      return reply;
   }

   /** Returns the names of all known commands and their descriptions as a string array */
   public final String[] getCommandDescriptions( )
   {
      // The array is sized from the table before iterating, so each entry fills exactly one slot.
      String[] reply = new String[ commands.size()];
      ExposedMethod command;
      int replyIndex = 0;
      Enumeration commandsEnumeration = commands.elements();
      while (commandsEnumeration.hasMoreElements()) {
         command = (ExposedMethod) commandsEnumeration.nextElement();
         reply[replyIndex] = command.name + " - " + command.description;
         replyIndex++;
      }
      return reply;
   }

}
