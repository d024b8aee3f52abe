package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/** Item holding an integer value, with its state taken from its owner. */
public class ApplicationHandler extends NamedItem
{
   public int value;

   /**
    * The state argument and owner are passed unchanged to NamedItem.
    */
   public ApplicationHandler( int state, ApplicationHandler2 owner) {
      super( state, owner);
   }

   public final synchronized void setValue( int value) {
      this.value = value;
      // The value is assigned before setState(3) is called, while the lock is still held.
      setState(3);
   }

   public int getValue() {
      return value;
   }

   @Override
   public final int getState() {
      // State always comes from the owner. This item's own state is not used.
      return owner.getState();      
   }

   // convenience methods
   
   /** Hook for subclasses; does nothing here */
   public void onUnitAdded( CBusUnit unit) { }

   /** Hook for subclasses; does nothing here */ 
   public void onUnitRemoved( CBusUnit unit) { }

   public final void logWarning( String message)
   {
      // Warnings and info messages are dropped when there is no owner.
      if (owner != null) {
         Log.logEvent( 5, 851, settings, "[" + owner.getShortName() + "] " + message);
      }
   }

   public final void logInfo( String message)
   {
      if (owner != null) {
         Log.logEvent( 8, 702, settings, "[" + owner.getShortName() + "] " + message);
      }
   }

   public final void logDebugMessage( String message)
   {
      // Unlike the other log methods, this one does not check owner for null.
      Log.logEvent( 1, 945, settings, "[" + owner.getShortName() + "] " + message);
   }
}
