/*
 * Models a DIN output unit with up to 16 terminals and reads its state over the network with
 * CBusParameterCommand and the base class's device and memory reads. verifyConfig and
 * supportsParameterSync run ordered sets of reads. These fill summaryFlags, auxValues and
 * mainsValue through readSummary, group slots through isReady, and per-terminal flags, minimum
 * levels, loads and current through the read* methods. Five BooleanParameter indicators compute
 * their values from summaryFlags and mainsValue when started. Terminals then combine group levels
 * using their flags and the getTimeout rule. transformValues lets every array read be reshaped
 * before its length is checked against terminalCount.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import java.math.BigInteger;
import java.util.Arrays;

import unnamed.BooleanParameter;
import unnamed.CBusParameterCommand;
import unnamed.Log;
import unnamed.ParameterMethod;

public class CBusDinProOutputUnit extends CBus2OutputUnit {

    public String unitType2 = null;

    /**
     * Bytes 1 and 2 of the summary reply, set only by readSummary.
     */
    public int[] auxValues = { 0, 0 };
    /**
     * Summary byte 3; any positive value makes MainsPresent report yes.
     */
    public int mainsValue = 0;

    /**
     * Scaled result of readVoltage, meaningful only while currentKnown is true; getChannel returns
     * -2 otherwise.
     */
    public int currentValue = 0;
    public String label3;
    public boolean currentKnown = false;
    public long lastUpdate;

    /**
     * The summaryFlags bits are shared by these indicators and by getTimeout: 0x01 is clock
     * generation, 0x04 local toggle, 0x10 remote on and 0x20 remote off. Each value is recomputed
     * from the latest readSummary when start runs.
     */
    public BooleanParameter clockGenActiveIndicator= new BooleanParameter("ClockGenActive", "If set to yes, unit is generating clock",
                                3,8,
                                new ParameterMethod() {
                                @Override
                                public final void start()
                                {
                                    clockGenActiveIndicator.value = (summaryFlags & 1) > 0;
                                }
                            },
                            false);
    public BooleanParameter localToggleActiveIndicator;
    public BooleanParameter remoteOnActiveIndicator;
    public BooleanParameter remoteOffActiveIndicator;
    public BooleanParameter mainsPresentIndicator;
    /**
     * Registers the five indicators and sizes the terminals from partOfNet. groupCount is left to
     * the superclass here.
     */
    public CBusDinProOutputUnit(CBusNetwork net, int addr, String type, String name, int ch, int partOfNet, int admGroup) {
        super(net, addr, type, name, ch, partOfNet, admGroup);
        parameters.addParameter(clockGenActiveIndicator);
        localToggleActiveIndicator = new BooleanParameter("LocalToggleActive", "If set to yes, local toggle is active for the unit",
                                3,8,
                                new ParameterMethod() {
                                @Override
                                public final void start()
                                {
                                    localToggleActiveIndicator.value = (summaryFlags & 4) > 0;
                                }
                            },
                            false);
        parameters.addParameter(localToggleActiveIndicator);
        remoteOnActiveIndicator = new BooleanParameter("RemoteOnActive", "If set to yes, the remote on is active for this unit",
                                3,8,
                                new ParameterMethod() {
                                @Override
                                public final void start()
                                {
                                    remoteOnActiveIndicator.value = (summaryFlags & 0x10) > 0;
                                }
                            },
                            false);
        parameters.addParameter(remoteOnActiveIndicator);
        remoteOffActiveIndicator = new BooleanParameter("RemoteOffActive", "If set to yes, the remote off is active for this unit",
                                3,8,
                                new ParameterMethod() {
                                @Override
                                public final void start()
                                {
                                    remoteOffActiveIndicator.value = (summaryFlags & 0x20) > 0;
                                }
                            },
                            false);
        parameters.addParameter(remoteOffActiveIndicator);
        mainsPresentIndicator = new BooleanParameter("MainsPresent", "If set to yes, then mains power is available to the unit",
                                3,8,
                                new ParameterMethod() {
                                @Override
                                public final void start()
                                {
                                    mainsPresentIndicator.value = mainsValue > 0;
                                }
                            },
                            false);
        parameters.addParameter(mainsPresentIndicator);
        setTerminalCount(partOfNet);
    }

    /**
     * Same indicators as the other constructor. This one also fixes groupCount at 16, which
     * isReady reads, and takes n as the type and p as the terminal count.
     */
    public CBusDinProOutputUnit(int a, CBusNetwork net, int p, String n) {
        super(a, net);
        parameters.addParameter(clockGenActiveIndicator);
        localToggleActiveIndicator = new BooleanParameter("LocalToggleActive", "If set to yes, local toggle is active for the unit",
                                3,8,
                                new ParameterMethod() {
                                @Override
                                public final void start()
                                {
                                    localToggleActiveIndicator.value = (summaryFlags & 4) > 0;
                                }
                            },
                            false);
        parameters.addParameter(localToggleActiveIndicator);
        remoteOnActiveIndicator = new BooleanParameter("RemoteOnActive", "If set to yes, the remote on is active for this unit",
                                3,8,
                                new ParameterMethod() {
                                @Override
                                public final void start()
                                {
                                    remoteOnActiveIndicator.value = (summaryFlags & 0x10) > 0;
                                }
                            },
                            false);
        parameters.addParameter(remoteOnActiveIndicator);
        remoteOffActiveIndicator = new BooleanParameter("RemoteOffActive", "If set to yes, the remote off is active for this unit",
                                3,8,
                                new ParameterMethod() {
                                @Override
                                public final void start()
                                {
                                    remoteOffActiveIndicator.value = (summaryFlags & 0x20) > 0;
                                }
                            },
                            false);
        parameters.addParameter(remoteOffActiveIndicator);
        mainsPresentIndicator = new BooleanParameter("MainsPresent", "If set to yes, then mains power is available to the unit",
                                3,8,
                                new ParameterMethod() {
                                @Override
                                public final void start()
                                {
                                    mainsPresentIndicator.value = mainsValue > 0;
                                }
                            },
                            false);
        parameters.addParameter(mainsPresentIndicator);
        this.groupCount = 16;
        this.type = n;
        setTerminalCount(p);
    }

    /**
     * Only counts from 1 to 16 are accepted; other values change nothing. Terminals already made
     * are kept.
     */
    public synchronized void setTerminalCount(int n) {
        if (n <= 0 || n >= 17)
            return;
        // Always resizes to 16 slots and keeps existing entries. Arrays.copyOf needs terminals to
        // be non-null, and it throws ArrayStoreException if any entry is not a CBusDinProTerminal.
        terminals = Arrays.copyOf(terminals, 16, CBusDinProTerminal[].class);

        terminalCount = n;

        // Only indices below n are filled. For example, going from 8 to 12 keeps terminals 0 to 7
        // and creates 8 to 11.
        for (int i=0; i<terminalCount; i++) {
            if (terminals[i] == null)
                terminals[i] = new CBusDinProTerminal(this, i);
        }
    }

    /**
     * Always false here, so getTimeout relies on the local-toggle flag alone and readTerminalLoads
     * uses attribute 6.
     */
    public boolean connect() {
        return false;
    }

    /**
     * Always false, so verifyConfig and supportsParameterSync call readSummary and not
     * readCurrentSense.
     */
    public boolean isConnected() {
        return false;
    }


    @Override
    public int getTimeout(int level, int t, int ramp, int maxLevel) {
        int result = t;

        // When local toggle is clear, values below ramp drop to 0 and the rest pass through
        // unclamped. For example, with ramp 20, 10 gives 0 and 255 stays 255. Here ramp is the
        // per-terminal minimum set by readMinLevels.
        if (connect() || (summaryFlags & 4) == 0) {
            if (result < ramp)
                result = 0;
        } else {
            // keep the current level
            result = level;
        }

        return result;
    }


    public boolean readTerminalFlags(){
        // Attribute 0x0B; every terminal below terminalCount must be a CBusDinProTerminal for the
        // cast below.
        int flags[] = transformValues(readDeviceInfo(0x0B));
        if(flags == null)
            return false;
        if(flags.length != terminalCount)
            return false;
        for(int i=0;i<terminalCount;i++){
            CBusDinProTerminal terminal = (CBusDinProTerminal)terminals[i];
            // recordChange runs once for each terminal whose flags actually differ.
            if(terminal.setFlags(flags[i]))
                recordChange();
        }
        return true;
    }

    public final void applyTerminalLevels(){
        // Uses attribute 5 and reports null and count-mismatch replies with the same log message.
        int levels[] = transformValues(new CBusParameterCommand().sendBytesRequest(network,address,5));
        if(levels == null){
           Log.logEvent(8, 781, network.settings, "Terminal count does not match for unit:"+Integer.toString(address));
           return;
        }
        if(levels.length != terminalCount){
            Log.logEvent(8, 781, network.settings, "Terminal count does not match for unit:"+Integer.toString(address));
           return;
        }
        for(int i=0;i<terminalCount;i++){
            // setLevel only stores loadLevel, and the next getLevel replaces it through
            // recalculateLevel.
            terminals[i].setLevel(levels[i]);
        }

    }
    public final boolean readTerminalLoads(){
        int loads[];
        // When not connected, attribute 6 is read; when connected, attribute 5, the same read
        // applyTerminalLevels uses.
        if(!connect() ){
            loads = transformValues(new CBusParameterCommand().sendBytesRequest(network,address,6));
        }else
            loads = transformValues(new CBusParameterCommand().sendBytesRequest(network,address,5));

        // A null reply and a wrong count are treated alike: the event is logged, false is returned
        // and no terminal is touched.
        if(loads == null){
            Log.logEvent(8, 781, network.settings, "Terminal count does not match for unit:"+Integer.toString(address));
            return false;
        }
        if(loads.length != terminalCount){
            Log.logEvent(8, 781, network.settings, "Terminal count does not match for unit:"+Integer.toString(address));
            return false;
        }
        for(int i=0;i<terminalCount;i++){
            terminals[i].setLevel(loads[i]);
        }

        return true;
    }

    public final boolean readMinLevels(){
        int levels[];
        // Attribute 0x0D gives one minimum per terminal, stored as that terminal's ramp.
        levels = transformValues(readDeviceInfo(0x0D));

        if(levels == null){
            Log.logEvent(8, 782, network.settings, "Min level terminal count does not match for unit:"+Integer.toString(address));
            return false;
        }
        if(levels.length != terminalCount){
            Log.logEvent(8, 782, network.settings, "Min level terminal count does not match for unit:"+Integer.toString(address));
            return false;
        }
        for(int i=0;i<terminalCount;i++){
            setMinLevel(i,levels[i]);
        }

        return true;
    }

    /**
     * index must be below the terminal array length. recordChange and the true result happen only
     * when the value differs.
     */
    public final boolean setMinLevel(int index,int level){
        boolean changed=false;
        if(terminals[index].ramp != level){
            recordChange();
            changed=true;
            terminals[index].ramp=level;
        }
        return changed;
    }

    
    @Override
    public boolean isReady(){
        // Reads groupCount values at 0x11; these slot levels are what terminals combine in
        // recalculateLevel.
        int groupValues[]= readMemory(0x11,groupCount,false);
        int intGroupValues[] =toIntArray(groupValues);
        if(intGroupValues == null){
            Log.logEvent(8, 783, network.settings, "Group Value count does not match for unit:"+Integer.toString(address));
            return false;
        }
        if(intGroupValues.length != groupCount){
            Log.logEvent(8, 783, network.settings, "Group Value count does not match for unit:"+Integer.toString(address));
           return false;
        }
        for(int i=0;i<groupCount;i++){
            // Each slot is updated, and a bound group too when one exists at that index.
            slots[i].setLevel(intGroupValues[i]);
            if (groupBindings[i] != null)
                groupBindings[i].setLevel(intGroupValues[i]);
        }
        return true;
    }

    @Override
    public final boolean readSummary() {
        CBusParameterCommand getSummary = new CBusParameterCommand();
        // Attribute 16 must return exactly four values: flags, two aux values and mains. A shorter
        // or longer reply leaves all four fields unchanged.
        int summary[] = getSummary.sendBytesRequest(network, address, 16);
        if (summary == null)
            return false;
        if (summary.length != 4)
            return false;
        summaryFlags = summary[0];
        auxValues[0] = summary[1];
        auxValues[1] = summary[2];
        mainsValue = summary[3];
        return true;
    }
    
    public final boolean readCurrentSense(){
        // Readings go to each terminal through notifyLevel, which makes getChannel report them.
        int currentSense[] = transformValues(new CBusParameterCommand().sendBytesRequest(network,address,15));
        if(currentSense == null){
            Log.logEvent(8, 784, network.settings, "Current sense does not match for unit:"+Integer.toString(address));
            return false;
        }
        if(currentSense.length != terminalCount){
            Log.logEvent(8, 784, network.settings, "Current sense does not match for unit:"+Integer.toString(address));
            return false;
        }
        for(int i=0;i<terminalCount;i++){
            // notifyLevel stores the reading in each terminal, and its getChannel reports it.
            terminals[i].notifyLevel(currentSense[i]);
        }
        return true;
    }

    @Override
    public boolean verifyConfig() {
        // Every step runs even after an earlier one fails, because &= does not short-circuit.
        // isReady runs before the terminal reads, so slot levels are current when terminals
        // recalculate.
        boolean done = true;

        done &= readPartName();
        done &= readProjectName();
        done &= refreshGroups();
        done &= isReady();
        done &= readMinLevels();
        done &= readTerminalFlags();
        done &= readDimmerLevels();
        if(isConnected())
            done &= readCurrentSense();
        else
            done &= readSummary();
        done &= readTerminalLoads();
        done &= readPatchVersion();
        return done;
    }
    /**
     * Default has nothing to read; CBusDinProDimmerUnit overrides it.
     */
    public boolean readDimmerLevels(){
        return true;
    }

    @Override
    public final boolean readVoltage() {
        CBusParameterCommand cmd = new CBusParameterCommand();
        String voltage = cmd.sendStringRequest(network, address, 7);
        if (voltage == null)
            return false;
        // Only a five-character reply is used: characters 0–1 are the whole part and character 4
        // the tenths, while 2–3 are skipped. For example, "12--5" gives 12.5 × 6.375 = 79.6875,
        // stored as 79. A non-digit in the parsed positions throws NumberFormatException.
        if(voltage.length()!= 5)
            return false;

        int voltInt = Integer.parseInt(voltage.substring(0, 2));
        int voltDecimal = Integer.parseInt(voltage.substring(4, 5));
        double tVolts = new Double(voltInt + ((double) voltDecimal / 10));
        tVolts = tVolts * 6.375;

        currentValue = new Double(tVolts).intValue();
        currentKnown = true;
        return true;
    }

    @Override
    public final String getStatusText() {
        return "(name=" + shortName + " type=" + type + " version=" + version + ")";
    }
    // Decodes a hex string into eight 6-bit characters
    public static String setType(String strVal) {
            BigInteger bigInt = new BigInteger(strVal,16);

            // The lowest 6 bits fill the last character, so characters come out right to left.
            // Value 30 becomes a space and any other value v becomes the character v + 33; for
            // example, 0 gives '!'. Bits beyond the 48th are ignored.
            char typeChar[] = new char[8];
            BigInteger mask = new BigInteger("3F", 16);
            for (int i=0; i<8; i++) {
                    BigInteger andResult = bigInt.and(mask);
                    bigInt = bigInt.shiftRight(6);
                    char bChar = (char)(andResult.intValue() & 0x3F);
                    typeChar[7-i] = (bChar == 30 ? ' ' : (char)(bChar+33));
            }
            return new String(typeChar);
  }

    /**
     * Identity hook applied to every terminal array read before its length is checked. A null
     * result passes through and is treated as a failed read.
     */
    public int []transformValues(int[] arr){
        return arr;
    }

    @Override
    public boolean supportsParameterSync(){
        // Refreshes only summary or current and the terminal loads, a subset of verifyConfig; both
        // calls always run.
        boolean done = true;
       if(isConnected()){
           done &= readCurrentSense();
       }else
        done &= readSummary();
        
        done &= readTerminalLoads();
        return done;
    }

    @Override
    public final int getChannel() {
        // -2 marks a voltage not yet read, distinct from the terminals' -1 for an unknown current.
        if (currentKnown)
            return currentValue;
        return -2;
    }
}
