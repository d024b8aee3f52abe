/*
 * Registers the send and refresh subcommands under the SHORTMESSAGE command; each has access level
 * 3.
 */
package com.brinono.cgate.cbus.app.shortmessage;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class ShortMessageCommand extends CommandRouter {
    public ShortMessageCommand() {
        this.accessControl = new AccessLevel(3);
        this.name = "SHORTMESSAGE";
        register("send", new ShortMessageSendCommand());
        register("refresh", new ShortMessageRefreshCommand());
    }
}
