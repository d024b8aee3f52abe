/*
 * Thermostat unit that reads its firmware version as three numbers and stores them as dotted text,
 * so replies 1, 4 and 2 become "1.4.2".
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.DbTagCommand;
import unnamed.ExposedMethodsHost;

// Referenced classes of package com.brinono.cgate.cbus.dev:
//            CBusOEMUnit

public class CBusThermostat extends CBusOEMUnit implements ExposedMethodsHost
{

    public CBusThermostat(CBusNetwork cbusnetwork, int i, String s, String s1, int j, int k, 
            int l)
    {
        super(cbusnetwork, i, s, s1, j, k, l);
    }

    @Override
    public final boolean loadFirmwareVersion()
    {
        DbTagCommand dbtagcommand = new DbTagCommand();
        dbtagcommand.network = network;
        try
        {
            // Sends the fixed command id and length and asks for 3 values; a send failure returns
            // false without reporting and leaves firmwareVersion unchanged.
            dbtagcommand.request(address, commandId, commandLength, 3);
        }
        catch(CBusCommandException cbuscommandexception)
        {
            return false;
        }
        int ai[] = dbtagcommand.getReplyValues(commandLength);
        // A missing reply, or one without exactly three values, is treated as failure.
        if(ai == null || ai.length != 3)
            return false;
        Integer integer = ai[0];
        Integer integer1 = ai[1];
        Integer integer2 = ai[2];
        firmwareVersion = (new StringBuilder(String.valueOf(integer))).append(".").append(integer1).append(".").append(integer2).toString();
        return true;
    }

    private static int commandId = 14;
    private static int commandLength = 3;

}
