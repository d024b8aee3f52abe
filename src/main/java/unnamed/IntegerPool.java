package unnamed;

import java.util.NoSuchElementException;
import java.util.Vector;

/** Pool of integer ids, kept to at most maxSize entries */
public final class IntegerPool
{
   public static Vector pool = null;
   public static int maxSize = 50;


   private static synchronized void release( int id)
   {
      // The pool is created lazily on first use.
      initPool();
      // ensure pool does not grow bigger than maxSize
      while (pool.size() > maxSize) {
         acquire();
      }
      // don't add duplicates
      Integer integer = new Integer( id);
      // Duplicates are found by Integer equality, not by identity.
      if (pool.indexOf( integer) < 0)
         pool.addElement( integer);
   }

   /** Takes the first id from the pool, or returns 0 if the pool is empty */
   public static synchronized int acquire()
   {
      initPool();
      try {
         Integer first = (Integer) pool.firstElement();
         pool.removeElement( first);
         return first.intValue();
      }
      catch (NoSuchElementException e) {
         // An empty pool returns 0, which cannot be told apart from a pooled id of 0.
         return 0;
      }
   }

   private static void initPool()
   {
      if (pool == null) {
         pool = new Vector();
      }
   }
}
