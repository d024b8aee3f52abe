/*
 * Holds an integer setting that is read and written as text, with access checks inherited from
 * Parameter. A write must parse and lie within minValue to maxValue inclusive before the value
 * changes, and handler.stop() is called afterwards; a read calls handler.start() before returning
 * the value.
 */
package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterFormatException;
import com.brinono.cgate.sys.expose.ParameterOutOfRangeException;

public final class IntegerParameter extends Parameter
{
   /**
    * The no-argument constructor keeps these defaults, so it accepts any int.
    */
   public int value, minValue = Integer.MIN_VALUE, maxValue = Integer.MAX_VALUE;

   public IntegerParameter( String name, String description, int readAccess, int writeAccess, ParameterMethod handler, int value, int min, int max)
   {
      super( name, description, readAccess, writeAccess, handler);
      this.value = value;
      this.minValue = min;
      this.maxValue = max;
   }

   public IntegerParameter()
   {
   }

   @Override
   public final void setValue( String value, int credential)
      throws ParameterException
   {
      checkWriteAccess( credential);
      int newValue;
      try {
         // With max 100, "120" throws ParameterOutOfRangeException, which passes through the catch
         // below; "abc" becomes ParameterFormatException.
         newValue = Integer.parseInt( value);
         if (newValue < minValue || newValue > maxValue)
            throw new ParameterOutOfRangeException( "Integer value outside of valid range");
      }
      catch (NumberFormatException e) {
         throw new ParameterFormatException( "Can not parse String value to string");
      }
      // if the set fails, change isn't made
      this.value = newValue;
      // notify any method linked to this parameter
      if (handler != null)
         handler.stop();
   }

   @Override
   public final String getValue( int credential)
      throws ParameterException
   {
      checkReadAccess( credential);
      // start any method linked to this parameter
      if (handler != null)
         handler.start();
      return Integer.toString( value);
   }
}
