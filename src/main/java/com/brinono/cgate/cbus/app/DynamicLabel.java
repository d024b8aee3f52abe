/*
 * Holds an icon bitmap as upper-case hex text. The text is accepted only after parse has checked
 * every byte pair.
 */
package com.brinono.cgate.cbus.app;

/**
 * The bitmap of a dynamic icon label, given as hex bytes.
 */
public class DynamicLabel
{
    public String iconData = "";

    /**
     * Checks that text is whole hex bytes and keeps them.
     * @throws NumberFormatException when a pair is not hex or a digit is left over
     */
    public final void parse(String text, int width, int height) throws NumberFormatException
    {
        // An odd length would leave one digit that the pair loop below cannot read.
        if(text.length() % 2 != 0)
            throw new NumberFormatException("odd number of hex digits");
        for(int i = 0; i < text.length(); i += 2)
            Integer.parseInt(text.substring(i, i + 2), 16);
        // This runs only after every pair has parsed, so a failed parse keeps the earlier
        // iconData. For example, "0aff" is stored as "0AFF".
        iconData = text.toUpperCase();
    }

    public final String getIconData()
    {
        return iconData;
    }
}
