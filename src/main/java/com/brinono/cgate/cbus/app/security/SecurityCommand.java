/*
 * Gathers the security verbs under the SECURITY name. The constructor registers seven handlers
 * under lowercase keys, one fresh instance each, with the router at AccessLevel(3) like every
 * handler it holds.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class SecurityCommand extends CommandRouter
{
    public SecurityCommand()
    {
        accessControl = new AccessLevel(3);
        name = "SECURITY";
        // Keys use underscores in the same form as the verbs in each handler's help syntax, such
        // as STATUS_REQUEST and REQUEST_ZONE_NAME.
        register("status_request", new SecurityStatusRequestCommand());
        register("arm", new SecurityArmSystemCommand());
        register("tamper", new SecurityTamperCommand());
        register("raise_alarm", new SecurityRaiseAlarmCommand());
        register("emulate_keypad", new SecurityEmulateKeypadCommand());
        register("display_message", new SecurityDisplayMessageCommand());
        register("request_zone_name", new SecurityRequestZoneNameCommand());
    }
}
