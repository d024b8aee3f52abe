/*
 * Handles TEMPERATURE BROADCAST. It parses a group address, a Celsius value and a trailing
 * argument matched against "force". It then resolves the address to objects and calls
 * setTemperature on each temperature group among them. Each object gets its own response, and
 * argument errors end the command early.
 */
package com.brinono.cgate.cbus.app.temperature;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.CommandSession;
import unnamed.ParsedArgs;

public class TemperatureBroadcastCommand extends CommandBase {

  public TemperatureBroadcastCommand() {
    accessControl = new AccessLevel(3);
    description = "Broadcast a temperature value to the given temperature group";

    helpLines = new String[]
        {
            "syntax: TEMPERATURE BROADCAST <temp-group-id> <celsius-value>",
            "Set the value of the given temperature group to the given value",
            "<temp-group-id> must resolve to a CBus Temperature Group.",
            "<value> is a temperature value in degrees celsius (0 - 63.75)."
        };
  }

  @Override
  public final boolean execute(CommandContext ctx, StringTokenizer st, CommandSession s) {
    String address = null;
    ParsedArgs list = null;
    String value = null;
    boolean forceExecution;

    try {

      address = nextArg(st);

      list = lookupObject(address, s, "<temp-group-id>", ctx, true, null);

      // The upper limit 63.75 is 255 / 4, the largest raw value that fits in one byte.
      float t = requireFloatRange(nextArg(st), s, "<value>", 0.0f, 63.75f);

      // The float goes back to a string because setTemperature parses it again and scales it by 4.
      value = String.valueOf(t);

      // The result of this match lets setTemperature skip its state check.
      forceExecution = matchesOrFail(nextArg(st), s, "[force]", "force", true);

      requireNoMoreTokens(st, s);

    } catch (CommandArgumentException e) {
      return false;
    }

    for (Enumeration el = list.elements(); el.hasMoreElements(); ) {

      CBusObject2 o = (CBusObject2) el.nextElement();

      if (o instanceof TemperatureGroup) {
        TemperatureGroup a = (TemperatureGroup) o;

        try {

          a.setTemperature(value, s.createCommandInfo(), forceExecution);

          reportOk(s);

        } catch (MethodParameterException e) {

          // Responses here name each object by its settings name rather than by the typed address.
          s.sendResponse(405, o.settings.getName() + " (" + e.getMessage() + ")");

        } catch (MethodException e) {

          s.sendResponse(408, o.settings.getName() + " (" + e.getMessage() + ")");
        }

      } else {

        // A resolved object that is not a temperature group answers 402.
        s.sendResponse(402, o.settings.getName());
      }

    }

    // Both exits return false, whatever each group's outcome was.
    return false;
  }
}
