package unnamed;

import com.brinono.cgate.access.AccessControlException;

import java.net.Socket;
import java.util.Properties;

/** Contains state that is maintained across multiple commands in a login session */
public final class CommandContext
{
   public int handle;
   public String defaultTarget = null, label;
   public Properties settings;

   public final void setLabel( String label) {
      this.label = label;
   }
   @Override
   public final String toString() {
      // Returns null until setLabel is called.
      return label;
   }
   /** set the session settings */
   public final void setSettings( Properties settings) {
      this.settings = settings;
   }
   /** set a single setting */
   public final void setSetting( String key, String value) {
      // Settings written before setSettings is called are ignored.
      if (settings != null)
         settings.setProperty( key, value);
   }
   /** get a single setting */
   public final String getSetting( String key) {
      if (settings != null)
         return settings.getProperty( key);
      return null;
   }
   /** get a single setting - or return default string if required setting does not exist */
   public final String getSettingOrDefault( String key, String defaultValue) {
      // Returns null, not defaultValue, when no settings object has been set.
      if (settings != null)
         return settings.getProperty( key, defaultValue);
      return null;
   }

   public final void setDefaultTarget( String defaultTarget) {
      this.defaultTarget = defaultTarget;
   }

   /** Get the current default target, which is the current default project
    * when no default target has been set.
    */
   public final String getDefaultTarget() {
      // The project default is looked up on each call and is not cached, so later changes to the
      // default project are seen.
      if (defaultTarget == null) {
         return ProjectManager.getDefaultProjectName();
      }
      return defaultTarget;
   }

   public CommandContext( int handle)
   {
      this.handle = handle;
   }

   /** Returns the client handle */
   public final int getHandle() {
      return handle;
   }

   /** Process a login attempt and return a CommandContext if this was successful. */
   public static CommandContext connect( String userName, String password, Socket clientSocket)
      throws AccessControlException
   {
      // The client handle is whatever AccessControl.checkAccess returns. A rejected login throws
      // and no context is created.
      return new CommandContext( AccessControl.checkAccess( userName, password, clientSocket));
   }
}
