/*
 * Rejects the incoming call on telephony applications, for the TELEPHONY REJECT_INCOMING_CALL
 * command. execute reads one address argument, resolves it to a list of objects, and then handles
 * each object in turn. Each telephony application is asked to reject the call. Every object gets
 * its own response on the session.
 */
package com.brinono.cgate.cbus.app.telephony;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.CommandSession;
import unnamed.ParsedArgs;

/**
 * Command to reject the incoming call.
 */
public class TelephonyRejectIncomingCallCommand extends CommandBase {

  public TelephonyRejectIncomingCallCommand() {
    accessControl = new AccessLevel(3);
    description = "Command the telephony device to reject the incoming call";

    helpLines = new String[]
        {
            "syntax: TELEPHONY REJECT_INCOMING_CALL <application>",
            "Command the telephony device to reject the incoming call",
            "<application> must resolve to a valid Telephony application address."
        };
  }

  @Override
  public final boolean execute(CommandContext ctx, StringTokenizer st, CommandSession s) {
    String address = null;
    ParsedArgs list = null;

    try {
      address = nextArg(st);

      list = requireObject(address, s, "<application>", ctx);

      requireNoMoreTokens(st, s);

    } catch (CommandArgumentException e) {
      // An argument failure ends the command before any object is touched.
      return false;
    }

    for (Enumeration el = list.elements(); el.hasMoreElements(); ) {

      CBusObject o = (CBusObject) el.nextElement();

      if (o instanceof CBusTelephonyApplication) {

        CBusTelephonyApplication a = (CBusTelephonyApplication) o;

        try {

          // The command info from the session travels with the request, so the application can
          // link the action to this session.
          a.rejectIncomingCall(s.createCommandInfo());

          reportOk(s);

        } catch (MethodParameterException e) {

          // Parameter failures answer 405 and other method failures answer 408, each followed by
          // the typed address and the exception message.
          s.sendResponse(405, address + " (" + e.getMessage() + ")");

        } catch (MethodException e) {

          s.sendResponse(408, address + " (" + e.getMessage() + ")");
        }

      } else {

        // A resolved object that is not a telephony application answers 402 with the typed
        // address.
        s.sendResponse(402, address);
      }

    }

    // Both exits return false, whatever each object's outcome was.
    return false;
  }
}
