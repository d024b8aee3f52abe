/*
 * Dimmer unit whose terminals are CBusUniversalTerminal objects. supportsParameterSync reads the
 * summary. finishSync then reads the terminal loads and the per-terminal status bytes, which each
 * terminal decodes into fault and mode flags.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import java.util.Arrays;

import unnamed.CBusParameterCommand;

// Referenced classes of package com.brinono.cgate.cbus.dev:
//            CBusDinProDimmerUnit, CBusUniversalTerminal

public class CBusUniversalDimmer extends CBusDinProDimmerUnit
{

    public CBusUniversalDimmer(CBusNetwork cbusnetwork, int i, String s, String s1, int j, int k, 
            int l)
    {
        super(cbusnetwork, i, s, s1, j, k, l);
    }

    public CBusUniversalDimmer(int i, CBusNetwork cbusnetwork, int j, String s)
    {
        super(i, cbusnetwork, j, s);
    }

    @Override
    public synchronized void setTerminalCount(int i)
    {
        // A count outside 1..16 changes nothing. Terminals already made are kept.
        if(i > 0 && i < 17)
        {
            // The array is always resized to 16 slots of the universal terminal type, so lowering
            // the count keeps later terminals in the array but outside terminalCount.
            terminals = Arrays.copyOf(terminals, 16, CBusUniversalTerminal[].class);
            terminalCount = i;
            for(int j = 0; j < terminalCount; j++)
                if(terminals[j] == null)
                    terminals[j] = new CBusUniversalTerminal(this, j);

        }
    }

    @Override
    public final boolean supportsParameterSync()
    {
        boolean flag = true;
        flag &= readSummary();
        return flag;
    }

    @Override
    public final boolean finishSync()
    {
        boolean flag = true;
        // Both reads run even if the first fails; the result is true only if both succeed.
        flag &= readTerminalLoads();
        flag &= loadTerminalLevels();
        return flag;
    }

    public boolean loadTerminalLevels()
    {
        CBusParameterCommand cbusparametercommand = new CBusParameterCommand();
        // Requests the bytes at 23. The reply must hold exactly one value per terminal, for
        // example 4 values for a count of 4, or nothing is stored.
        int ai[] = cbusparametercommand.sendBytesRequest(network, address, 23);
        if(ai == null || ai.length != terminalCount)
            return false;
        for(int i = 0; i < terminalCount; i++)
        {
            CBusUniversalTerminal cbusuniversalterminal = (CBusUniversalTerminal)terminals[i];
            // Stores the raw byte, which the terminal decodes when its parameters start.
            cbusuniversalterminal.status = ai[i];
        }

        return true;
    }
}
