package unnamed;

/** Command class that adds nothing to its superclass
 */
public final class PlainCommand extends ObjectLock
{
}
