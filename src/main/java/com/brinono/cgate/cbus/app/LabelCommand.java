/*
 * Implements "$app LABEL", which parses one label request and applies it to every object that the
 * object-id resolves to. Arguments are taken in a fixed order: language, group, action selector,
 * an optional F0..F3 variant, then an option word that selects one of five modes and its own
 * further arguments. Each matching application gets the mode's label call with a fresh command
 * info. Each object then produces its own response, so one request can answer several times.
 */
package com.brinono.cgate.cbus.app;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.CommandSession;
import unnamed.CommandContext;
import unnamed.CommandArgumentException;
import unnamed.CBusObject2;
import unnamed.ParsedArgs;
import unnamed.CommandBase;

public class LabelCommand extends CommandBase
{
    public LabelCommand()
    {
        description = "Send label information for this application";
        helpLines = (new String[] {
            "syntax: $app LABEL <object-id> <language> <group-number> <action-sel> <options>", " Send label information for this application", " <object-id> must resolve to a CBus Lighting, Enable or Trigger application.", " <language> is a language code in the range 0 through 255", " <group-number> is the group number in the range 0 through 255", " <action-sel> is the value of the action selector, or - if not required", " <variant> (optional) indicates the variant for this label. Use F0,F1,F2 or F3.", " <options> is one of the following:", "   TEXT <text-label>", "   ICON <icon-selector>", "   DYNAMIC <icon-selector> <icon-width> <icon-height> <vertical-offset> <dynamic-icon>", "   SET_LANGUAGE", "   <option> <hex-cmd-bytes>", 
            " <text-label> is ascii text to the end of the line giving a label", " <icon-selector> is numeric in the range 0 through 65535", " <icon-width> is the width of the icon in pixels", " <icon-height> is the height of the icon in pixels", " <dynamic-icon> is a block of ASCII-encoded bytes represeting the icon"
        });
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer tokenizer, CommandSession session)
    {
        // Mode codes: 1 text, 2 icon, 3 dynamic icon, 4 set language, 5 raw numeric option.
        int rawOption = 0;
        int mode = 0;
        int variant = 0;
        String textLabel = null;
        int iconSelector = 0;
        DynamicLabel dynamiclabel = null;
        String rawBytes = null;
        int iconWidth = 0;
        int iconHeight = 0;
        int verticalOffset = 0;
        ParsedArgs objectlist = null;
        String objectId;
        int language;
        int groupNumber;
        int actionSelector;
        try
        {
            // A CommandArgumentException thrown by any of these parsing steps lands in the catch
            // below, and the command ends by returning false.
            objectId = nextArg(tokenizer);
            objectlist = requireObject(objectId, session, "<application>", context);
            language = requireIntRange(nextArg(tokenizer), session, "<language>", 0, 255);
            groupNumber = requireIntRange(nextArg(tokenizer), session, "<group-number>", 0, 255);
            String actionArg = nextArg(tokenizer);
            String actionSel = requireString(actionArg, session, "<action-sel>");
            // "-" becomes -1; the packet builders in CBusLabelCommand omit the selector byte when
            // it is negative.
            actionSelector = actionSel.equals("-") ? -1 : requireIntRange(actionArg, session, "<action-sel>", 0, 255);
            String option = requireString(nextArg(tokenizer), session, "<options>");
            // A two-character token starting with an uppercase "F" is read as the variant, for
            // example "F2" gives 2. In that case the option word is the next token.
            if(option.startsWith("F") && option.length() == 2) {
                variant = requireIntRange(option.substring(1, 2), session, "<variant>", 0, 3);
                option = requireString(nextArg(tokenizer), session, "<options>");
            }
            if(option.equalsIgnoreCase("text"))
            {
                mode = 1;

                // With nothing after TEXT, a fixed two-character placeholder string is used as the
                // label.
                if(!tokenizer.hasMoreTokens())
                {
                    textLabel = "\uFFFD\uFFFD";
                } else
                {
                    textLabel = nextArgOrEmpty(tokenizer);
                    // Labels longer than 14 characters are refused before anything is sent.
                    if(textLabel.length() > 14)
                    {
                        reportBadRequestWithText(session, "Text label too long. A maximum of 14 characters is supported.");
                        return false;
                    }
                }
            } else
            if(option.equalsIgnoreCase("icon"))
            {
                mode = 2;
                String selectorArg = nextArg(tokenizer);
                iconSelector = requireIntRange(selectorArg, session, "<icon-selector>", 0, 65535);
            } else
            if(option.equalsIgnoreCase("dynamic"))
            {
                mode = 3;
                // The dynamic icon needs selector 0..65535, width and height 1..255, and offset
                // 0..255, then the icon block, which is parsed against that width and height.
                String selectorArg = nextArg(tokenizer);
                iconSelector = requireIntRange(selectorArg, session, "<icon-selector>", 0, 65535);
                String widthArg = nextArg(tokenizer);
                iconWidth = requireIntRange(widthArg, session, "<icon-width>", 1, 255);
                String heightArg = nextArg(tokenizer);
                iconHeight = requireIntRange(heightArg, session, "<icon-height>", 1, 255);
                String offsetArg = nextArg(tokenizer);
                verticalOffset = requireIntRange(offsetArg, session, "<vertical-offset>", 0, 255);
                String iconArg = nextArg(tokenizer);
                iconArg = requireString(iconArg, session, "<dynamic-icon>");
                dynamiclabel = new DynamicLabel();
                try
                {
                    dynamiclabel.parse(iconArg, iconWidth, iconHeight);
                }
                catch(NumberFormatException numberformatexception)
                {
                    reportBadRequestWithText(session, "bad format for dynamic icon: " + numberformatexception.getMessage());
                    return false;
                }
            } else
            if(option.equalsIgnoreCase("set_language"))
            {
                mode = 4;
            } else
            {
                // Any other option word must be a number from 0 to 255; one further token, if
                // present, is passed on as the raw bytes.
                rawOption = requireIntRange(option, session, "<options>", 0, 255);
                mode = 5;
                if(tokenizer.hasMoreTokens())
                    rawBytes = tokenizer.nextToken();
            }
        }
        catch(CommandArgumentException commandargumentexception)
        {
            return false;
        }

        // Each resolved object is handled on its own. Success gives OK, a parameter error gives
        // 405, any other method failure gives 408, and an object that does not support labels
        // gives 402.
        for(Enumeration enumeration = objectlist.elements(); enumeration.hasMoreElements();)
        {
            CBusObject2 object = (CBusObject2)enumeration.nextElement();
            if(object instanceof LabelSupportingApplication)
            {
                LabelSupportingApplication application = (LabelSupportingApplication)object;

                try
                {
                    switch(mode)
                    {
                    case 1: // '\001'
                        application.setTextLabel(language, groupNumber, actionSelector, variant, textLabel, session.createCommandInfo());
                        break;

                    case 2: // '\002'
                        application.setIconLabel(language, groupNumber, actionSelector, variant, iconSelector, session.createCommandInfo());
                        break;

                    case 3: // '\003'
                        application.setDynamicLabel(language, groupNumber, actionSelector, variant, dynamiclabel, iconSelector, iconWidth, iconHeight, verticalOffset, session.createCommandInfo());
                        break;

                    case 4: // '\004'
                        application.setLanguage(language, groupNumber, actionSelector, session.createCommandInfo());
                        break;

                    case 5: // '\005'
                        application.setRawOption(language, groupNumber, actionSelector, variant, rawOption, rawBytes, session.createCommandInfo());
                        break;

                    default:
                        reportBadRequestWithText(session, "bad option");
                        return false;
                    }
                    reportOk(session);
                }
                catch(MethodParameterException methodparameterexception)
                {
                    session.sendResponse(405, objectId + " (" + methodparameterexception.getMessage() + ")");
                }
                catch(MethodException methodexception)
                {
                    session.sendResponse(408, objectId + " (" + methodexception.getMessage() + ")");
                }
            } else
            {
                session.sendResponse(402, objectId);
            }
        }

        // Returns false on every path, whatever the outcome for each object.
        return false;
    }
}
