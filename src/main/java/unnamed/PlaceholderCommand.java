/*
 * Command stub that only sets access level 2. Its private isEnabled always returns false.
 */
package unnamed;

final public class PlaceholderCommand extends CommandBase
  {
    public PlaceholderCommand()
      {
        accessControl = new AccessLevel(2);
      };
    private static boolean isEnabled() { return false; };
  };
