/*
 * Extends a DIN dimmer terminal with a status byte read from the unit, decoded into yes or no
 * fault flags and a dimmer mode for the parameter system. The owning dimmer fills the status
 * field. Each parameter decodes it again when started, and every answer is "unknown" while status
 * is still -1.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusUnit;

import unnamed.ParameterMethod;
import unnamed.StringParameter;

// Referenced classes of package com.brinono.cgate.cbus.dev:
//            CBusDinProTerminal

public class CBusUniversalTerminal extends CBusDinProTerminal
{

    public CBusUniversalTerminal(CBusUnit cbusunit, int i)
    {
        super(cbusunit, i);
        // -1 means no status has been loaded yet.
        status = -1;
        errorExistsParam = new StringParameter("ErrorExists", "An error exists on this terminal", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
            			// Bit 128 on its own marks an error, independent of the other flags.
            			errorExistsParam.value = checkStatusBit(128, 128);
					}
        }, "unknown");
        parameters.addParameter(errorExistsParam);
        noLoadParam = new StringParameter("NoLoad", "This terminal has no load", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						// NoLoad through NoHardware share the mask 112 as one three-bit code, so
						// at most one of them is "yes" at a time. A status of 48 gives OverCurrent
						// "yes" and the others "no".
						noLoadParam.value = checkStatusBit(112, 16);
					}
        }, "unknown");
        parameters.addParameter(noLoadParam);
        overTempParam = new StringParameter("OverTemp", "This terminal is over temperature", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						overTempParam.value = checkStatusBit(112, 32);
					}
        }, "unknown");
        parameters.addParameter(overTempParam);
        overCurrentParam = new StringParameter("OverCurrent", "This terminal is over current (short circuit)", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						overCurrentParam.value = checkStatusBit(112, 48);
					}
        }, "unknown");
        parameters.addParameter(overCurrentParam);
        controlCommErrorParam = new StringParameter("ControlInterfaceCommError", "This terminal has a control interface comm error", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
                        controlCommErrorParam.value = checkStatusBit(112, 64);
					}
        }, "unknown");
        parameters.addParameter(controlCommErrorParam);
        statusCommErrorParam = new StringParameter("StatusInterfaceCommError", "This terminal has a status interface comm error", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						statusCommErrorParam.value = checkStatusBit(112, 80);
					}
        }, "unknown");
        parameters.addParameter(statusCommErrorParam);
        noHardwareParam = new StringParameter("NoHardware", "This terminal has no hardware attached", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						noHardwareParam.value = checkStatusBit(112, 112);
					}
        }, "unknown");
        parameters.addParameter(noHardwareParam);
        dimmerModeParam = new StringParameter("DimmerMode", "The dimmer mode of this terminal", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						dimmerModeParam.value = getDimmerMode();
					}
        }, "unknown");
        parameters.addParameter(dimmerModeParam);
    }

    public final int getStatus()
    {
        return status;
    }

    public final void setStatus(int l)
    {
        status = l;
    }

    /**
     * Answers "yes" only when the masked bits equal the expected pattern exactly: with mask 112
     * and expected 16, status 144 gives "yes" (144 & 112 = 16), while status 48 gives "no".
     */
    public final String checkStatusBit(int i, int j)
    {
        if(status == -1)
            return "unknown";
        int k = status & i;
        if(k == j)
            return "yes";
        else
            return "no";
    }

    public String getDimmerMode()
    {
        if(status == -1)
            return "unknown";
        // Only the lowest two bits count: 1 gives "LE", and any other value, including 0, 2 and 3,
        // gives "TE".
        int i = status & 3;
        if(i == 1)
            return "LE";
        else
            return "TE";
    }

    /**
     * Holds -1 until loadTerminalLevels on the owning dimmer or setStatus replaces it.
     */
    public int status;
    public StringParameter errorExistsParam;
    public StringParameter noLoadParam;
    public StringParameter overTempParam;
    public StringParameter overCurrentParam;
    public StringParameter controlCommErrorParam;
    public StringParameter statusCommErrorParam;
    public StringParameter noHardwareParam;
    public StringParameter dimmerModeParam;
}
