/*
 * Models a general input unit with up to 16 channels. In the first constructor, unitType is set
 * from signature and serves as the channel count. Both constructors register a Channels string
 * parameter and a ReadRawValues method, but only the first creates channels. addTerminal resolves
 * "*" or a 1-based number into channel objects. readRawValues fetches four values from the unit
 * into the channels' lastRawValue, and verifyConfig resets those values to -1 when any read fails.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.expose.MethodException;

import java.util.StringTokenizer;

import unnamed.ParameterMethod;
import unnamed.ExposedMethodsHost;
import unnamed.DbTagCommand;
import unnamed.UnravelCheckListener;
import unnamed.AddressResolver;
import unnamed.StringParameter;
import unnamed.ValueHolder;
import unnamed.ExposedMethod;
import unnamed.ParsedArgs;

public class CBusGeneralInputUnit extends CBusOEMHazzaUnit implements ExposedMethodsHost {
    public static int maxChannels = 16;
    public GIUChannel[] channels;
    public StringParameter channelsProperty;
    public ExposedMethod readRawValuesOperation;
    public CBusGeneralInputUnit(CBusNetwork network, int address, String partNumber, String firmware, int signature, int appVersion, int slotCount) {
        super(network, address, partNumber, firmware, signature, appVersion, slotCount);
        // The array is sized from the static maxChannels at construction time. Changing that
        // public field affects only units built afterwards.
        this.channels = new GIUChannel[maxChannels];
        this.channelsProperty = new StringParameter("Channels", "List of channels made available by this unit", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGeneralInputUnit.this.channelsProperty.value = CBusGeneralInputUnit.this.getChannelList();
            }
        }, "");
        this.parameters.addParameter(this.channelsProperty);
        this.readRawValuesOperation = new ExposedMethod("ReadRawValues", "Read raw values into channels", 3, new ParameterMethod() {
            @Override
            public final ValueHolder invoke(StringTokenizer args, UnravelCheckListener callback) throws MethodException {
                CBusGeneralInputUnit.this.readRawValues();
                return new ValueHolder(true);
            }
        });
        this.methods.register(this.readRawValuesOperation);
        // createChannels loops up to unitType, so the assignment must come before the call.
        this.unitType = signature;
        this.createChannels();
    }

    public CBusGeneralInputUnit(int address, CBusNetwork network) {
        super(address, network);
        this.channels = new GIUChannel[maxChannels];
        this.channelsProperty = new StringParameter("Channels", "List of channels made available by this unit", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGeneralInputUnit.this.channelsProperty.value = CBusGeneralInputUnit.this.getChannelList();
            }
        }, "");
        this.parameters.addParameter(this.channelsProperty);
        this.readRawValuesOperation = new ExposedMethod("ReadRawValues", "Read raw values into channels", 3, new ParameterMethod() {
            @Override
            public final ValueHolder invoke(StringTokenizer args, UnravelCheckListener callback) throws MethodException {
                CBusGeneralInputUnit.this.readRawValues();
                return new ValueHolder(true);
            }
        });
        // This constructor neither sets unitType nor calls createChannels, so every entry of
        // channels stays null here.
        this.methods.register(this.readRawValuesOperation);
    }

    private void createChannels() {
        for(int index = 0; index < this.unitType; ++index) {
            this.channels[index] = new GIUChannel(this, index);
        }

    }

    public final int getChannelCount() {
        return this.unitType;
    }

    public final GIUChannel getChannel(int channel) {
        // Channel numbers are 1-based. For example, 1 gives channels[0] and 16 gives channels[15],
        // while 0 or 17 gives null. Entries past unitType may also be null.
        return channel >= 1 && channel < maxChannels + 1 ? this.channels[channel - 1] : null;
    }

    @Override
    public final boolean supportsParameterSync() {
        return true;
    }

    @Override
    public final boolean verifyConfig() {
        boolean ok = true;
        ok = ok & this.readPartName();
        ok = ok & this.readProjectName();
        ok = ok & this.readPatchVersion();
        // When any read fails, every channel up to unitType has its raw value reset to -1.
        if (!ok) {
            for(int index = 0; index < this.unitType; ++index) {
                this.channels[index].lastRawValue = -1;
            }
        }

        return ok;
    }

    @Override
    public final void onChanged() {
    }

    public final String getChannelList() {
        // Example: if channels 0 to 2 exist, the result is "1,2,3". With no channels it is "". A
        // single "1," has length 2, so its trailing comma is still removed.
        String list = "";

        for(int index = 0; index < this.unitType; ++index) {
            if (this.channels[index] != null) {
                list = list + Integer.toString(index + 1) + ",";
            }
        }

        if (list.length() > 1) {
            list = list.substring(0, list.length() - 1);
        }

        return list;
    }

    @Override
    public final void addTerminal(String target, ParsedArgs args) throws AddressParseException {
        if (target.equals("*")) {
            for(int index = 0; index < this.unitType; ++index) {
                if (this.channels[index] != null) {
                    args.add(this.channels[index]);
                }
            }

        } else {
            int channel;
            try {
                // The number must fall between 1 and unitType. A NumberFormatException is turned
                // into an AddressSyntaxException.
                channel = AddressResolver.parseNumberInRange(target, 1, this.unitType);
            } catch (NumberFormatException e) {
                throw new AddressSyntaxException("Invalid channel address");
            }

            if (this.channels[channel - 1] != null) {
                args.add(this.channels[channel - 1]);
            } else {
                throw new DoesNotExistException("No such channel");
            }
        }
    }

    public final void readRawValues() throws MethodException {
        DbTagCommand command;
        (command = new DbTagCommand()).network = this.network;

        int[] values;
        try {
            // Requests 4 values at 254. A CBusCommandException is rethrown as a MethodException
            // that keeps the message.
            command.request(this.address, 254, 4);
            values = command.getValues(254, 4);
        } catch (CBusCommandException e) {
            throw new MethodException("Command failed: " + e.getMessage());
        }

        // Exactly four values are required. Value i goes to channels[i], skipping null entries, so
        // only channels 1 to 4 receive raw values.
        if (values.length != 4) {
            throw new MethodException("Bad values returned");
        } else {
            for(int i = 0; i < values.length; ++i) {
                if (this.channels[i] != null) {
                    this.channels[i].lastRawValue = values[i];
                }
            }

        }
    }
}
