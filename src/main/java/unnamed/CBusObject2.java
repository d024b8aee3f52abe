/*
 * Base object for the command layer. It holds a settings tag node, a numeric connection state, a
 * table of named parameters and a registry of named methods. The constructor fills both tables: an
 * EventLevel parameter whose hooks copy values to and from settings.depth, a State parameter whose
 * start hook loads the current state name, and a "gc" method. Callers reach parameters and methods
 * by name through getParameter, setParameter and invokeMethod, which normalize the name with
 * AddressResolver.normalizeKey and pass along the context's handle.
 */
package unnamed;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.ParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class CBusObject2 extends ObjectLock {
   public TagNode settings = new TagNode();
   public int state = 0;
   public static final int STATE_UNKNOWN = 0;
   public static final int STATE_NEW = 1;
   public static final int STATE_SYNC = 2;
   public static final int STATE_OK = 3;
   public static final int STATE_ERROR = 4;
   public static final int STATE_DELETED = 5;
   public static final int STATE_MIN = 0;
   public static final int STATE_MAX = 5;
   /**
    * Stays null until the first setState call creates it.
    */
   public Object lock = null;
   /**
    * Indexed by state value, in the same order as the STATE_ constants 0 to 5, so getStateName
    * depends on state staying in that range.
    */
   public static String[] stateNames = new String[]{"unknown", "new", "sync", "ok", "error", "deleted"};
   public ParameterTable parameters;
   public IntegerParameter eventLevel;
   public StringParameter stateParameter;
   public CommandRegistry methods;

   public CBusObject2() {
      this.parameters = new ParameterTable();
      // The start hook copies settings.depth into the parameter and the stop hook writes it back,
      // so the tag node holds the level between uses.
      this.eventLevel = new IntegerParameter("EventLevel", "The level of displayed events for this object", 2, 3, new ParameterMethod() {
         @Override
         public final void start() {
            CBusObject2.this.eventLevel.value = CBusObject2.this.settings.depth;
         }

         @Override
         public final void stop() {
            CBusObject2.this.settings.depth = CBusObject2.this.eventLevel.value;
         }
      }, 5, 0, 9);
      this.parameters.addParameter(this.eventLevel);
      // The value is refreshed from getStateName whenever the start hook runs, so it follows state
      // changes rather than keeping "unknown".
      this.stateParameter = new StringParameter("State", "The state of connection of this object", 2, 8, new ParameterMethod() {
         @Override
         public final void start() {
            CBusObject2.this.stateParameter.value = CBusObject2.this.getStateName();
         }
      }, "unknown");
      this.parameters.addParameter(this.stateParameter);
      this.methods = new CommandRegistry();
      // Ignores its tokens and callback and always returns a ValueHolder built from true.
      this.methods.register(new ExposedMethod("gc", "Perform a global garbage collection", 3, new ParameterMethod() {
         @Override
         public final ValueHolder invoke(StringTokenizer tok2, UnravelCheckListener stateCallback2) {
            System.gc();
            return new ValueHolder(true);
         }
      }));
   }

   /**
    * Returns true only when val is from 0 to 5 and differs from the current state. For example,
    * setState(3) while state is 3 returns false and changes nothing, and setState(6) is rejected
    * the same way.
    */
   public boolean setState(int val) {
      // The lock guarding state changes is created on first use.
      if (this.lock == null) {
         this.lock = new Object();
      }

      synchronized (this.lock) {
         if (val >= 0 && val <= 5 && this.state != val) {
            this.state = val;
            return true;
         }
      }

      return false;
   }

   public int getState() {
      return this.state;
   }

   /**
    * Reads stateNames directly with the current state, so it assumes a value from 0 to 5; setState
    * only stores values in that range.
    */
   public final String getStateName() {
      int current = this.getState();
      return stateNames[current];
   }

   public void onReset() {
   }

   public final boolean isState(int target) {
      boolean result = false;
      int current = this.getState();
      if (current == target) {
         result = true;
      }

      return result;
   }

   /**
    * True only when the state equals STATE_OK (3).
    */
   public final boolean isOk() {
      return this.isState(3);
   }

   public final TagNode getSettings() {
      return this.settings;
   }

   /**
    * Acts as an address leaf. Any token still left in addresses raises AddressSyntaxException;
    * otherwise the object adds itself to result. The remaining arguments are not used here.
    */
   public void accept(StringTokenizer addresses, boolean unrestricted, ParsedArgs result, boolean failIfMissing, String commandName) throws AddressParseException {
      if (addresses.hasMoreTokens()) {
         throw new AddressSyntaxException();
      } else {
         result.add(this);
      }
   }

   /**
    * A null registry gives MethodNotFoundException. Otherwise the name is normalized and
    * dispatched with the context handle, and exceptions thrown by execute reach the caller.
    */
   public final ValueHolder invokeMethod(String methodName, CommandContext cmdContext, StringTokenizer tok, UnravelCheckListener stateCallback) throws MethodException {
      ValueHolder returnValue = null;
      if (this.methods == null) {
         throw new MethodNotFoundException("Method " + methodName + " not found.");
      } else {
         String normalizedMethodName = AddressResolver.normalizeKey(methodName);
         int handle = cmdContext.handle;
         returnValue = this.methods.execute(normalizedMethodName, handle, tok, stateCallback);
         return returnValue;
      }
   }

   /**
    * Splits args at whitespace before delegating, so "force" arrives as a single token and ""
    * arrives as none.
    */
   public final ValueHolder invokeMethod(String methodName, CommandContext cmdContext, String args, UnravelCheckListener stateCallback) throws MethodException {
      return this.invokeMethod(methodName, cmdContext, new StringTokenizer(args), stateCallback);
   }

   /**
    * Uses the same name normalization and handle passing as invokeMethod.
    */
   public final String getParameter(String parameterName, CommandContext cmdContext) throws ParameterException {
      String normalizedParameterName = AddressResolver.normalizeKey(parameterName);
      int handle = cmdContext.handle;
      return this.parameters.getParameterValue(normalizedParameterName, handle);
   }

   public final void setParameter(String parameterName, String value, CommandContext cmdContext) throws ParameterException {
      String normalizedParameterName = AddressResolver.normalizeKey(parameterName);
      int handle = cmdContext.handle;
      this.parameters.setParameterValue(normalizedParameterName, value, handle);
   }

   public final String getParameterNames() {
      return this.parameters.getParameterNames();
   }

   public final String[] getParameterDescription() {
      return this.parameters.getParameterDescriptions();
   }

   public final Enumeration getParameterEntries() {
      return this.parameters.getSortedParameterNames();
   }

   public final String getMethodNames() {
      return this.methods.getCommandNames();
   }

   public final String[] getMethodDescription() {
      return this.methods.getCommandDescriptions();
   }

   public final ParameterTable getParameterTable() {
      return this.parameters;
   }

   public final CommandRegistry getMethodTable() {
      return this.methods;
   }
}
