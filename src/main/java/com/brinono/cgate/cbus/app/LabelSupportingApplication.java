/*
 * Sends label commands for this application's groups and parses the label blocks found in its SAL
 * text. Each set method builds a CBusLabelCommand on the caller's context, using this
 * application's address. sendLabel then attaches the network, sends the command and turns a
 * CBusCommandException into a MethodException. parseLabel reads hex text at two characters per
 * byte. It checks the block's length before reading the group and options, then logs the block and
 * broadcasts it as a label event.
 */
package com.brinono.cgate.cbus.app;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.expose.MethodException;

import unnamed.CommandContext2;
import unnamed.EventBus;
import unnamed.Log;
import unnamed.PendingCommand;

/**
 * An application whose groups carry labels: sends label commands and parses the label blocks
 * (commands 0xA0..0xBF) of its SAL.
 */
public class LabelSupportingApplication extends CBusBaseApplication
{
    public LabelSupportingApplication(CBusNetwork network, int number, String tag, String name)
    {
        super(network, number, tag, name);
    }

    /**
     * Sends a text label, UTF-8 encoded.
     */
    public final void setTextLabel(int language, int group, int actionSelector, int variant, String text, CommandContext2 context)
        throws MethodException
    {
        CBusLabelCommand cmd = new CBusLabelCommand(context);
        // Option bits 0 mark a plain text label. The text goes out as the hex that hexEncodeUtf8
        // returns.
        cmd.setLabel(address, language, group, 0, actionSelector, variant, hexEncodeUtf8(text));
        sendLabel(cmd);
    }

    public final void setIconLabel(int language, int group, int actionSelector, int variant, int iconSelector, CommandContext2 context)
        throws MethodException
    {
        CBusLabelCommand cmd = new CBusLabelCommand(context);
        // Only the icon selector is sent; there is no bitmap data.
        cmd.setLabelWithIconSelector(address, language, group, actionSelector, variant, iconSelector);
        sendLabel(cmd);
    }

    public final void setDynamicLabel(int language, int group, int actionSelector, int variant, DynamicLabel icon, int iconSelector, int iconWidth, int iconHeight, int verticalOffset, CommandContext2 context)
        throws MethodException
    {
        CBusLabelCommand cmd = new CBusLabelCommand(context);
        // getIconData returns the hex that parse checked, or the empty initial value if parse was
        // never called.
        cmd.setLabelWithIconData(address, language, group, actionSelector, variant, iconSelector, iconWidth, iconHeight, verticalOffset, icon.getIconData());
        sendLabel(cmd);
    }

    /**
     * Sets the preferred language: option bits 6, the language is the data.
     */
    public final void setLanguage(int language, int group, int actionSelector, CommandContext2 context)
        throws MethodException
    {
        CBusLabelCommand cmd = new CBusLabelCommand(context);
        // Unlike the other setters, no language argument is passed. Variant is 0, and the language
        // travels only as the one data byte.
        cmd.setTextLabel(address, group, 6, actionSelector, 0, PendingCommand.toHexByte(language));
        sendLabel(cmd);
    }

    /**
     * Sends the given option bits with raw hex data (none when null).
     */
    public final void setRawOption(int language, int group, int actionSelector, int variant, int option, String hexBytes, CommandContext2 context)
        throws MethodException
    {
        CBusLabelCommand cmd = new CBusLabelCommand(context);
        // A null hexBytes is sent as empty data, so the label carries option bits alone.
        cmd.setLabel(address, language, group, option, actionSelector, variant, hexBytes == null ? "" : hexBytes);
        sendLabel(cmd);
    }

    private void sendLabel(CBusLabelCommand cmd) throws MethodException
    {
        // The command must know the network before send is called, so the network is set here for
        // every label.
        cmd.network = network;
        try
        {
            cmd.send();
        }
        catch(CBusCommandException e)
        {
            // The failure is reported first. Only its message is carried into the MethodException.
            e.report();
            throw new MethodException(e.getMessage());
        }
    }

    /**
     * Parses the label block at index (in hex characters) of sal, whose command byte is cmd: the
     * low 5 bits of cmd count the bytes that follow (group, options, [action selector], data).
     * The block is broadcast as a "label" event.
     * @return the index after the block, or -1 when the block is cut short
     */
    public final int parseLabel(String sal, int cmd, int index, int sourceUnit, CommandContext2 context)
    {
        // The end is worked out in hex characters. For example, cmd 0xA4 has low bits 4, so end =
        // index + 2 + 8: the command byte plus four bytes.
        int end = index + 2 + (cmd & 0x1f) * 2;
        // A block that runs past the text, or that is too short to hold both group and options, is
        // rejected before any substring could throw.
        if(end > sal.length() || (cmd & 0x1f) < 2)
        {
            Log.logEvent(4, 824, settings, "bad SAL response: " + sal);
            return -1;
        }
        int group, options;
        try
        {
            // The group is the byte after the command byte, at characters index+2..index+4. The
            // options byte follows at index+4..index+6.
            group = PendingCommand.parseHexByte(sal.substring(index + 2, index + 4));
            options = PendingCommand.parseHexByte(sal.substring(index + 4, index + 6));
        }
        catch(NumberFormatException e)
        {
            Log.logEvent(4, 824, settings, "bad SAL response: " + sal);
            return -1;
        }
        // Group and options are decimal and the rest stays raw hex. For example, "A4" "12" "00"
        // "ABCD" gives "18 0 ABCD".
        String params = Integer.toString(group) + " " + Integer.toString(options) + " " + sal.substring(index + 6, end);
        logInfo("label " + params + " sourceUnit=" + Integer.toString(sourceUnit));
        EventBus.broadcastEntry(true, getShortName(), "label", settings, params, sourceUnit, context);
        // Returning end lets the caller carry on at the next block of the same SAL.
        return end;
    }
}
