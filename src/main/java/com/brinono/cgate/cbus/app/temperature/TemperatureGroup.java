/*
 * Represents one temperature group. It holds the last raw value received and shows it in Celsius,
 * as raw / 4, through the Temperature parameter. broadcast records a value arriving from the
 * network, publishes it on the event bus and logs it. setTemperature turns a Celsius string into a
 * raw byte and sends it as a broadcast packet from the owning application's address.
 */
package com.brinono.cgate.cbus.app.temperature;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import unnamed.ApplicationHandler;
import unnamed.ApplicationHandler2;
import unnamed.CommandContext2;
import unnamed.EventBus;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

/**
 * A temperature group of the temperature broadcast application.
 * <p/>
 * The current temperature is exposed through a ParameterMethod.
 */
public class TemperatureGroup extends ApplicationHandler {
  public int rawTemperature = 0;

  public StringParameter temperatureTag = new StringParameter("Temperature",
      "The current temperature for this temperature group", 2, 8,
      new ParameterMethod() {
        @Override
        public final void start() {
          temperatureTag.value = TemperatureGroup.temperatureFor(TemperatureGroup.this, rawTemperature);
        }
      }, "");

  public TemperatureGroup(int address, ApplicationHandler2 app) {
    super(address, app);
    parameters.addParameter(temperatureTag);
    settings.setNumericName(address, app, false);
  }

  public final void broadcast(int value, int sourceAddress, CommandContext2 ctx) {
    setValue(value);
    // This stored value is what the Temperature parameter converts when it is read.
    rawTemperature = value;

    String operation = "broadcast";
    String valueString = toCelsiusString(value);
    boolean showTime = true;

    EventBus.broadcastEntry(showTime, owner.getShortName(), operation, settings, valueString, sourceAddress, ctx);

    String logMsg = operation + " " + valueString + " sourceUnit=" + Integer.toString(sourceAddress);

    if (ctx != null) logMsg += ctx.toLogString();

    // Each received broadcast is logged at warning level, with the context appended when there is
    // one.
    logWarning(logMsg);
  }

  private static String toCelsiusString(int in) {
    // Example: a raw value of 80 gives "20.0", and 255 gives "63.75".
    return java.lang.Double.toString(in / 4.0);
  }

  /**
   * Broadcasts the given temperature (in degrees celsius) to this group. The value is sent as
   * the temperature multiplied by 4.
   */
  public final void setTemperature(String value, CommandContext2 ctx, boolean forceExecution) throws MethodException {
    // Sending requires state 3 unless the caller forces it.
    if (!isState(3) && !forceExecution) {

      throw new MethodException("Object not in OK state");
    }

    int t = 0;
    double d = 0;

    try {
      d = java.lang.Double.parseDouble(value) * 4.0;
      // The cast truncates toward zero. For example, 20.3 gives 81.2, which becomes 81 (20.25 °C),
      // and -0.1 gives -0.4, which becomes 0 and passes the range check.
      t = (int) d;

      if (t < 0 || t > 255) {
        throw new NumberFormatException("Temperature out of range");
      }

    } catch (NumberFormatException e) {

      throw new MethodParameterException("Bad Temperature: " + e.getMessage());
    }

    // Send the request to the network
    CBusTemperatureBroadcastCommand request = new CBusTemperatureBroadcastCommand(ctx);
    request.network = owner.network;
    // The packet uses the owning application's address as its unit, with this group's slot and the
    // raw value.
    request.setValues(owner.address, slot, t);

    try {

      request.send();

    } catch (CBusCommandException e) {

      // A send failure is rethrown as MethodException, which the command reports as 408.
      throw new MethodException("command failed: " + e.getMessage());
    }
  }

  public static String temperatureFor(TemperatureGroup temperatureGroup, int rawTemp) {
    return toCelsiusString(rawTemp);
  }
}
