/*
 * Builds the outgoing packet for C-Bus label data. setLabel and setTextLabel fill in the address,
 * the data hex, the full command string and the data length. The icon variants pack their fields
 * into the data and pass it to setLabel with option bits 2 or 4. No confirmation is required.
 */
package com.brinono.cgate.cbus.app;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusLabelCommand extends PacketCommand
{
    public CBusLabelCommand(CommandContext2 context)
    {
        super(context);
    }

    @Override
    public final boolean getConfirmRequired()
    {
        return false;
    }

    /**
     * Lays the data out as length byte, group, option byte, optional action selector, language,
     * then the label bytes. The command is "\05", then the application, then "00", then that data.
     * A negative actionSelector omits the selector byte.
     */
    public final void setLabel(int application, int language, int group, int optionBits, int actionSelector, int variant, String data)
    {
        addressHex = toHexByte(application);
        boolean hasActionSelector = actionSelector >= 0;
        String hexLength = encodeLengthByte(hasActionSelector, data.length() / 2);
        String hexActionSelector = hasActionSelector ? toHexByte(actionSelector) : "";
        dataHex = hexLength + toHexByte(group) + toHexByte(packOptionByte(optionBits, actionSelector, variant)) + hexActionSelector + toHexByte(language) + data;
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        // Counts the data bytes after the length byte.
        dataLength = dataHex.length() / 2 - 1;
    }

    private static String encodeLengthByte(boolean hasActionSelector, int length) {
        // The length byte counts the bytes that follow it: group, option, optional selector and
        // language, plus the data. For example, 3 data bytes with a selector give 0xA0 | 7 = 0xA7.
        // The count sits in the low five bits, so it must stay below 32 to be kept intact.
        int n = hasActionSelector ? (0xa0 | length + 4) : (0xa0 | length + 3);
        return toHexByte(n);
    }

    // bit 0 flags an action selector, bits 5-6 carry the variant
    private static int packOptionByte(int optionBits, int actionSelector, int variant) {
        int n = optionBits;
        n |= (actionSelector >= 0) ? 0x1 : 0x0;
        // Variants outside 0..3 add nothing; for example, optionBits 2, selector 5 and variant 1
        // give 0x02 | 0x01 | 0x20 = 0x23.
        n |= (variant >= 0 && variant <= 3) ? (variant << 5) : 0x0;
        return n;
    }

    public final void setLabelWithIconSelector(int application, int language, int group, int actionSelector, int variant, int iconSelector){
        // The data is a 01 byte followed by the 16-bit selector, high byte first.
        String data = "01" + toHexByte(iconSelector >> 8 & 0xff) + toHexByte(iconSelector & 0xff);
        setLabel(application, language, group, 2, actionSelector, variant, data);
    }

    public final void setLabelWithIconData(int application, int language, int group, int actionSelector, int variant, int iconSelector, int iconWidth, int iconHeight, int verticalOffset, String iconData){
        // The layout is the selector (high byte first), width, height and vertical offset,
        // followed by the icon data hex unchanged.
        String data = toHexByte(iconSelector >> 8 & 0xff) + toHexByte(iconSelector & 0xff);
        data += toHexByte(iconWidth);
        data += toHexByte(iconHeight);
        data += toHexByte(verticalOffset);
        data += iconData;
        setLabel(application, language, group, 4, actionSelector, variant, data);
    }

    /**
     * Differs from setLabel by carrying no language byte, so the length counts group, option,
     * optional selector and the text bytes: 2 + data bytes, plus 1 with a selector.
     */
    public final void setTextLabel(int application, int group, int optionBits, int actionSelector, int variant, String data){
        addressHex = toHexByte(application);
        boolean hasActionSelector = actionSelector >= 0;
        int lengthByte = 0xa0 | (2 + data.length() / 2);
        if(hasActionSelector)
            lengthByte++;
        String hexLength = toHexByte(lengthByte);
        String hexActionSelector = hasActionSelector ? toHexByte(actionSelector) : "";
        dataHex = hexLength + toHexByte(group) + toHexByte(packOptionByte(optionBits, actionSelector, variant)) + hexActionSelector + data;
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = dataHex.length() / 2 - 1;
    }
}
