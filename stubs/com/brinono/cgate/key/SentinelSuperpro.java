package com.brinono.cgate.key;

/**
 * Stand-in for the hardware licence key's driver (a device, not rebuilt here).
 * Every call answers the driver's "not installed" status, so no key is ever found
 * and no licence is ever granted through it.
 */
public class SentinelSuperpro
{
    /** The driver status for "DRIVER NOT INSTALLED". */
    public static final int DRIVER_NOT_INSTALLED = 12;

    public int RNBOsproFormatPacket(byte[] packet, int size)
    {
        return DRIVER_NOT_INSTALLED;
    }

    public int RNBOsproInitialize(byte[] packet)
    {
        return DRIVER_NOT_INSTALLED;
    }

    public int RNBOsproFindFirstUnit(byte[] packet, int developerId)
    {
        return DRIVER_NOT_INSTALLED;
    }

    public int RNBOsproFindNextUnit(byte[] packet)
    {
        return DRIVER_NOT_INSTALLED;
    }

    public int RNBOsproQuery(byte[] packet, int address, char[] query, char[] response, long[] response32, int length)
    {
        return DRIVER_NOT_INSTALLED;
    }

    public int RNBOsproRead(byte[] packet, int address, int[] data)
    {
        return DRIVER_NOT_INSTALLED;
    }
}
