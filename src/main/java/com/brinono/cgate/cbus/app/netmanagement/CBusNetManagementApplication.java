/*
 * Turns network-management packets from the bus into events, and sends locate-yourself requests.
 * handleResponse reads the packet as a hex string with two characters per byte and picks a branch
 * by the first byte. It then parses the fields that follow and either broadcasts a "locate" or
 * "touch" event or passes a learn request to the addressed application. locateUnit and
 * locateSerial build a CBusLocateYourselfCommand with this application's own address as the
 * source, and turn send failures into MethodException.
 */
package com.brinono.cgate.cbus.app.netmanagement;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.LearnMode;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.expose.MethodException;

import unnamed.ApplicationHandler2;
import unnamed.CommandCursor;
import unnamed.CommandContext2;
import unnamed.EventBus;
import unnamed.PendingCommand;
import unnamed.SerialNumber;

public class CBusNetManagementApplication extends CBusBaseApplication {
    @Override
    public final boolean handleResponse(String originalPacket, int sourceUnit, CommandContext2[] path) {
        int packetLength = originalPacket.length();
        int applicationAddressField;
        int groupAddressField;
        int unitAddressField;
        CommandCursor cursor = new CommandCursor(path);
        // Every branch reads at least eight hex characters, so shorter packets are rejected before
        // any substring call. The serial and touch branches need 14 and 16 characters and check
        // that length themselves.
        if (packetLength < 8) return false;
        if (originalPacket.startsWith("13")) {
            // locate by unit or by application
            String targetString;
            String stateString;
            try {
                applicationAddressField = PendingCommand.parseHexByte(originalPacket.substring(2, 4));
                groupAddressField = PendingCommand.parseHexByte(originalPacket.substring(4, 6));
                unitAddressField = PendingCommand.parseHexByte(originalPacket.substring(6, 8));
            } catch (NumberFormatException e) {
                return false;
            }
            // The third field holds the on/off level. 0 reads as "off", 1 reads as "1", and any
            // other value becomes its decimal number, so 0x80 gives "128".
            if (unitAddressField == 0) {
                stateString = "off";
            } else if (unitAddressField == 1) {
                stateString = "1";
            } else {
                stateString = Integer.toString(unitAddressField);
            }
            // 0xFF in the application field means the locate targeted a unit, and 0xFF in the
            // group field means it targeted an application, which matches what
            // NetworkLocateCommand sends for UNIT and APP. For example, "13FF0C01" gives "unit 12
            // 1" and "133AFF00" gives "app 58 off".
            if (applicationAddressField == 0xFF) {
                targetString = "unit " + Integer.toString(groupAddressField);
            } else if (groupAddressField == 0xFF) {
                targetString = "app " + Integer.toString(applicationAddressField);
            } else {
                targetString = null;
            }
            String eventName = "locate";
            String eventParams = targetString + " " + stateString;
            logInfo(eventName + " " + eventParams + " sourceUnit=" + Integer.toString(sourceUnit) + cursor.describeCurrent());
            EventBus.broadcastEntry(true, shortName, eventName, settings, eventParams, sourceUnit, cursor.next());
            return true;
        } else if (originalPacket.startsWith("16") && packetLength >= 14) {
            // locate by serial number
            SerialNumber serialNumber = new SerialNumber();
            try {
                applicationAddressField = PendingCommand.parseHexByte(originalPacket.substring(2, 4));
                serialNumber.parseAt(originalPacket, 4);
                // The level byte is read at character 12, after the eight hex characters from
                // position 4 that are left for the serial number.
                unitAddressField = PendingCommand.parseHexByte(originalPacket.substring(12, 14));
            } catch (NumberFormatException e) {
                return false;
            }
            String stateString;
            if (unitAddressField == 0) {
                stateString = "off";
            } else if (unitAddressField == 1) {
                stateString = "1";
            } else {
                stateString = Integer.toString(unitAddressField);
            }
            String eventName = "locate";
            // The event parameters are "serial", the manufacturer number, the serial number text
            // and the level text.
            String eventParams = "serial " + Integer.toString(applicationAddressField) + " " + serialNumber.toString() + " " + stateString;
            logInfo(eventName + " " + eventParams + " sourceUnit=" + Integer.toString(sourceUnit) + cursor.describeCurrent());
            EventBus.broadcastEntry(true, shortName, eventName, settings, eventParams, sourceUnit, cursor.next());
            return true;
        } else if (originalPacket.startsWith("47") && packetLength >= 16) {
            // touch event from a unit identified by serial number
            SerialNumber serialNumber = new SerialNumber();
            try {
                applicationAddressField = PendingCommand.parseHexByte(originalPacket.substring(2, 4));
                serialNumber.parseAt(originalPacket, 4);
                groupAddressField = PendingCommand.parseHexByte(originalPacket.substring(12, 14));
                // A touch packet carries two more bytes after the serial number, read at
                // characters 12 and 14.
                unitAddressField = PendingCommand.parseHexByte(originalPacket.substring(14, 16));
            } catch (NumberFormatException e) {
                return false;
            }
            String eventName = "touch";
            String eventParams = Integer.toString(applicationAddressField) + " " + serialNumber.toString() + " " + Integer.toString(groupAddressField) + Integer.toString(unitAddressField);
            EventBus.broadcastEntry(true, shortName, eventName, settings, eventParams, sourceUnit, cursor.current());
            logInfo(eventName + " " + eventParams + " sourceUnit=" + Integer.toString(sourceUnit) + cursor.describeNext());
            return true;
        } else if (originalPacket.startsWith("04")) {
            // pass on to the addressed application if it is in learn mode
            int parentApplicationAddress;
            int eventGroupAddress;
            int eventUnitAddress;
            try {
                applicationAddressField = PendingCommand.parseHexByte(originalPacket.substring(2, 4));
                groupAddressField = PendingCommand.parseHexByte(originalPacket.substring(4, 6));
                unitAddressField = PendingCommand.parseHexByte(originalPacket.substring(6, 8));
                parentApplicationAddress = applicationAddressField;
                eventGroupAddress = groupAddressField;
                eventUnitAddress = unitAddressField;
            } catch (NumberFormatException e) {
                return false;
            }

            ApplicationHandler2 next;
            // The application lookup runs while holding the network object's lock.
            synchronized (network) {
                next = network.getOrCreateApplication(parentApplicationAddress, true);
            }
            // Only an application that implements LearnMode is given the group and unit, and its
            // learn result becomes this method's result. Otherwise the method returns false to
            // report the packet as unhandled.
            if (next instanceof LearnMode) {
                return ((LearnMode) next).learn(eventGroupAddress, eventUnitAddress, sourceUnit, cursor.next());
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Sends a locate-by-serial request from this application's address. A CBusCommandException
     * from send is rethrown as a MethodException carrying its message, which NetworkLocateCommand
     * answers with 408.
     */
    public final void locateSerial(int manufacturer, SerialNumber serialNumber, int onOrLevel, CommandContext2 parent) throws MethodException {
        CBusLocateYourselfCommand command;
        (command = new CBusLocateYourselfCommand(parent)).network = network;
        command.setSerialLocate(address, manufacturer, serialNumber, onOrLevel);
        try {
            command.send();
        } catch (CBusCommandException e) {
            throw new MethodException("send failed: " + e.getMessage());
        }
    }

    /**
     * Sends a locate by application and unit. With applicationAddress 0xFF the packet targets a
     * unit, and with unitAddress 0xFF it targets an application, as handleResponse decodes it.
     */
    public final void locateUnit(int applicationAddress, int unitAddress, int onOrLevel, CommandContext2 parent) throws MethodException {
        CBusLocateYourselfCommand command;
        (command = new CBusLocateYourselfCommand(parent)).network = network;
        command.setUnitLocate(address, applicationAddress, unitAddress, onOrLevel);
        try {
            command.send();
        } catch (CBusCommandException e) {
            throw new MethodException("send failed: " + e.getMessage());
        }
    }

    public CBusNetManagementApplication(CBusNetwork network, int address, String shortName, String category) {
        super(network, address, shortName, category);
    }
}
