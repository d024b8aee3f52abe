/*
 * Sends one parameter request to a unit and decodes the reply into a string value and an optional
 * array of byte values. waitMillis builds the command from the unit id, sends it and, if the
 * exchange completes, slices the first response. setCommandId decides whether an incoming reply
 * belongs to this request and sets waiting when the reply has the longer header form, which shifts
 * the slice offsets.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

public final class ReplyDecoder extends CBusParameterCommand {

    public String value = null;

    public int[] values = null;

    private boolean waitMillis(int id) {

        clearWaiting();
        index = id;
        typeCode = toHexByte(1);
        unitCode =  toHexByte (id);
        android = unitCode;
        command = "\\46" +
            unitCode + "0021" +
            typeCode +
            "1AF304";
        sent = true;
        expectedCount = 1;

        try
        {
            send();
        }
        catch (CBusCommandException e)
        {
            return false;
        }

        // An incomplete exchange or a missing first response returns false and leaves value and
        // values unchanged.
        if (!complete)
            return false;

        String value = getResponseAt(0);

        if (value == null)
            return false;

        // The text starts at offset 4 and needs at least 22 characters, or starts at 12 and needs
        // at least 30 when waiting. For example, with waiting set, a 30-character reply has
        // characters 12 to 27 decoded.
        int start = 4;
        int minLen = 22;
        if (waiting)
        {
            start = 12;
            minLen = 30;
        }

        if (value.length() < minLen)
            return false;

        this.value = decodeHexString(value.substring(start, start + 16), 8);
        // The byte array is read only when the reply is more than 10 characters longer than
        // minLen. It takes 8 characters starting 2 past minLen and parses them as 4 values;
        // otherwise values is cleared.
        if ((waiting && value.length() > minLen + 10) || (!waiting && value.length() > minLen + 10))
        {
            this.values = parseHexBytes(value.substring(minLen + 2, minLen + 10), 4);
        }
        else
            this.values = null;

        return true;
    }

    private int[] notifyWaiters() {
        return values;
    }

    private String getText()
    {
        return value.trim();
    }

    @Override
    public final boolean setCommandId(String id) {

        // Replies shorter than 4 characters are rejected before any substring call.
        if (id.length() < 4)
            return false;
        if (isSixCode(id) && id.substring(2,4).equals(android))
        {
            // The longer form needs at least 12 characters, an '8' or '9' at index 8 and the type
            // code at characters 10 to 11. A match sets waiting.
            if (id.length() >= 12 && (id.charAt(8)=='8' ||id.charAt(8)=='9') && id.substring(10,12).equals(typeCode))
            {
                waiting = true;
                return true;
            }
            if (isValidPacket(id) && id.substring(2,4).equals(typeCode))
                return true;
        }
        else if (isValidPacket(id) && id.substring(2,4).equals(typeCode))
        {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isValidPacket(String id) {
        if (id.charAt(0)=='8' || id.charAt(0)=='9')
            return true;
        return false;
    }

}
