/*
 * Models a temperature sensor unit: it reads the temperature and the heating or cooling settings
 * from the network, and lets the parameter system view and change them. connect fetches the whole
 * and fractional temperature bytes. isConnected reads the mode and the high, low and offset
 * values, then derives target and margin from them. The setters send write commands and update the
 * cached fields only after the unit acknowledges. Each exposed parameter copies a cached field
 * into its value in start, and the writable ones push the edited value back through a setter in
 * stop, so the public fields are the shared state between network reads, writes and parameter
 * views.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterFormatException;
import com.brinono.cgate.sys.expose.ParameterOutOfRangeException;

import unnamed.CBusCommand;
import unnamed.CommandPacket;
import unnamed.IntegerParameter;
import unnamed.Log;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

// Referenced classes of package com.brinono.cgate.cbus.dev:
//            CBus2InputUnit

public class CBusTemperatureSensorPro extends CBus2InputUnit
{

    /**
     * Builds the same seven parameters as the two-argument constructor and passes all identity
     * arguments to the parent; any parameter change has to be made in both constructors.
     */
    public CBusTemperatureSensorPro(CBusNetwork cbusnetwork, int i, String s, String s1, int j, int k, 
            int l)
    {
        super(cbusnetwork, i, s, s1, j, k, l);
        temperatureWhole = 0;
        temperatureFraction = 0;
        highOffset = 0;
        lowOffset = 0;
        offset = 0;
        mode2 = 0;
        target = 0;
        margin = 0;
        // Target, Margin and Offset accept 0 to 255. On stop the edited value goes to the matching
        // setter, which throws ParameterException if the unit does not confirm, and the cached
        // field then keeps its old value.
        targetParam = new IntegerParameter("Target", "The target temperature for this sensor", 2, 3, new ParameterMethod() {
					@Override
					public final void start() {
			            targetParam.value = target;
					}

					@Override
					public final void stop() throws ParameterException {
						setTarget(targetParam.value);
					}
        }, 0, 0, 255);
        parameters.addParameter(targetParam);
        marginParam = new IntegerParameter("Margin", "The margin light level for this sensor (lux)", 2, 3, new ParameterMethod() {
	                @Override
	                public final void start() {
	                	marginParam.value = margin;
	                }
	
					@Override
					public final void stop() throws ParameterException {
						setMargin(marginParam.value);
					}
	        }, 0, 0, 255);
        parameters.addParameter(marginParam);
        offsetParam = new IntegerParameter("Offset", "The offset for this sensor", 2, 3, new ParameterMethod() {
	                @Override
	                public final void start() {
	                    offsetParam.value = offset;
	                }
	
					@Override
					public final void stop() throws ParameterException {
						setOffset(offsetParam.value);
					}
	        }, 0, 0, 255);
        parameters.addParameter(offsetParam);
        // High and Low override only start here, so editing them sends nothing to the unit; their
        // values come from isConnected or setLimits.
        highParam = new IntegerParameter("High", "The highside offset for this sensor", 6, 8, new ParameterMethod() {
	                @Override
	                public final void start() {
	                    highParam.value = highOffset;
	                }
	        }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(highParam);
        lowParam = new IntegerParameter("Low", "The lowside offset for this sensor", 6, 8, new ParameterMethod() {
	                @Override
	                public final void start() {
	                    lowParam.value = lowOffset;
	                }
	        }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(lowParam);
        // The text is rebuilt from the two cached bytes each time the parameter starts, so it
        // shows whatever connect last read, and "0.00" before any read.
        temperatureParam = new StringParameter("Temperature", "The temperature given by the sensor (degrees C)", 2, 8, new ParameterMethod() {
	                @Override
	                public final void start() {
	                    temperatureParam.value = getTemperature();
	                }
	        }, "");
        parameters.addParameter(temperatureParam);
        // Only a stored mode of 255 shows as "cooling"; any other value, including the initial 0,
        // shows "heating". Writes go through setType.
        modeParam = new StringParameter("Mode", "The sensor mode (heating or cooling)", 2, 3, new ParameterMethod() {
	                @Override
	                public final void start() {
	                    modeParam.value = mode2 == 255 ? "cooling" : "heating";
	                }

					@Override
					public final void stop() throws ParameterException {
						setType(modeParam.value);
					}
	        }, "?");
        parameters.addParameter(modeParam);
    }

    public CBusTemperatureSensorPro(int i, CBusNetwork cbusnetwork)
    {
        super(i, cbusnetwork);
        temperatureWhole = 0;
        temperatureFraction = 0;
        highOffset = 0;
        lowOffset = 0;
        offset = 0;
        mode2 = 0;
        target = 0;
        margin = 0;
        targetParam = new IntegerParameter("Target", "The target temperature for this sensor", 2, 3, new ParameterMethod() {
					@Override
					public final void start() {
			            targetParam.value = target;
					}

					@Override
					public final void stop() throws ParameterException {
						setTarget(targetParam.value);
					}
        }, 0, 0, 255);
        parameters.addParameter(targetParam);
        marginParam = new IntegerParameter("Margin", "The margin light level for this sensor (lux)", 2, 3, new ParameterMethod() {
	                @Override
	                public final void start() {
	                	marginParam.value = margin;
	                }
	
					@Override
					public final void stop() throws ParameterException {
						setMargin(marginParam.value);
					}
	        }, 0, 0, 255);
        parameters.addParameter(marginParam);
        offsetParam = new IntegerParameter("Offset", "The offset for this sensor", 2, 3, new ParameterMethod() {
	                @Override
	                public final void start() {
	                    offsetParam.value = offset;
	                }
	
					@Override
					public final void stop() throws ParameterException {
						setOffset(offsetParam.value);
					}
	        }, 0, 0, 255);
        parameters.addParameter(offsetParam);
        
        highParam = new IntegerParameter("High", "The highside offset for this sensor", 6, 8, new ParameterMethod() {
	                @Override
	                public final void start() {
	                    highParam.value = highOffset;
	                }
	        }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(highParam);
        lowParam = new IntegerParameter("Low", "The lowside offset for this sensor", 6, 8, new ParameterMethod() {
	                @Override
	                public final void start() {
	                    lowParam.value = lowOffset;
	                }
	        }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(lowParam);
        temperatureParam = new StringParameter("Temperature", "The temperature given by the sensor (degrees C)", 2, 8, new ParameterMethod() {
	                @Override
	                public final void start() {
	                    temperatureParam.value = getTemperature();
	                }
	        }, "");
        parameters.addParameter(temperatureParam);
        modeParam = new StringParameter("Mode", "The sensor mode (heating or cooling)", 2, 3, new ParameterMethod() {
	                @Override
	                public final void start() {
	                    modeParam.value = mode2 == 255 ? "cooling" : "heating";
	                }

					@Override
					public final void stop() throws ParameterException {
						setType(modeParam.value);
					}
	        }, "?");
        parameters.addParameter(modeParam);
    }

    @Override
    public final boolean verifyConfig()
    {
        // Uses non-short-circuit & so every read runs even after an earlier one fails, refreshing
        // as many cached fields as possible; the result is true only if all of them succeed.
        return readPartName() & readProjectName() & readArea() & refreshGroups() & isReady() & isConnected() & readPatchVersion();
    }

    @Override
    public final boolean supportsParameterSync()
    {
        // Reports sync support only when a fresh temperature read succeeds.
        return connect();
    }

    public final boolean connect()
    {
        CommandPacket commandpacket = new CommandPacket();
        commandpacket.network = network;
        // Requests two values at 14. The first reply value is taken as whole degrees and the
        // second as the fraction in 256ths that getTemperature and getRawTemperature use.
        commandpacket.configure(address, 14, 2);
        try
        {
            commandpacket.send();
        }
        catch(CBusCommandException cbuscommandexception)
        {
            // A send failure is reported and returns false, leaving the previous temperature
            // cached.
            cbuscommandexception.report();
            return false;
        }
        int ai[] = null;
        ai = commandpacket.getValues(14, 2);
        // A null reply also counts as failure, and the cached temperature is left untouched.
        if(ai == null)
            return false;
        temperatureWhole = ai[0];
        temperatureFraction = ai[1];
        return true;
    }

    public final boolean isConnected()
    {
        int ai[] = null;
        // The mode is read first. If this read fails nothing changes, but if the second read fails
        // the new mode is already stored.
        ai = readParameters(63, 1);
        if(ai == null)
            return false;
        mode2 = ai[0];
        ai = readParameters(109, 3);
        if(ai == null)
            return false;
        highOffset = ai[0];
        lowOffset = ai[1];
        offset = ai[2];
        // Target and margin are derived, not read: high 24 and low 20 give target 22 and margin 4;
        // the halving truncates, so high 25 and low 20 give target 22.
        target = (highOffset + lowOffset) / 2;
        margin = highOffset - lowOffset;
        return true;
    }

    /**
     * Rewrites both limits around the new target using the current margin; setLimits stores the
     * target itself on success, and a false result becomes an exception here.
     */
    public final void setTarget(int i) throws ParameterException
    {
        if(setLimits(i, margin))
            target = i;
        else
            throw new ParameterException("Can not set target");
    }

    /**
     * Keeps the current target and changes the width: with target 22 and a new margin 6, the unit
     * gets low 19 and high 25.
     */
    public final void setMargin(int i) throws ParameterException
    {
        if(setLimits(target, i))
            margin = i;
        else
            throw new ParameterException("Can not set margin");
    }

    public final void setOffset(int i) throws ParameterException
    {
        CBusCommand cbuscommand = new CBusCommand();
        cbuscommand.network = network;
        // Writes the value at 111. The cached offset changes only after a reply that is complete
        // and not flagged.
        cbuscommand.setupCommand(address, 111, 0, i);
        try
        {
            cbuscommand.send();
        }
        catch(CBusCommandException cbuscommandexception)
        {
            cbuscommandexception.report();
            throw new ParameterException("Can not set offset");
        }
        // complete false means no reply arrived; reportFlag set means the unit answered
        // negatively. Both throw with the unit address in the message.
        if(!cbuscommand.complete)
            throw new ParameterException((new StringBuilder("No response to setting Offset on unit ")).append(Integer.toString(address)).toString());
        if(cbuscommand.reportFlag)
        {
            throw new ParameterException((new StringBuilder("Negative Acknowledge response to setting Offset on unit ")).append(Integer.toString(address)).toString());
        } else
        {
            offset = i;
            return;
        }
    }

    public final void setType(String s)
            throws ParameterException
    {
        // null is rejected as a format error, while unrecognised text is rejected as out of range.
        if(s == null)
            throw new ParameterFormatException("Bad mode value");
        // Matching is by lowercase prefix, so "Heating", "HEAT" and "cooler" are accepted. "heat"
        // maps to 0 and "cool" to 255, the same values the Mode parameter reads back.
        String s1 = s.toLowerCase();
        int i = 0;
        if(s1.startsWith("heat"))
            i = 0;
        else
        if(s1.startsWith("cool"))
            i = 255;
        else
            throw new ParameterOutOfRangeException("Unknown value for mode");
        CBusCommand cbuscommand = new CBusCommand();
        cbuscommand.network = network;
        // The mode is written at 63, the same place isConnected reads it from, with 2 as the third
        // argument where setOffset passes 0.
        cbuscommand.setupCommand(address, 63, 2, i);
        try
        {
            cbuscommand.send();
        }
        catch(CBusCommandException cbuscommandexception)
        {
            cbuscommandexception.report();
            throw new ParameterException("Can not set mode");
        }
        if(!cbuscommand.complete)
            throw new ParameterException((new StringBuilder("No response to setting Mode on unit ")).append(Integer.toString(address)).toString());
        
        if(cbuscommand.reportFlag)
            throw new ParameterException((new StringBuilder("Negative Acknowledge response to setting Mode on unit ")).append(Integer.toString(address)).toString());
        else
            mode2 = i;
    }

    /**
     * Splits the margin around the target with integer halving: target 22 and margin 4 give low 20
     * and high 24, and margin 5 gives the same limits, which isConnected later reads back as
     * margin 4.
     */
    public final boolean setLimits(int i, int j)
    {
        int k = i + j / 2;
        int l = i - j / 2;
        CBusCommand cbuscommand = new CBusCommand();
        cbuscommand.network = network;
        // Low is written before high. If the low write fails nothing is cached. If low succeeds
        // but high fails, lowOffset already holds the new value while highOffset, target and
        // margin keep their old ones.
        cbuscommand.setupCommand(address, 110, 0, l);
        try
        {
            cbuscommand.send();
        }
        catch(CBusCommandException cbuscommandexception)
        {
            cbuscommandexception.report();
            return false;
        }
        if(!cbuscommand.complete)
        {
            // Failures here are logged rather than thrown; setTarget and setMargin turn the false
            // result into a ParameterException.
            Log.logEvent(5, 840, settings, (new StringBuilder("No response to setting Low on Temperature Sensor unit ")).append(Integer.toString(address)).toString());
            return false;
        }
        if(cbuscommand.reportFlag)
        {
            Log.logEvent(5, 840, settings, (new StringBuilder("Negative Acknowledge response to setting Low on Temperature Sensor unit ")).append(Integer.toString(address)).toString());
            return false;
        } else
        {
            lowOffset = l;
            cbuscommand = new CBusCommand();
            cbuscommand.network = network;
            cbuscommand.setupCommand(address, 109, 1, k);
            try
            {
                cbuscommand.send();
            }
            catch(CBusCommandException cbuscommandexception1)
            {
                cbuscommandexception1.report();
                return false;
            }
            if(!cbuscommand.complete)
            {
                Log.logEvent(5, 840, settings, (new StringBuilder("No response to setting High on Temperature Sensor unit ")).append(Integer.toString(address)).toString());
                return false;
            }
            if(cbuscommand.reportFlag)
            {
                Log.logEvent(5, 840, settings, (new StringBuilder("Negative Acknowledge response to setting High on Temperature Sensor unit ")).append(Integer.toString(address)).toString());
                return false;
            } else
            {
                // Target and margin are stored as given, not recomputed from the written limits.
                highOffset = k;
                target = i;
                margin = j;
                return true;
            }
        }
    }

    public final int getRawTemperature()
    {
        // Packs the two bytes into one number: whole 21 and fraction 128 give 21 * 256 + 128 =
        // 5504.
        return temperatureWhole * 256 + temperatureFraction;
    }

    public final String getTemperature()
    {
        // The fraction is scaled to hundredths and truncated: 128 gives 50, so the text is
        // "21.50"; 64 gives "21.25"; 13 gives "21.05".
        int hundredths = (temperatureFraction * 100) / 256;
        return (new StringBuilder()).append(Integer.toString(temperatureWhole)).append(".").append(hundredths < 10 ? "0" : "").append(Integer.toString(hundredths)).toString();
    }

    /**
     * Filled by connect; temperatureFraction counts 256ths of a degree.
     */
    public int temperatureWhole;
    public int temperatureFraction;
    /**
     * Mirror the unit's values as last read by isConnected or written by setLimits and setOffset.
     */
    public int highOffset;
    public int lowOffset;
    public int offset;
    public int mode2;
    /**
     * Kept only here, derived from or written as the high and low limits.
     */
    public int target;
    public int margin;
    public IntegerParameter targetParam;
    public IntegerParameter marginParam;
    public IntegerParameter offsetParam;
    public IntegerParameter highParam;
    public IntegerParameter lowParam;
    public StringParameter temperatureParam;
    public StringParameter modeParam;
}
