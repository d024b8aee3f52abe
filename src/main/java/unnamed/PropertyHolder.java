package unnamed;

import java.util.Properties;

/** Object with a properties field and a label.
  */
public class PropertyHolder extends CBusObject2
{
   public Properties properties;
   public String label;

   public PropertyHolder( )
   {
      properties = new Properties();
      // New holders start in state 1.
      state = 1;
   }
  
}
