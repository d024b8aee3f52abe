/*
 * A plain holder of public fields with no behaviour of its own. Callers fill and read the fields.
 */
package unnamed;

/**
 * One entry of the application catalog. id..minArgs is the address range, syntax the
 * description and help the class name.
 */
public class PluginInfo
{
	public String name;
	public String syntax;
	public String help;
	public int id;
	public int minArgs;
	public int defaultAddress;
}
