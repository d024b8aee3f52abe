package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

public final class DeviceIdentity extends CBusParameterCommand
{
  public String serial = null;
  public int[] addresses = null;

  public final boolean waitMillis(int millis)
  {
    clearWaiting();
    // Set up fields
    this.index = millis;
    this.typeCode = toHexByte(2);
    this.unitCode = toHexByte(millis);
    this.android = this.unitCode;

    // Construct command to send
    command = "\\46"+android+"0021"+typeCode+"1A2102";

    this.sent = true;
    this.expectedCount = 1;

    try
    {
        send();
    }
    catch (CBusCommandException cex)
    {
        // Presumably did not send
        return false;
    }

    if (!complete)
    {
        // Not received or something else bad, quit now.
        return false;
    }

    String rsp = getResponseAt(0);

    if (rsp==null)
    {
        // Didn't get the response
        return false;
    }

    int sixstart = 4;
    int minlen = waiting ? 28 : 20;

    // With the 8-character prefix, the serial is at 12..28 and needs 28 chars. Without it, the
    // serial is at 4..20 and needs 20.
    if (waiting)
    {
        // Response carries an extra 8-character prefix
        sixstart += 8;
    }

    if (rsp.length() < minlen)
    {
        return false;
    }

    // Try to get serial, addresses
    this.serial = decodeHexString(rsp.substring(sixstart, sixstart+16), 8);

    // Get the addresses if present
    if (rsp.length() >= 36 || (!waiting && rsp.length() >= 28))
    {
        this.addresses = parseHexBytes(
            rsp.substring(sixstart+20,
                sixstart+24), 2);
    }
    return true;
}

    public final int[] notifyWaiters()
    {
        return addresses;
    }

    public final String getSerial()
    {
        // serial is null until waitMillis has decoded one.
        return serial.trim();
    }

    @Override
    public final boolean setCommandId(String commandid)
    {
        if (commandid.length() >= 4)
        {
            if (this.isSixCode(commandid) && commandid.substring(2,4).equals(this.android))
            {
                // This is the prefixed form: '8','9' at 8..9 and typeCode at 10..12, the same offsets
                // the 8-character shift in waitMillis assumes.
                if (commandid.length() >= 28 && commandid.charAt(8) =='8' &&
                    commandid.charAt(9) == '9' && commandid.substring(10,12).equals(this.typeCode)
                )
                {
                    waiting = true;
                    return true;
                }
            }
            else
            {
                if (commandid.length() >= 4)
                {
                    // This is the unprefixed form: '8','9' at 0..1 and typeCode at 2..4.
                    if (commandid.charAt(0) == '8' &&
                    commandid.charAt(1) == '9' && commandid.substring(2,4).equals(this.typeCode))
                    {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

}
