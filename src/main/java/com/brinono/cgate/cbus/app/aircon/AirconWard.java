/*
 * Represents one air-conditioning ward under an application handler and turns address text into
 * its zone objects and its two schedules. Zones are created lazily: both resolve methods build an
 * AirconZone the first time its number is used and cache it in zones. zoneAddresses later reads
 * that cache for the Zones parameter. "T" and "H" select the temperature and humidity schedules,
 * "*" selects every zone, and a longer path is passed down to the chosen zone or schedule.
 */
package com.brinono.cgate.cbus.app.aircon;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;

import java.util.StringTokenizer;

import unnamed.AddressResolver;
import unnamed.ApplicationHandler;
import unnamed.ApplicationHandler2;
import unnamed.CommandContext2;
import unnamed.ParsedArgs;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class AirconWard extends ApplicationHandler
{
    /**
     * maxZoneAddress is the highest valid zone number. zoneCount is derived from it in the static
     * block at the end, so with 6 there are seven zones, numbered 0 to 6.
     */
    public static int maxZoneAddress = 6;
    public static int zoneCount;
    public static final int ZONE_NONE = -1;
    public static final int ZONE_FIRST = 0;
    public static final int ZONE_SECOND = 1;
    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    public static int maxZoneMask;
    public static int minZoneMask;
    public static int defaultLevel;
    public static int maxAuxLevel;
    /**
     * FLAG_SETBACK through FLAG_ALL are distinct single bits from 0x01 to 0x40, so they can be
     * combined with OR. FLAG_ENABLED reuses the value 0x01.
     */
    public static final int FLAG_SETBACK    = 0x01;
    public static final int FLAG_GUARD      = 0x02;
    public static final int FLAG_AUX        = 0x04;
    public static final int FLAG_RAW        = 0x08;
    public static final int FLAG_TYPE       = 0x10;
    public static final int FLAG_LEVEL      = 0x20;
    public static final int FLAG_ALL        = 0x40;
    public static final int FLAG_ENABLED    = 0x01;

    public static int zoneOffset = 0;
    public static int zoneIndex = 0;

    public AirconWard(int i, ApplicationHandler2 aSubnet)
    {
        super(i, aSubnet);

        // zoneList is a field initialiser and already exists at this point. scheduleList has to be
        // built here before it can be registered.
        parameters.addParameter(zoneList);
        scheduleList = new StringParameter("Schedules", "List of Schedule types in this zone", 2, 8,
            new ParameterMethod()
            {
                @Override
                public final void start()
                {
                    scheduleList.value = scheduleTypes();
                }
            }, "");
	parameters.addParameter(scheduleList);

        settings.setNumericName(i, aSubnet, false);
    }

    public static void initialise()
    {
    }

    public static void release()
    {
    }

    public final void resolveAddress(String s, ParsedArgs objectList)
        throws AddressParseException
    {
        // The wildcard visits every index from 0 to maxZoneAddress and creates any missing zone,
        // so after "*" every zone appears in zoneAddresses.
        if (s.equals("*"))
        {
            for (int i = 0; i <= maxZoneAddress; i++)
            {
                AirconZone child;
                if (zones[i] != null)
                {
                    child = zones[i];
                }
                else
                {
                    AirconZone zone = new AirconZone(i, this);
                    zones[i] = zone;
                    child = zone;
                }
                objectList.add(child);
            }
        }
	else if (s.equals("T"))
	{
             objectList.add(temperatureSchedule);
	}
	else if (s.equals("H"))
	{
             objectList.add(humiditySchedule);
	}
        else
        {
            // Any other token must be a zone number from 0 to maxZoneAddress. A
            // NumberFormatException from the parse is rethrown as AddressSyntaxException, so
            // callers deal with a single error type.
            int i;
            try
            {
                i = AddressResolver.parseNumberInRange(
                    s,
                    0,
                    maxZoneAddress
                );
            }
            catch (NumberFormatException nfex)
            {
                throw new AddressSyntaxException(
                    "Invalid air-conditioning zone address"
                );
            }
            // The cached zone is reused so that repeated addressing returns the same object. A new
            // zone is created and stored only on first use.
            AirconZone child;
            if (zones[i] != null)
            {
                child = zones[i];
            }
            else
            {
                AirconZone zone = new AirconZone(i, this);
                zones[i] = zone;
                child = zone;
            }
            objectList.add(child);
        }
    }

    public final void resolveAddressPath(String s, StringTokenizer strTok, ParsedArgs objectlist, boolean flag)
        throws AddressParseException
    {
        String s1;
        // With a further token the address continues below this ward: for example, "3" followed by
        // "T" gets zone 3 and lets it pick its temperature measurement. With no further token, s
        // is resolved here as a leaf.
        if (strTok.hasMoreTokens() && (s1 = strTok.nextToken()) != null)
        {
            if (s.equals("*"))
            {
                // Under "*" the rest of the path is handed to every zone, creating any missing
                // zone first.
                for (int i = 0; i <= maxZoneAddress; i++)
                {
                    AirconZone zone;
                    if (zones[i] != null)
                    {
                        zone = zones[i];
                    }
                    else
                    {
                        zone = new AirconZone(i, this);
                        zones[i] = zone;
                    }
                    zone.resolveAddressPath(s1, strTok, objectlist, flag);
                }
            }
	    else if (s.equals("T"))
	    {
		 temperatureSchedule.resolveAddress(s1, strTok, objectlist, flag);
	    }
	    else if (s.equals("H"))
	    {
		 humiditySchedule.resolveAddress(s1, strTok, objectlist, flag);
	    }
            else
            {
                int i;
                try
                {
                    i = AddressResolver.parseNumberInRange(
                        s,
                        0,
                        maxZoneAddress
                    );
                }
                catch (NumberFormatException nfex)
                {
                    throw new AddressSyntaxException(
                        "Invalid air-conditioning zone address"
                    );
                }
                AirconZone zone;
                if (zones[i] != null)
                {
                    zone = zones[i];
                }
                else
                {
                    zone = new AirconZone(i, this);
                    zones[i] = zone;
                }
                zone.resolveAddressPath(s1, strTok, objectlist, flag);
            }
        }
        else
        {
            resolveAddress(s, objectlist);
        }
    }

    public final void handleEvent(int i, CommandContext2 commandcontext2)
        throws Exception
    {
        String s = null;

        if (s != null && s.length() > 0)
        {
            s = " " + s;
        }
    }

    /**
     * Sized from zoneCount when the ward is built and indexed directly by zone number; zones never
     * addressed stay null.
     */
    public AirconZone[] zones = new AirconZone[zoneCount];

    public static String scheduleTypes()
    {
        String s = "";
        return s + "T,H";
    }

    /**
     * Lists the zones created so far: zones 0 and 3 build "0,3," and the trailing comma is cut to
     * give "0,3". With no zones the result is an empty string.
     */
    public final String zoneAddresses()
    {
        String s = "";
        for (int i = 0; i <= maxZoneAddress; i++)
        {
            if (zones[i] != null)
            {
                s = s + Integer.toString(i) + ",";
            }
        }
        if (s.length() > 1)
        {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Both schedules are created with the ward itself, unlike zones, so "T" and "H" resolve
     * without any lazy creation.
     */
    public AirconSchedule temperatureSchedule = new AirconSchedule("T", this);
    public AirconSchedule humiditySchedule = new AirconSchedule("H", this);
    public StringParameter zoneList = new StringParameter("Zones", "List of zones in this ward", 2, 8,
        new ParameterMethod()
        {
            @Override
            public final void start()
            {
                zoneList.value = zoneAddresses();
            }
        }, "");
    public StringParameter scheduleList;

    static
    {
        // Static fields initialise in textual order, so maxZoneAddress is already 6 here and
        // zoneCount becomes 7.
        zoneCount = maxZoneAddress + 1;
        maxZoneMask = 127;
        minZoneMask = 0;
        defaultLevel = 0;
        maxAuxLevel = 255;
    }
}
