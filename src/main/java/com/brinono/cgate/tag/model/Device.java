/*
 * Model node keeping its Channel children in an ordered Vector, with append, indexed read,
 * removal, array snapshot and whole-list replacement.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A measurement device with its channels.
 */
public class Device extends TaggedCBusEntityType {

    private Vector _channelList = new Vector();

    public void addChannel(Channel vChannel) {
        _channelList.addElement(vChannel);
    }

    public Enumeration enumerateChannel() {
        return _channelList.elements();
    }

    public Channel[] getChannel() {
        return (Channel[]) _channelList.toArray(new Channel[0]);
    }

    public Channel getChannel(int index) {
        return (Channel) _channelList.get(index);
    }

    public Channel removeChannelAt(int index) {
        // Removal shifts later channels down one index.
        return (Channel) _channelList.remove(index);
    }

    public void setChannel(Channel[] vChannelArray) {
        // Replacement clears first; a null array empties the list and then throws
        // NullPointerException.
        _channelList.removeAllElements();
        for (int i = 0; i < vChannelArray.length; i++)
            _channelList.addElement(vChannelArray[i]);
    }
}
