package unnamed;

/** Base of the classes that register a group of commands with CommandProcessor. */
public class CommandGroup
{
}
