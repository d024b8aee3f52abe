/*
 * Decodes short message SAL traffic into send and refresh events and builds the matching outgoing
 * send and refresh commands. handleResponse walks a response that may hold several packets,
 * parsing one at a time. It turns each packet into named arguments, logs it, and broadcasts it on
 * EventBus with a command context taken from a cursor over the supplied contexts. sendShortMessage
 * and refreshShortMessage each build a command on this application's network and address, and
 * convert a send failure into MethodException.
 */
package com.brinono.cgate.cbus.app.shortmessage;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.SALParameterRangeException;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.expose.MethodException;

import unnamed.CommandContext2;
import unnamed.CommandCursor;
import unnamed.EventBus;
import unnamed.KeyValueBuilder;
import unnamed.Log;
import unnamed.Packet;

public class CBusShortMessageApplication extends CBusBaseApplication {
    public CBusShortMessageApplication(CBusNetwork network, int address, String application, String attributes) {
        super(network, address, application, attributes);
    }

    @Override
    public final int getState() {
        return this.network.getState();
    }

    @Override
    public final boolean handleResponse(String response, int index, CommandContext2[] commandContext) {
        String remainingResponse = response;
        CommandCursor cursor = new CommandCursor(commandContext);
        // Each pass consumes one packet and continues with decoder.remainder; fewer than 4
        // remaining characters end the loop and count as success.
        while (remainingResponse.length() >= 4) {
            Packet decoder;
            if (!(decoder = new Packet()).parse(remainingResponse)) {
                Log.logEvent(4, 824, this.settings, "bad SAL response: " + response);
                // Returning false here stops the walk, but packets earlier in the same response
                // have already been broadcast.
                return false;
            }
            remainingResponse = decoder.remainder;
            KeyValueBuilder arguments = new KeyValueBuilder();
            try {
                String eventName;
                if (decoder.extended) {
                    switch (decoder.type) {
                        case 0: {
                            eventName = "send";
                            int sequenceId;
                            // Byte 0 holds total in bits 3 to 5 and sequence in bits 0 to 2, the
                            // same layout buildSend writes; for example 0x1A gives total 3 and
                            // sequence 2.
                            arguments.put("total", ((sequenceId = readBitsInRange(decoder.data, "Sequence ID", 0, 0, 7, 0, 63)) & 0x38) >> 3);
                            arguments.put("sequence", sequenceId & 7);
                            boolean replace;
                            int serviceClass;
                            // Bit 6 of the service class flags a number and bit 7 flags a symbol,
                            // the same flags buildSend sets; the low 6 bits are the info type.
                            if (((serviceClass = readByteInRange(decoder.data, "Service Class", 1)) & 0x40) == 64) {
                                replace = true;
                            } else {
                                replace = false;
                            }
                            boolean prepare;
                            if ((serviceClass & 0x80) == 128) {
                                prepare = true;
                            } else {
                                prepare = false;
                            }
                            arguments.put("info-type", serviceClass & 0x3f);
                            // index2 tracks where the next field starts. The number takes bytes 2
                            // and 3 when present and the symbol takes the byte after that, so the
                            // text starts at byte 5 with both present and at byte 2 with neither.
                            int index2 = 2;
                            int number = -1;
                            if (replace) {
                                number = readWord(decoder.data, "Number Portion", 2);
                                index2 += 2;
                            }
                            // An absent number or symbol is reported as -1, the same value the
                            // send path uses to leave them out.
                            arguments.put("number", number);
                            int symbolIndex = -1;
                            if (prepare) {
                                symbolIndex = readByteInRange(decoder.data, "Symbol Index", index2++);
                            }
                            arguments.put("symbol", symbolIndex);
                            String text = readUtf8String(decoder.data, "Text", index2, 14);
                            arguments.put("text", "\"" + text + "\"");
                            break;
                        }
                        default:
                            Log.logEvent(4, 824, this.settings, "unknown SAL command: " + response);
                            return false;
                    }
                } else {
                    switch (decoder.type) {
                        case 0:
                            eventName = "refresh";
                            arguments.put("info-type", readByteInRange(decoder.data, "Service Class", 0) & 0x3f);
                            break;
                        default:
                            Log.logEvent(4, 824, this.settings, "unknown SAL command: " + response);
                            return false;
                    }
                }
                String eventParams;
                if ((eventParams = arguments.text).length() > 0) {
                    eventParams = " " + eventParams;
                }
                String str = eventName + eventParams + " sourceUnit=" + Integer.toString(index);
                logInfo(str + cursor.describeCurrent());
                // describeCurrent is called before next(), and next() is reached only when the
                // packet decoded cleanly.
                EventBus.broadcastEntry(true, getShortName(), eventName, this.settings, arguments.values, index, cursor.next());
            } catch (NumberFormatException e) {
                Log.logEvent(4, 824, this.settings, "bad SAL response: " + response);
                return false;
            } catch (SALParameterRangeException e) {
                Log.logEvent(4, 824, this.settings, "bad SAL parameter: " + response + " - " + e.getMessage());
            } catch (Exception e) {
                Log.logEvent(4, 824, this.settings, "bad SAL response: " + response + " - " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    public final void sendShortMessage(int total, int sequence, int infoType, int number, int symbol, String text, CommandContext2 commandContext) throws MethodException {
        CBusShortMessageSendCommand command = new CBusShortMessageSendCommand(commandContext);
        command.network = this.network;
        // The text is hex-encoded as UTF-8 first, because buildSend counts its data bytes as half
        // the text length.
        command.buildSend(this.address, total, sequence, infoType, number, symbol, hexEncodeUtf8(text));
        try {
            command.send();
        } catch (CBusCommandException cBusCommandException) {
            cBusCommandException.report();
            throw new MethodException(cBusCommandException.getMessage());
        }
    }

    public final void refreshShortMessage(int infoType, CommandContext2 commandContext) throws MethodException {
        CBusShortMessageRefreshCommand command = new CBusShortMessageRefreshCommand(commandContext);
        command.network = this.network;
        command.buildRefresh(this.address, infoType);
        try {
            command.send();
        } catch (CBusCommandException cBusCommandException) {
            cBusCommandException.report();
            throw new MethodException(cBusCommandException.getMessage());
        }
    }
}
