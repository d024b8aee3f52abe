/*
 * Parses an EREPORT MESSAGE command line into the fields of one error reporting packet and sends
 * it through each error reporting application that the first argument resolves to. Arguments are
 * read in a fixed order, each checked against its range, and an argument exception ends the
 * command before anything is sent. Each resolved object then gets its own response: OK, 405 or 408
 * for a failed send, or 402 when it is not an error reporting application.
 */
package com.brinono.cgate.cbus.app.ereport;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.ParsedArgs;
import unnamed.CommandSession;

/**
 * Handles the EREPORT MESSAGE command.
 */
public class ErrorReportingMessageCommand extends CommandBase {
  /**
   * Constructor.
   */
  public ErrorReportingMessageCommand() {
    this.accessControl = new AccessLevel(3);
    this.description = "Send an error reporting event";
    this.helpLines =
        new String[ ]{"syntax: EREPORT MESSAGE <app-id> <type-id> <category-id>",
             "                     <most-recent> <acknowledged> <most-severe>",
             "                     <severity> <unit-id> [<data-byte-1> [<data-byte-2>]]",
             "Send an error reporting event to an Error Monitoring device.",
             "  <app-id> must resolve to a valid Error Reporting application address.",
             "  <type-id> is the type of the message as a known constant or a",
             "         byte value [RECENT,SEVERE,ACK,CLEAR] or [0..255]",
             "  <category-id> is a category number [0..1023]",
             "  <most-recent> is true if the error is the most recent [y,n,1,0]",
             "  <acknowledged> is true when the error has been acknowledged [y,n,1,0]",
             "  <most-severe> is true if the error is the most severe to date [y,n,1,0]",
             "  <severity> is a severity level [0..7]",
             "  <unit-id> is the unit address of the Error Monitoring device",
             "  <data-byte-1> (optional) byte containing category specific meaning",
             "  <data-byte-2> (optional) byte containing category specific meaning",
             "                (use 0xHH or $HH for hex values or 0b for binary values)"};
  }

  @Override
  public final boolean execute(CommandContext ctx, StringTokenizer args, CommandSession out) {
    String appIdStr;
    ParsedArgs olm;

    String typeStr;
    int typeVal = 0;
    int cat = 0;
    boolean mopStr;
    boolean asStr;
    boolean msStr;
    int sevVal = 0;
    int ubid = 0;
    int d1 = 0;
    int d2 = 0;
    try {

      appIdStr = nextArg(args);
      olm = requireObject(appIdStr, out, "<application>", ctx);

      // parseType maps RECENT, SEVERE, ACK and CLEAR to 0x05, 0x15, 0x25 and 0x35, and other text
      // to the number parsed from it, or -1 on a NumberFormatException. The result goes back
      // through the 0..255 check, so ACK becomes "37" and passes, while an unknown word's -1
      // fails.
      typeStr = requireString(nextArg(args), out, "<type-id>");
      typeVal = CBusErrorReportingApplication.parseType(typeStr);
      typeVal = requireIntRange(String.valueOf(typeVal), out, "<type-id>", 0, 255);

      // The category fills ten bits. sendCommand puts the top eight in one byte and the low two in
      // bits 7-6 of the flags byte, so 1023 packs as FF and then C0, before the flag and severity
      // bits are added.
      cat = requireIntRange(nextArg(args), out, "<category-id>", 0, 1023);

      mopStr = requireBoolean(nextArg(args), out, "<most-recent>");
      asStr = requireBoolean(nextArg(args), out, "<acknowledged>");
      msStr = requireBoolean(nextArg(args), out, "<most-severe>");
      sevVal = requireIntRange(nextArg(args), out, "<severity-id>", 0, 7);

      ubid = requireIntRange(nextArg(args), out, "<unit-id>", 0, 255);

      // The help text lets these two bytes be left off; they are read with parseIntRange and
      // false, not with requireIntRange.
      d1 = parseIntRange(nextArg(args), out, "<data-byte-1>", 0, 255, false);
      d2 = parseIntRange(nextArg(args), out, "<data-byte-2>", 0, 255, false);

      requireNoMoreTokens(args, out);
    }
    catch ( CommandArgumentException e ) {
      return false;
    }

    // An application id can resolve to several objects, so each one gets its own send and its own
    // response line.
    Enumeration e = olm.elements();
    while ( e.hasMoreElements() ) {
      CBusObject2 obj = (CBusObject2)e.nextElement();
      if ( obj instanceof CBusErrorReportingApplication ) {
        CBusErrorReportingApplication ne = (CBusErrorReportingApplication)obj;
        try {
          ne.sendCommand(typeVal, cat, mopStr, asStr, msStr, sevVal, ubid, d1, d2, out.createCommandInfo());
          reportOk(out);
        }
        catch ( MethodParameterException e1 ) {
          // This is caught ahead of MethodException, so packing and length errors from sendCommand
          // answer 405, while a failed send answers 408.
          out.sendResponse(405, appIdStr + " (" + e1.getMessage() + ")");
        }
        catch ( MethodException e1 ) {
          out.sendResponse(408, appIdStr + " (" + e1.getMessage() + ")");
        }
        catch ( NumberFormatException e1 ) {
          out.sendResponse(405, appIdStr + " (" + e1.getMessage() + ")");
        }
      } else {
        out.sendResponse(402, appIdStr);
      }
    }
    return false;
  }
}
