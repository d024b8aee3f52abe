/*
 * Builds the outgoing locate-yourself packet, targeted either by application and unit or by
 * manufacturer and serial number. One of the two setters must be called before the command is
 * sent. Both setters put the source unit in the address and place the data after a fixed "\05"
 * header and "00".
 */
package com.brinono.cgate.cbus.app.netmanagement;

import unnamed.CommandContext2;
import unnamed.PacketCommand;
import unnamed.SerialNumber;

public class CBusLocateYourselfCommand extends PacketCommand {
    public final void setUnitLocate(int sourceUnit, int applicationAddress, int unitNumber, int onOrLevel) {
        addressHex = toHexByte(sourceUnit);
        dataHex = "13" + toHexByte(applicationAddress) + toHexByte(unitNumber) + toHexByte(onOrLevel);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        // There are four data bytes: opcode 13, the application, the unit and the level.
        dataLength = 4;
    }

    public final void setSerialLocate(int sourceUnit, int manufacturer, SerialNumber serialNumber, int onOrLevel) {
        addressHex = toHexByte(sourceUnit);
        dataHex = "16" + toHexByte(manufacturer) + serialNumber.toPaddedString() + toHexByte(onOrLevel);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        // There are seven data bytes: opcode 16, the manufacturer, four serial-number bytes and
        // the level.
        dataLength = 7;
    }

    public CBusLocateYourselfCommand(CommandContext2 parent) {
        super(parent);
    }
}
