/*
 * Base class for C-Bus applications that decodes and encodes SAL parameters carried as hex
 * strings, where each byte is two hex characters. The read methods take byte offsets, stack single
 * bytes into words and double words, and raise SALParameterRangeException when data is missing or
 * out of range. Static helpers convert between text, UTF-8 bytes and hex, and
 * escapeHex/unescapeHex map hex to a printable escaped form and back. The lifecycle methods do
 * nothing, while getState, getSetting, logging and failure reporting go through the owning
 * network.
 */
package com.brinono.cgate.cbus.app;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.io.UnsupportedEncodingException;

import unnamed.EventBus;
import unnamed.Log;
import unnamed.PendingCommand;
import unnamed.ApplicationHandler2;
import unnamed.Substrings;
import unnamed.CommandContext2;

public class CBusBaseApplication extends ApplicationHandler2
{
    public CBusBaseApplication(CBusNetwork network, int number, String tag, String name)
    {
        super(network, number, tag, name);
        logInfo("loaded application");
    }

    /**
     * Reads two bytes big-endian, so for "12AB" at offset 0 the result is 0x12*256 + 0xAB = 4779,
     * in the range 0..65535.
     */
    public final int readWord(String hex, String paramName, int offset)
                       throws SALParameterRangeException
    {
        return readByteInRange(hex, paramName, offset) * 256 + readByteInRange(hex, paramName, offset + 1);
    }

    /**
     * Same big-endian decoding as readWord, but a value above max (inclusive bound) is rejected.
     */
    public final int readWordInRange(String hex, String paramName, int offset, int max)
                              throws SALParameterRangeException
    {
        int value = readByteInRange(hex, paramName, offset) * 256 + readByteInRange(hex, paramName, offset + 1);

        if(value > max)
            throw new SALParameterRangeException(paramName + " out of range");
        else
            return value;
    }

    /**
     * Four bytes big-endian, weighted 2^24, 2^16, 2^8 and 1 from offset to offset+3, then checked
     * against max.
     */
    public final int readDWordInRange(String hex, String paramName, int offset, int max)
                               throws SALParameterRangeException
    {
        int value = readByteInRange(hex, paramName, offset) * 16777216 + readByteInRange(hex, paramName, offset + 1) * 65536 + readByteInRange(hex, paramName, offset + 2) * 256 + readByteInRange(hex, paramName, offset + 3);

        if(value > max)
            throw new SALParameterRangeException(paramName + " out of range");
        else
            return value;
    }

    /**
     * Always reads the first byte (offset 0) as a full 0..255 value.
     */
    public final int readByte(String hex, String paramName)
                       throws SALParameterRangeException
    {
        return readBitsInRange(hex, paramName, 0, 0, 8, 0, 255);
    }

    public final int readByteInRange(String hex, String paramName, int offset)
                              throws SALParameterRangeException
    {
        return readBitsInRange(hex, paramName, offset, 0, 8, 0, 255);
    }

    /**
     * The upper bound comes from the field width: lowBit 2 and highBit 4 give 3 bits, so max is
     * 2^3 - 1 = 7.
     */
    public final int readBits(String hex, String paramName, int offset, int lowBit, int highBit)
                       throws SALParameterRangeException
    {
        return readBitsInRange(hex, paramName, offset, lowBit, highBit, 0, (int)Math.pow(2D, highBit - lowBit + 1) - 1);
    }

    /**
     * Selects bits lowBit..highBit (both inclusive) of the byte at the given offset. The byte's
     * two hex characters are converted, shifted right by lowBit, and masked to the field width.
     * Example: if the pair converts to 180, then with lowBit 2 and highBit 4, 180 >> 2 = 45, and
     * 45 & 7 = 5.
     */
    public static int readBitsInRange(String hex, String paramName, int offset, int lowBit, int highBit, int min, int max)
                               throws SALParameterRangeException
    {
        int value = 0;

        try
        {
            // An offset past the end of the string, or a pair that cannot be converted, is
            // reported as "not available" rather than as out of range.
            value = PendingCommand.setSessionId(hex.substring(offset * 2, (offset + 1) * 2)) >> lowBit;
        }
        catch(NumberFormatException | IndexOutOfBoundsException e)
        {
            throw new SALParameterRangeException(paramName + " not available");
        }

        // The mask drops any bits above highBit that survived the shift.
        value &= (int)(Math.pow(2D, highBit - lowBit + 1) - 1.0D);

        if(value < min || value > max)
            throw new SALParameterRangeException(paramName + " out of range");
        else
            return value;
    }

    /**
     * The offset and length count bytes, so the substring spans characters offset*2 to
     * (offset+length)*2 of the hex.
     */
    public final String readUtf8String(String hex, String paramName, int offset, int length)
                                throws SALParameterRangeException
    {
        try
        {
            String text = hexDecodeUtf8(Substrings.safeSubstring(hex, offset * 2, (offset + length) * 2));
            return text;
        }
        catch(MethodParameterException e)
        {
            throw new SALParameterRangeException(paramName + " unable to produce UTF-8 encoding.");
        }
    }

    /**
     * Rejects null or empty input before parsing; non-hex text fails in parseInt, and min and max
     * are inclusive bounds.
     */
    public static int parseHexInRange(String text, int min, int max)
                               throws NumberFormatException
    {
        if(text == null || text.length() < 1)
            throw new NumberFormatException("no num");

        int value = Integer.parseInt(text, 16);

        if(value < min || value > max)
            throw new NumberFormatException("value out of range");
        else
            return value;
    }

    /**
     * Turns each hex byte into printable text. Bytes below 32, the space (written as \x20) and
     * bytes of 127 and above become \x followed by the original two characters, a backslash is
     * doubled, and any other byte becomes its character. For example "41205C" gives A, then \x20,
     * then two backslashes. A trailing odd character is ignored.
     */
    public static String escapeHex(String hex)
                            throws Exception
    {
        String result = "";

        for(int i = 0; i < hex.length() / 2; i++)
        {
            String pair = hex.substring(2 * i, 2 * i + 2);
            int value = Integer.parseInt(pair, 16);
            StringBuilder builder;
            StringBuilder target;
            String escaped;

            if(value < 32)
            {
                builder = new StringBuilder();
                target = builder.append(result).append("\\x");
                escaped = pair;
                target.append(escaped);
            } else
            if(value == 92)
            {
                target = new StringBuilder().append(result);
                escaped = "\\\\";
                target.append(escaped);
            } else
            if(value == 32)
            {
                target = new StringBuilder().append(result);
                escaped = "\\x20";
                target.append(escaped);
            } else
            if(value < 127)
            {
                target = (new StringBuilder()).append(result).append((char)value);
            } else
            {
                builder = new StringBuilder();
                target = builder.append(result).append("\\x");
                escaped = pair;
                target.append(escaped);
            }

            result = target.toString();
        }

        return result;
    }

    /**
     * Each UTF-8 byte becomes one hex pair, so a non-ASCII character such as "é" yields two pairs.
     */
    public static String hexEncodeUtf8(String text) throws MethodParameterException {
        try {
            byte[] bytes = text.getBytes("UTF8");
            StringBuffer buffer = new StringBuffer();
            for(int i = 0; i < bytes.length; i++)
                buffer.append(PendingCommand.toHexByte(bytes[i]));

            return buffer.toString();
        } catch(UnsupportedEncodingException e) {
            throw new MethodParameterException("Unable to determine UTF-8 encoding: " + e.getMessage());
        }
    }

    /**
     * Malformed UTF-8 does not throw here; String replaces it with the replacement character.
     */
    public final String hexDecodeUtf8(String hex) throws MethodParameterException {
        try {
            byte[] bytes = hexToBytes(hex);
            String text = new String(bytes, "UTF-8");
            return text;
        } catch(UnsupportedEncodingException e) {
            throw new MethodParameterException("Unable to determine UTF-8 encoding: " + e.getMessage());
        }
    }

    /**
     * Reads length/2 pairs, so a trailing odd character is dropped; a non-hex pair throws an
     * unchecked NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) throws MethodParameterException {
        byte bytes[] = new byte[hex.length() / 2];

        for(int i = 0; i < bytes.length; i++) {
            int value = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) & 0xff;
            bytes[i] = (byte) value;
        }

        return bytes;
    }

    /**
     * Reverses escapeHex. It accepts \\, \n, \r, \t and \xHH, and any unescaped character
     * contributes its own character code as one hex byte. Any other escape letter throws. A
     * backslash that is the last character is dropped without error.
     */
    public static String unescapeHex(String text)
    throws Exception
    {
        StringBuffer buffer = new StringBuffer();
        boolean escaped = false;
        int value = 0;
        for(int j = 0; j < text.length(); j++)
        {
            char c = text.charAt(j);

            if(escaped)
            {
                escaped = false;

                switch(c)
                {
                    default:
                        throw new MethodParameterException("Bad escaped character");

                    case 92: // '\\'
                        value = 92;
                        break;

                    case 110: // 'n'
                        value = 10;
                        break;

                    case 114: // 'r'
                        value = 13;
                        break;

                    case 116: // 't'
                        value = 9;
                        break;

                    case 120: // 'x'
                        // Two characters must follow the x; for "\x41" the x is at index 1, so 3 <
                        // 4 holds and the pair "41" is read.
                        if(j + 2 < text.length())
                        {
                            String hexPair = text.substring(j + 1, j + 3);
                            value = Integer.parseInt(hexPair, 16);
                            // Skips past the two hex digits just consumed; the loop's own j++ then
                            // moves to the next character.
                            j += 2;
                        } else
                        {
                            throw new MethodParameterException("Bad escaped character");
                        }
                        break;
                }
            } else
            if(c == '\\')
            {
                // the next character is an escape code
                escaped = true;
                continue;
            }
            else
                value = c;
            String hexByte = PendingCommand.toHexByte(value);
            buffer.append(hexByte);
        }

        return buffer.toString();
    }

    @Override
    public boolean initialize()
    {
        return true;
    }

    @Override
    public void close()
    {
    }

    @Override
    public void markFailed()
    {
    }

    public static boolean isDebug()
    {
        return false;
    }

    /**
     * With no network attached, 4 is returned.
     */
    @Override
    public int getState()
    {
        if(network != null)
            return network.getState();
        else
            return 4;
    }

    /**
     * Settings are looked up per application by prefixing the key with the short name, so key
     * "mode" becomes "<shortName>.mode".
     */
    public final String getSetting(String key, String defaultValue)
    {
        return network.getProjectSetting(shortName + "." + key, defaultValue);
    }

    /**
     * Each log line is prefixed with "[shortName] "; the three log methods differ only in the
     * level and code passed to Log.
     */
    public final void logInfo(String message)
    {
        Log.logEvent(8, 702, settings, "[" + shortName + "] " + message);
    }

    public final void logWarning(String message)
    {
        Log.logEvent(5, 851, settings, "[" + shortName + "] " + message);
    }

    public final void logError(String message)
    {
        Log.logEvent(1, 945, settings, "[" + shortName + "] " + message);
    }

    /**
     * Reports a failed command only when application.show-command-failure is "yes"
     * (case-insensitive), which is also the default. A null reason becomes "unknown", and a null
     * context leaves the id as "{unknown}" with empty details. The same text is logged and
     * broadcast with a "# " prefix.
     */
    @Override
    public final void handleEvent(String reason, CommandContext2 context)
    {
        if(network.getProjectSetting("application.show-command-failure", "yes").equalsIgnoreCase("yes"))
        {
            if(reason == null)
                reason = "unknown";

            String details = "";
            String commandId = "{unknown}";

            if(context != null)
            {
                details = context.toLogString();
                commandId = context.getOutputId();
            }

            String message = "Command Failed: cmd=\"" + commandId + "\" reason=\"" + reason + "\" " + details;
            logInfo(message);
            EventBus.broadcast("# " + message);
        }
    }

}
