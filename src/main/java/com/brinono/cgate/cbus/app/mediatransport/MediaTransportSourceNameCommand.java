/*
 * Checks one packet of a source name and sends it to each media transport application resolved
 * from the first token. Parsing follows a strict order: application, media link group 0 to 255,
 * which-name identification 0, 1 or 2, total packets and packet index each 0 to 7, then the text.
 * The text's UTF-8 byte length is checked before the no-extra-tokens check. A too-long text or an
 * encoding failure is answered as a bad request and ends the command. Otherwise setSourceName is
 * called per element with the session's command info.
 */
package com.brinono.cgate.cbus.app.mediatransport;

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

public class MediaTransportSourceNameCommand extends CommandBase {
	
    public MediaTransportSourceNameCommand() {
        super();
        accessControl = new AccessLevel(3);
        description = "The name, in characters, of the source currently active (or to be active) in the output device in <Media Link Group>";
    }
    
    @Override
    public final boolean execute(CommandContext commandContext, StringTokenizer params, CommandSession cs) {
        Object content = null;
        ParsedArgs responseTarget = null;

        // Extract all parameters
        String strValue1;
        int ml = 0;
        int which_name_identification = 0;
        int total_packets = 0;
        int packet_index = 0;
        String text_characters = null;
        try {
            strValue1 = nextArg(params);

            responseTarget = requireObject(strValue1, cs, "<application>", commandContext);
            ml = requireIntRange(nextArg(params), cs, "<media-link-group>", 0, 255);
            which_name_identification = requireIntIn(nextArg(params), cs, "<which-name-identification>", new Integer[] { 0, 1, 2 }, true);
            // Packet count and index are each checked only against 0 to 7 here. The two are not
            // compared with each other in this method.
            total_packets = requireIntRange(nextArg(params), cs, "<total-packets>", 0, 7);
            packet_index = requireIntRange(nextArg(params), cs, "<packet-index>", 0, 7);
            text_characters = nextArgOrEmpty(params);
            try {
                // The limit is 11 bytes of UTF-8, not 11 characters. "Café Radio" is 10 characters
                // and 11 bytes, so it passes. "Bedroom Hi-Fi" is 13 bytes and is refused before
                // any application is called.
                byte[] bytes = text_characters.getBytes("UTF-8");
                if (bytes.length > 11) {
                    reportBadRequestWithText(cs, "Text too long. A maximum of 11 bytes is supported.");
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                reportBadRequestWithText(cs, "Unable to determine UTF-8 encoding to check text length.");
                return false;
            }

            requireNoMoreTokens(params, cs);
            
        } catch (CommandArgumentException e) {
            return false;
        }

        Enumeration e = responseTarget.elements();
        while (e.hasMoreElements()) {
            // An element that is not a CBusObject2 makes this cast throw ClassCastException. Only
            // CBusMediaTransportApplication elements get setSourceName, and the rest receive 402
            // with the first token.
            content = (CBusObject2) e.nextElement();
            if (content instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication app = (CBusMediaTransportApplication) content;
                try {
                    app.setSourceName(ml, which_name_identification, total_packets, packet_index, text_characters, cs.createCommandInfo());
                    reportOk(cs);
                } catch (MethodParameterException ex) {
                	cs.sendResponse(405, strValue1 + " (" + ex.getMessage() + ")");
                } catch (MethodException ex) {
                	cs.sendResponse(408, strValue1 + " (" + ex.getMessage() + ")");
                } catch (NumberFormatException ex) {
                	cs.sendResponse(405, strValue1 + " (" + ex.getMessage() + ")");
                }
            } else {
                cs.sendResponse(402, strValue1);
            }
        }

        return false;
    }

}
