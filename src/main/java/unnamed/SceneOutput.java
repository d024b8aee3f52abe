/*
 * Holds one output of a scene, a group address with an on, off or level mode. It can apply that
 * output, capture the group's current state into it, or write it as a set command. The target
 * group is resolved from the address on first use and cached.
 */
package unnamed;

import com.brinono.cgate.sys.AddressParseException;

import java.io.PrintWriter;

public final class SceneOutput
{
  public SceneFile owner;
  public String address;
  public Group2 target;
  public int mode;
  /**
   * execute, refreshState and writeCommand use the literals 1 to 3 for these modes; other values
   * do nothing.
   */
  public static final int MODE_NONE = 0, MODE_ON = 1, MODE_OFF = 2, MODE_LEVEL = 3, MODE_LEVEL_ALIAS = 3;
  public int level;
  public int rampRate;

  public SceneOutput(SceneFile f)
  {
    owner = f;
  }

  public final boolean execute(CommandContext2 c)
  {
    if(mode < 1 || mode > 3)
      return false;
    if(target == null)
      target = resolveTarget(address);
    // A failed resolution leaves target null, so it is tried again on the next call.
    if(target == null)
      return false;
    switch(mode)
    {
      case 1:
        return target.turnOn(c, false);

      case 2:
        return target.turnOff(c, false);

      case 3:
        return target.rampTo(level, rampRate, false, c);
    }
    return false;
  }

  private Group2 resolveTarget(String s)
  {
    AddressResolver resolver = new AddressResolver();
    if(s == null)
      return null;
    CBusObject2 handler;
    try
    {
      handler = resolver.resolveUnique(null, s, false, null);
    }
    catch(AddressParseException e)
    {
      Log.logEvent(1, 965, owner.owner.settings, "Bad address: " + s + " in scene: " + owner.name);
      return null;
    }
    if(!(handler instanceof Group2))
    {
      Log.logEvent(1, 965, owner.owner.settings, "Bad address: " + s + " in scene: " + owner.name);
      return null;
    } else
    {
      return (Group2)handler;
    }
  }

  public final void refreshState()
  {
    if(target == null)
      target = resolveTarget(address);
    if(target == null)
      return;
    int value = target.getValue();
    // 0 maps to off, 255 to on, and anything else to level mode, e.g. 128 gives mode 3 with level
    // 128.
    switch(value)
    {
      default:
        mode = 3;
        level = value;
        break;

      case 0:
        mode = 2;
        level = 0;
        break;

      case 255:
        mode = 1;
        level = 0;
        break;
    }
    rampRate = 0;
  }

  public final void writeCommand(PrintWriter w)
  {
    if(address == null)
      return;
    switch(mode)
    {
      default:
        return;

      case 1:
        w.println("set " + address + " 255");
        return;

      case 2:
        w.println("set " + address + " 0");
        return;

      case 3:
        // Level mode appends a 0 ramp, e.g. "set <address> 128 0".
        w.println("set " + address + " " + Integer.toString(level) + " 0");
        break;
    }
  }
}
