/*
 * Parses the arguments of "NETWORK LOCATE" and sends a locate-yourself request through each
 * matched network-management application. The option word decides which addresses are read. UNIT
 * and APP each set one address and leave the other at 0xFF, GROUP sets both, and SERIAL reads a
 * manufacturer and a serial number instead. The mode is read next, with ON and OFF mapped to 1 and
 * 0, and each resolved object gets its own reply.
 */
package com.brinono.cgate.cbus.app.netmanagement;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.CommandSession;
import unnamed.ParsedArgs;
import unnamed.SerialNumber;

public class NetworkLocateCommand extends CommandBase {
    /**
     * optionType holds one of these codes. Only OPTION_SERIAL is tested later, so the other three
     * all lead to locateUnit.
     */
    public static final int OPTION_UNIT = 1;
    public static final int OPTION_APP = 2;
    public static final int OPTION_GROUP = 3;
    public static final int OPTION_SERIAL = 4;

    @Override
    public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session) {
        String application = null;
        ParsedArgs applications = null;
        int optionType = 0;
        // The 0xFF defaults stay in place for whichever address the option does not set.
        // handleResponse reads 0xFF in the application field as a unit target, and 0xFF in the
        // group field as an application target.
        int appAddress = 0xFF;
        int unitAddress = 0xFF;
        int manufacturer = 0;
        SerialNumber serialNumber = null;
        int mode;
        {
            try {
                application = nextArg(args);
                applications = requireObject(application, session, "<application>", context);
                optionType = 0;
                {
                    String optionTypeString = requireString(nextArg(args), session, "<option type>");
                    // Option words are matched without regard to case, so "Unit" and "UNIT" both
                    // work.
                    if (optionTypeString.equalsIgnoreCase("unit")) {
                        optionType = OPTION_UNIT;
                        unitAddress = requireIntRange(nextArg(args), session, "<unit-number>", 0, 255);
                    } else if (optionTypeString.equalsIgnoreCase("app")) {
                        optionType = OPTION_APP;
                        // 255 is excluded here, so an app number can never equal the 0xFF default
                        // that marks a unit locate.
                        appAddress = requireIntRange(nextArg(args), session, "<app-number>", 0, 254);
                    } else if (optionTypeString.equalsIgnoreCase("group")) {
                        optionType = OPTION_GROUP;
                        appAddress = requireIntRange(nextArg(args), session, "<app-number>", 0, 254);
                        unitAddress = requireIntRange(nextArg(args), session, "<unit-number>", 0, 254);
                    } else if (optionTypeString.equalsIgnoreCase("serial")) {
                        optionType = OPTION_SERIAL;
                        manufacturer = requireIntRange(nextArg(args), session, "<manufacturer>", 0, 255);
                        String serialNumberString = requireString(nextArg(args), session, "<serial-number>");
                        serialNumber = new SerialNumber();
                        // serialNumber is read only on the OPTION_SERIAL path; for every other
                        // option it stays null.
                        serialNumber.parse(serialNumberString);
                    } else {
                        reportBadRequestWithText(session, "unknown <option-type>");
                        return false;
                    }
                }
                {
                    String modeString = requireString(nextArg(args), session, "<mode>");
                    // "on" becomes "1" and is then range-checked like a number. So "ON", "1" and
                    // "255" are all valid, while "256" or "dim" fails.
                    if (modeString.equalsIgnoreCase("on")) {
                        modeString = "1";
                    } else if (modeString.equalsIgnoreCase("off")) {
                        modeString = "0";
                    }
                    mode = requireIntRange(modeString, session, "<mode>", 0, 255);
                }
                requireNoMoreTokens(args, session);
            } catch (CommandArgumentException e) {
                return false;
            } catch (NumberFormatException e) {
                reportBadRequestWithText(session, e.getMessage());
                return false;
            }
        }
        Enumeration enumeration = applications.elements();
        while (enumeration.hasMoreElements()) {
            CBusObject2 obj = (CBusObject2) enumeration.nextElement();
            if (obj instanceof CBusNetManagementApplication) {
                CBusNetManagementApplication application2 = (CBusNetManagementApplication) obj;
                try {
                    // For example, "NETWORK LOCATE x UNIT 12 ON" keeps appAddress at 0xFF and sets
                    // unitAddress to 12 and mode to 1. The call is then locateUnit(255, 12, 1),
                    // which sends the data bytes 13, FF, 0C, 01.
                    if (optionType == OPTION_SERIAL) {
                        application2.locateSerial(manufacturer, serialNumber, mode, session.createCommandInfo());
                    } else {
                        application2.locateUnit(appAddress, unitAddress, mode, session.createCommandInfo());
                    }
                    reportOk(session);
                } catch (MethodParameterException e) {
                    session.sendResponse(405, application + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    // Send failures arrive here as MethodException and are answered with 408.
                    // Unlike in the media transport commands, this loop has no
                    // NumberFormatException case.
                    session.sendResponse(408, application + " (" + e.getMessage() + ")");
                }
            } else {
                session.sendResponse(402, application);
            }
        }
        return false;
    }

    public NetworkLocateCommand() {
        super();
        accessControl = new AccessLevel(4);
        description = "Send a locate message on the network application";
        helpLines = new String[] {
            "syntax: NETWORK LOCATE <application> <options> <mode>",
            "Sends a locate yourself message to the matched units",
            " <application> must resolve to a valid Network application address.",
            " <options> is one of the following:",
            "   UNIT <unit-number>",
            "   APP <app-number>",
            "   GROUP <app-number> <group-number>",
            "   SERIAL <manufacturer> <serial-number>",
            " <mode> is ON, OFF, or a number in the range 0 through 255",
        };
    }
}
