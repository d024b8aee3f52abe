/*
 * Model node holding three independent ordered lists of Group, NetVar and Device children, each in
 * its own Vector. For every list, add appends, the indexed getter and the enumerator read, the
 * array getter returns a snapshot, and the array setter replaces the whole contents. Only groups
 * can be removed one at a time.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A bus application of a network with its groups, network variables and devices.
 */
public class Application extends TaggedCBusEntityType {

    private Vector _groupList = new Vector();
    private Vector _netVarList = new Vector();
    private Vector _deviceList = new Vector();

    public void addGroup(Group vGroup) {
        _groupList.addElement(vGroup);
    }

    public Enumeration enumerateGroup() {
        return _groupList.elements();
    }

    public Group[] getGroup() {
        // toArray builds a new array on each call; the Group objects themselves are shared, not
        // copied.
        return (Group[]) _groupList.toArray(new Group[0]);
    }

    public Group getGroup(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0..count-1.
        return (Group) _groupList.get(index);
    }

    public Group removeGroupAt(int index) {
        // Later groups shift down one index, so removing while counting upward skips the next
        // group.
        return (Group) _groupList.remove(index);
    }

    public void setGroup(Group[] vGroupArray) {
        // The list is cleared before the loop, so a null array leaves it empty and then throws
        // NullPointerException.
        _groupList.removeAllElements();
        for (int i = 0; i < vGroupArray.length; i++)
            _groupList.addElement(vGroupArray[i]);
    }

    public void addNetVar(NetVar vNetVar) {
        _netVarList.addElement(vNetVar);
    }

    public Enumeration enumerateNetVar() {
        return _netVarList.elements();
    }

    public NetVar[] getNetVar() {
        return (NetVar[]) _netVarList.toArray(new NetVar[0]);
    }

    public NetVar getNetVar(int index) {
        return (NetVar) _netVarList.get(index);
    }

    public void setNetVar(NetVar[] vNetVarArray) {
        _netVarList.removeAllElements();
        for (int i = 0; i < vNetVarArray.length; i++)
            _netVarList.addElement(vNetVarArray[i]);
    }

    public void addDevice(Device vDevice) {
        _deviceList.addElement(vDevice);
    }

    public Enumeration enumerateDevice() {
        return _deviceList.elements();
    }

    public Device[] getDevice() {
        return (Device[]) _deviceList.toArray(new Device[0]);
    }

    public Device getDevice(int index) {
        return (Device) _deviceList.get(index);
    }

    public void setDevice(Device[] vDeviceArray) {
        _deviceList.removeAllElements();
        for (int i = 0; i < vDeviceArray.length; i++)
            _deviceList.addElement(vDeviceArray[i]);
    }
}
