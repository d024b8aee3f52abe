/*
 * Routes subcommands of the MEDIATRANSPORT command to their handlers by word, such as play or
 * track_name, behind access level 3. The constructor registers eighteen handlers. Each handler is
 * a separate command object that parses its own arguments and calls the application.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class MediaTransportCommand extends CommandRouter
{
    public MediaTransportCommand ()
    {
        // Access level 3 is set on the router and also in the constructor of each handler shown.
        accessControl = new AccessLevel (3);
        name = "MEDIATRANSPORT";

        // Each handler instance is created once, here, when the router is constructed.
        register ("play", new MediaTransportPlayCommand ());
        register ("stop", new MediaTransportStopCommand ());
        register ("pause", new MediaTransportPauseCommand ());
        register ("forward", new MediaTransportForwardCommand ());
        register ("rewind", new MediaTransportRewindCommand ());
        register ("shuffle", new MediaTransportShuffleCommand ());
        register ("repeat", new MediaTransportRepeatCommand ());
        register ("select_source", new MediaTransportSelectSourceCommand ());
        register ("select_playlist", new MediaTransportSelectPlaylistCommand ());
        register ("select_track", new MediaTransportSelectTrackCommand ());
        register ("next_source", new MediaTransportNextSourceCommand ());
        register ("next_playlist", new MediaTransportNextPlaylistCommand ());
        register ("next_track", new MediaTransportNextTrackCommand ());
        register ("source_name", new MediaTransportSourceNameCommand ());
        register ("playlist_name", new MediaTransportPlaylistNameCommand ());
        register ("track_name", new MediaTransportTrackNameCommand ());
        register ("source_power", new MediaTransportSourcePowerCommand ());
        register ("status_request", new MediaTransportStatusRequestCommand ());
    }
}
