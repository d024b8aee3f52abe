/*
 * Represents one zone in a ward, holding a temperature measurement and a humidity measurement and
 * resolving the final address token to them. The zone is the end of an address path: "*" selects
 * both measurements and "T" or "H" selects one. Any other token, or any token after the first,
 * raises AddressSyntaxException.
 */
package com.brinono.cgate.cbus.app.aircon;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;

import java.util.StringTokenizer;

import unnamed.CBusObject2;
import unnamed.ParsedArgs;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class AirconZone extends CBusObject2
{
    public AirconZone(int i, AirconWard ward)
    {
        // The measurement fields are initialised before this body runs, so measurementList is
        // ready to register. The zone is then named by its number under the ward.
        parameters.addParameter(measurementList);

        settings.setNumericName(i, ward, false);
    }

    public static void initialise()
    {
    }

    public static void release()
    {
    }

    public static void shutdown()
        throws Exception
    {
    }

    public final void resolveAddress(String s, ParsedArgs objectlist)
        throws AddressParseException
    {
        if (s.equals("*"))
        {
            objectlist.add(temperatureMeasurement);
            objectlist.add(humidityMeasurement);
        }
	else if (s.equals("T"))
	{
             objectlist.add(temperatureMeasurement);
	}
	else if (s.equals("H"))
	{
             objectlist.add(humidityMeasurement);
	}
	else
	{
            throw new AddressSyntaxException("Invalid air-conditioning zone measurement address");
        }
    }

    public final void resolveAddressPath(String s, StringTokenizer strTok, ParsedArgs objectlist, boolean flag)
        throws AddressParseException
    {
        // Measurements have no children, so only one token is allowed here. A zone followed by "T"
        // resolves, but one more token after that is rejected.
        String s2 = null;
        if (strTok.hasMoreTokens())
        {
            s2 = strTok.nextToken();
        }
        if (s2 != null)
        {
            throw new AddressSyntaxException(
               "Invalid air-conditioning zone measurement variable address"
            );
        }
        else
        {
            resolveAddress(s, objectlist);
        }
    }

    public static String measurementTypes()
    {
        String s = "";
        return s + "T,H";
    }

    public TemperatureMeasurement temperatureMeasurement = new TemperatureMeasurement("T", this);
    public HumidityMeasurement humidityMeasurement = new HumidityMeasurement("H", this);
    public StringParameter measurementList = new StringParameter("Measurements", "List of measurement types in this zone", 2, 8,
        new ParameterMethod()
        {
            @Override
            public final void start()
            {
                measurementList.value = measurementTypes();
            }
        }, "");

    /**
     * These values match the constants of the same names in AirconWard.
     */
    public static final int ZONE_NONE = -1;
    public static final int ZONE_FIRST = 0;
    public static final int ZONE_SECOND = 1;
    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
}
