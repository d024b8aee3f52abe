/*
 * Selects a playlist by number on each media transport application named by the first token.
 * execute parses the application, a media link group from 0 to 255 and a playlist number, and
 * refuses any extra token. If any step throws CommandArgumentException it returns at once.
 * Otherwise it calls selectPlaylist on each matching element and sends one reply per element.
 * Every return is false.
 */
package com.brinono.cgate.cbus.app.mediatransport;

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

public class MediaTransportSelectPlaylistCommand extends CommandBase {
	
    public MediaTransportSelectPlaylistCommand() {
        super();
        accessControl = new AccessLevel(3);
        description = "The output unit on the Media Link Group is to select a Playlist, in its currently Active Source, by number";
    }

    @Override
    public final boolean execute(CommandContext commandContext, StringTokenizer params, CommandSession cs) {
        Object content = null;
        ParsedArgs responseTarget = null;

        // Extract all parameters
        String strValue1;
        int ml = 0;
        int playlist = 0;
        try {
            strValue1 = nextArg(params);

            responseTarget = requireObject(strValue1, cs, "<application>", commandContext);
            ml = requireIntRange(nextArg(params), cs, "<media-link-group>", 0, 255);
            // Playlist numbers span 0 to 32767, the range of a non-negative signed 16-bit value.
            // "32767" passes and "32768" is rejected.
            playlist = requireIntRange(nextArg(params), cs, "<playlist>", 0, 32767);
            
            requireNoMoreTokens(params, cs);
            
        } catch (CommandArgumentException e) {
            return false;
        }

        // When the application resolves to several elements, each is tried independently. A
        // failure on one sends 405 or 408 for it and does not stop the loop from reaching the
        // rest.
        Enumeration e = responseTarget.elements();
        while (e.hasMoreElements()) {
            content = (CBusObject2) e.nextElement();
            if (content instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication app = (CBusMediaTransportApplication) content;
                try {
                    app.selectPlaylist(ml, playlist, cs.createCommandInfo());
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
