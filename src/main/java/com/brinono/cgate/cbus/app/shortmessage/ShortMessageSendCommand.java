/*
 * Handles the send subcommand. It parses and range-checks total, sequence, info type, an optional
 * number and symbol, and a text of at most 14 UTF-8 bytes, then sends the message through every
 * matched short message application. Validation finishes before any sending, so a bad argument
 * sends nothing. The send loop then answers the session once per object, as the refresh command
 * does.
 */
package com.brinono.cgate.cbus.app.shortmessage;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.CommandSession;
import unnamed.ParsedArgs;

public class ShortMessageSendCommand extends CommandBase {
    public ShortMessageSendCommand() {
        this.accessControl = new AccessLevel(3);
        this.description = "Send a short message";
    }

    @Override
    public final boolean execute(CommandContext ctx, StringTokenizer st, CommandSession session) {
        String str;
        ParsedArgs objectList;
        int total;
        int sequence;
        int infoType;
        int number;
        int symbol;
        String text;
        try {
            str = nextArg(st);
            objectList = requireObject(str, session, "<application>", ctx);
            total = requireIntRange(nextArg(st), session, "<total>", 0, 7);
            sequence = requireIntRange(nextArg(st), session, "<sequence>", 0, 7);
            infoType = requireIntRange(nextArg(st), session, "<info-type>", 0, 63);
            // "-" leaves the optional number or symbol out
            String numberStr;
            // A missing token also gives -1, so - is needed only to skip the number when a symbol
            // or text follows. For example, 2 0 5 - 7 Hello sends symbol 7 without a number, and
            // buildSend flags this by adding 128 to info type 5, giving 133.
            number = (numberStr = nextArg(st)) != null && !"-".equals(numberStr) ? requireIntRange(numberStr, session, "<number>", 0, 65535) : -1;
            String symbolStr;
            symbol = (symbolStr = nextArg(st)) != null && !"-".equals(symbolStr) ? requireIntRange(symbolStr, session, "<symbol>", 0, 255) : -1;
            // Text is read as one argument that defaults to empty; any further tokens are rejected
            // by requireNoMoreTokens below.
            text = nextArgOrEmpty(st);
            try {
                // The limit is counted in UTF-8 bytes, not characters, and matches the 14 used
                // when decoding text in handleResponse; a character such as é counts as 2.
                if (text.getBytes("UTF-8").length > 14) {
                    reportBadRequestWithText(session, "Text too long. A maximum of 14 bytes is supported.");
                    return false;
                }
            } catch (UnsupportedEncodingException e1) {
                reportBadRequestWithText(session, "Unable to determine UTF-8 encoding to check text length.");
                return false;
            }
            requireNoMoreTokens(st, session);
        } catch (CommandArgumentException e) {
            return false;
        }
        Enumeration enumeration = objectList.elements();
        while (enumeration.hasMoreElements()) {
            CBusObject2 cBusObject2 = (CBusObject2) enumeration.nextElement();
            if (cBusObject2 instanceof CBusShortMessageApplication) {
                CBusShortMessageApplication cBusShortMessageApplication = (CBusShortMessageApplication) cBusObject2;
                try {
                    // The raw text is passed on, and sendShortMessage does the hex encoding.
                    cBusShortMessageApplication.sendShortMessage(total, sequence, infoType, number, symbol, text, session.createCommandInfo());
                    reportOk(session);
                } catch (MethodParameterException methodParameterException) {
                    session.sendResponse(405, str + " (" + methodParameterException.getMessage() + ")");
                } catch (MethodException methodException) {
                    session.sendResponse(408, str + " (" + methodException.getMessage() + ")");
                } catch (NumberFormatException numberFormatException) {
                    session.sendResponse(405, str + " (" + numberFormatException.getMessage() + ")");
                }
                continue;
            }
            session.sendResponse(402, str);
        }
        return false;
    }
}
