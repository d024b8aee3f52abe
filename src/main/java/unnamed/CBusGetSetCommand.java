/*
 * Handles a get or set request read from a session's tokens. It checks and parses the arguments,
 * then switches on a numeric type to read or change state on a network or an application. It
 * replies on the session with one line that starts with a code and the request id. Networks and
 * applications are found by findNetwork and findGroup, which use a fresh AddressResolver against
 * the context's default target. Range reads build a space-separated list with one value per index,
 * where -1 and -2 mark missing or unusable entries. Failed lookups reply 311, and any malformed,
 * unsupported or unhandled request ends in reportBadRequest.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.dev.CBus2OutputUnit;
import com.brinono.cgate.cbus.dev.CBusOutputUnit;
import com.brinono.cgate.cbus.dev.CBusPECellUnit;
import com.brinono.cgate.cbus.dev.CBusTemperatureSensor;
import com.brinono.cgate.cbus.dev.CBusTemperatureSensorPro;
import com.brinono.cgate.cbus.dev.CBusTerminal;
import com.brinono.cgate.sys.AddressParseException;

import java.util.StringTokenizer;

public final class CBusGetSetCommand extends CommandBase {

    /**
     * Holds no per-request state; apart from setting the access control object kept by the base
     * class, all work happens inside execute.
     */
    public CBusGetSetCommand() {
        super();
        accessControl = new AccessLevel(3);
    }

    /**
     * Always returns false, on success and failure alike; the outcome is carried only by the line
     * written to the session. Arguments are read in a fixed order: request id, operation, type,
     * address, start index, count, and for set a value. Extra tokens are left unread.
     */
    @Override
    public final boolean execute(CommandContext context, StringTokenizer tokenizer, CommandSession session) {
        // Every address lookup below resolves relative to this default target.
        String targetName = context.getDefaultTarget();
        // Each missing argument stops the request with a bad-request reply before anything is
        // looked up.
        String requestId = nextArg(tokenizer);
        if (requestId == null) {
            reportBadRequest(session);
            return false;
        }
        String operation = nextArg(tokenizer);
        if (operation == null) {
            reportBadRequest(session);
            return false;
        }
        // Only get and set are accepted, in any letter case; any other word is rejected here
        // rather than in the switch.
        if (!operation.equalsIgnoreCase("get") && !operation.equalsIgnoreCase("set")) {
            reportBadRequest(session);
            return false;
        }
        String typeStr = nextArg(tokenizer);
        if (typeStr == null) {
            reportBadRequest(session);
            return false;
        }
        String address = nextArg(tokenizer);
        if (address == null) {
            reportBadRequest(session);
            return false;
        }
        String startIndexStr = nextArg(tokenizer);
        if (startIndexStr == null) {
            reportBadRequest(session);
            return false;
        }
        String countStr = nextArg(tokenizer);
        if (countStr == null) {
            reportBadRequest(session);
            return false;
        }
        int startIndex = 0;
        int count = 0;
        int type = 0;
        // All three numbers must parse. For example, a start index of "4x" makes parseInt throw
        // and the request is rejected. Negative numbers pass this step.
        try {
            startIndex = Integer.parseInt(startIndexStr);
            count = Integer.parseInt(countStr);
            type = Integer.parseInt(typeStr);
        } catch (NumberFormatException e) {
            reportBadRequest(session);
            return false;
        }
        String valueStr = null;
        // A get never reads a value token, so value stays 255 there; only the set branches use it.
        int value = 255;
        if (operation.equalsIgnoreCase("set")) {
            valueStr = nextArg(tokenizer);
            if (valueStr == null) {
                reportBadRequest(session);
                return false;
            }
            try {
                value = Integer.parseInt(valueStr);
            } catch (NumberFormatException e) {
                reportBadRequest(session);
                return false;
            }
        }
        // Each case handles one type. Cases without a set path leave the switch through break and
        // fall to the bad-request reply at the end, as do unknown types.
        switch (type) {
            case 1: {
                // A start index of zero skips any lookup and replies with the number
                // IntegerPool.acquire returns.
                if (startIndex == 0) {
                    sendReply(session, 310, requestId, IntegerPool.acquire());
                    return false;
                }
                // The start index text, not the address argument, is what gets resolved here; a
                // miss replies -1 and a hit replies the network's sequence counter.
                CBusNetwork network = findNetwork(targetName, startIndexStr);
                if (network == null) {
                    sendReply(session, 310, requestId, -1);
                    return false;
                }
                sendReply(session, 310, requestId, network.getSequenceCounter());
                return false;
            }
            case 2: {
                // A failed group lookup replies 311 with value 0, unlike per-index misses, which
                // appear as -1 inside a 310 line.
                ApplicationHandler2 group = findGroup(targetName, address);
                if (group == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                if (operation.equalsIgnoreCase("get")) {
                    // Get lists readLevel for indexes startIndex up to startIndex+count-1. For
                    // example, start 5 and count 3 with index 6 missing gives "310 id v5 -1 v7". A
                    // count of 0 or less leaves just "310 id" once the trailing space is cut.
                    String resultStr = "310 " + requestId + " ";
                    for (int j = startIndex; j < startIndex + count; j++) {
                        int val = readLevel(group, j);
                        resultStr = resultStr + val + " ";
                    }
                    // substring drops the single trailing space left by the last append; the
                    // prefix always ends in a space, so the string is never empty here.
                    session.writeLine(resultStr.substring(0, resultStr.length() - 1));
                    return false;
                }
                // Set acts only on the start index; count is ignored.
                Group2 unit = group.getStatus(startIndex);
                if (unit == null) {
                    sendReply(session, 310, requestId, -1);
                    return false;
                }
                // The reply echoes the requested value when rampTo reports success and -2 when it
                // reports failure.
                if (unit.rampTo(value, -1, false, session.createCommandInfo())) {
                    sendReply(session, 310, requestId, value);
                    return false;
                } else {
                    sendReply(session, 310, requestId, -2);
                    return false;
                }
            }
            case 3: {
                CBusNetwork network = findNetwork(targetName, address);
                if (network == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                if (operation.equalsIgnoreCase("get")) {
                    String resultStr = "310 " + requestId + " ";
                    for (int j = startIndex; j < startIndex + count; j++) {
                        // Four consecutive indexes share one unit: index j uses unit j/4 and
                        // terminal j%4, so index 9 reads unit 2, terminal 1.
                        CBusUnit unit = network.getUnit(j / 4);
                        if (unit == null) {
                            resultStr = resultStr + "-1 ";
                            continue;
                        }
                        // A unit that is present but not ready reports -2; a unit that is not a
                        // CBusOutputUnit, or has no such terminal, reports -1.
                        if (!unit.isReady()) {
                            resultStr = resultStr + "-2 ";
                            continue;
                        }
                        if (unit instanceof CBusOutputUnit) {
                            CBusOutputUnit outputUnit = (CBusOutputUnit) unit;
                            CBusTerminal terminal = outputUnit.getTerminal(j % 4);
                            if (terminal == null) {
                                resultStr = resultStr + "-1 ";
                                continue;
                            }
                            resultStr = resultStr + Integer.toString(terminal.getLevel()) + " ";
                            continue;
                        }
                        resultStr = resultStr + "-1 ";
                    }
                    session.writeLine(resultStr.substring(0, resultStr.length() - 1));
                    return false;
                }
            }
            // Reached only by set, which this type does not handle, so it ends in the bad-request
            // reply.
            break;
            case 4: {
                ApplicationHandler2 group = findGroup(targetName, address);
                if (group == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                if (operation.equalsIgnoreCase("get")) {
                    String resultStr = "310 " + requestId + " ";
                    // packs up to 16 on/off states into each reported value
                    int bitPos = 0;
                    int bits = 0;
                    int bitMask = 1;
                    boolean anyActive = false;
                    // A number is flushed after the sixteenth state or at the last index,
                    // whichever comes first. With count 20, states 0-15 go into the first number
                    // and states 16-19 into the second, each starting at bit 0. If only the first
                    // and third states in a number are on, that number is 5.
                    for (int j = startIndex; j < startIndex + count; j++) {
                        anyActive = true;
                        Group2 unit = group.getStatus(j);
                        // A state counts as on only when readLevel is positive, so missing (-1)
                        // and not-ok (-2) entries both give a 0 bit.
                        if (unit != null && readLevel(group, j) > 0) {
                            bits |= bitMask;
                        }
                        if (bitPos < 15 && j < startIndex + count - 1) {
                            // bitMask always equals 1 shifted left by bitPos, so the next state
                            // lands in the next higher bit.
                            bitMask <<= 1;
                            bitPos++;
                        } else {
                            bitPos = 0;
                            bitMask = 1;
                            resultStr = resultStr + Integer.toString(bits) + " ";
                            bits = 0;
                            anyActive = false;
                        }
                    }
                    if (anyActive) {
                        resultStr = resultStr + Integer.toString(bits) + " ";
                    }
                    session.writeLine(resultStr.substring(0, resultStr.length() - 1));
                    return false;
                }
                Group2 unit = group.getStatus(startIndex);
                if (unit == null) {
                    sendReply(session, 310, requestId, -1);
                    return false;
                }
                // Any positive value turns the group on, while zero or a negative value turns it
                // off. Success replies 1 either way and failure replies -2.
                if (value > 0) {
                    if (unit.turnOn(session.createCommandInfo(), false)) {
                        sendReply(session, 310, requestId, 1);
                        return false;
                    } else {
                        sendReply(session, 310, requestId, -2);
                        return false;
                    }
                }
                if (unit.turnOff(session.createCommandInfo(), false)) {
                    sendReply(session, 310, requestId, 1);
                    return false;
                } else {
                    sendReply(session, 310, requestId, -2);
                    return false;
                }
            }
            case 5: {
                CBusNetwork network = findNetwork(targetName, address);
                if (network == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                // Replies with the network's unitCount field; start index and count are not used.
                sendReply(session, 310, requestId, network.unitCount);
                return false;
            }
            case 6: {
                ApplicationHandler2 group = findGroup(targetName, address);
                if (group == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                // Replies with the resolved application's group count; start index and count are
                // not used.
                sendReply(session, 310, requestId, group.groupCount());
                return false;
            }
            case 7: {
                CBusNetwork network = findNetwork(targetName, address);
                if (network == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                if (operation.equalsIgnoreCase("get")) {
                    String resultStr = "310 " + requestId + " ";
                    for (int j = startIndex; j < startIndex + count; j++) {
                        // Sixteen indexes share one unit here, so index 35 reads unit 2, terminal
                        // 3. Both CBusOutputUnit and CBus2OutputUnit terminals are read, and other
                        // unit kinds report -1.
                        CBusUnit unit = network.getUnit(j / 16);
                        if (unit == null) {
                            resultStr = resultStr + "-1 ";
                            continue;
                        }
                        if (unit instanceof CBusOutputUnit) {
                            CBusOutputUnit outputUnit = (CBusOutputUnit) unit;
                            CBusTerminal terminal = outputUnit.getTerminal(j % 16);
                            if (terminal == null) {
                                resultStr = resultStr + "-1 ";
                                continue;
                            }
                            resultStr = resultStr + Integer.toString(terminal.getLevel()) + " ";
                            continue;
                        }
                        if (unit instanceof CBus2OutputUnit) {
                            CBus2OutputUnit outputUnit = (CBus2OutputUnit) unit;
                            CBusTerminal terminal = outputUnit.getTerminal(j % 16);
                            if (terminal == null) {
                                resultStr = resultStr + "-1 ";
                                continue;
                            }
                            resultStr = resultStr + Integer.toString(terminal.getLevel()) + " ";
                            continue;
                        }
                        resultStr = resultStr + "-1 ";
                    }
                    session.writeLine(resultStr.substring(0, resultStr.length() - 1));
                    return false;
                }
            }
            // Set is not handled for this type and ends in the bad-request reply.
            break;
            case 8: {
                // At most eight values are read per request; a larger count is rejected before any
                // lookup.
                if (count > 8) {
                    reportBadRequest(session);
                    return false;
                }
                CBusNetwork network = findNetwork(targetName, address);
                if (network == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                // The start index packs a unit and a parameter: for 770, localUnit is 3 and param
                // is 2.
                int param = startIndex % 256;
                int localUnit = startIndex / 256;
                String replyStr = "310 " + requestId + " ";
                int remaining = count;
                while (remaining > 0) {
                    int blockSize = remaining;
                    // A block never runs past parameter 255 of one unit. Start 510 with count 5
                    // reads parameters 254-255 of unit 1, then parameters 0-2 of unit 2, each
                    // block with its own packet.
                    if (remaining + param > 256) {
                        blockSize = 256 - param;
                    }
                    CBusUnit unit = network.getUnit(localUnit);
                    // A missing unit fills its block with -1 and moves on, so the reply still
                    // carries exactly count values.
                    if (unit == null) {
                        for (int k = 0; k < blockSize; k++) {
                            replyStr = replyStr + "-1 ";
                        }
                        // Every later block starts at parameter 0 of the next unit.
                        param = 0;
                        remaining -= blockSize;
                        localUnit++;
                        continue;
                    }
                    // A fresh packet is built for each block, and its values are read back only
                    // after send returns without throwing.
                    CommandPacket cmd = new CommandPacket();
                    cmd.network = network;
                    cmd.configure(localUnit, param, blockSize);
                    try {
                        cmd.send();
                    } catch (CBusCommandException e) {
                        // A failed send is reported and its whole block becomes -1; in this type
                        // every failure shows as -1.
                        e.report();
                        for (int k = 0; k < blockSize; k++) {
                            replyStr = replyStr + "-1 ";
                        }
                        remaining -= blockSize;
                        param = 0;
                        localUnit++;
                        continue;
                    }
                    // getValues gets the same param and blockSize passed to configure; a null
                    // result fills the block with -1.
                    int[] values = cmd.getValues(param, blockSize);
                    if (values == null) {
                        for (int k = 0; k < blockSize; k++) {
                            replyStr = replyStr + "-1 ";
                        }
                        param = 0;
                        remaining -= blockSize;
                        localUnit++;
                    } else {
                        for (int k = 0; k < blockSize; k++) {
                            replyStr = replyStr + Integer.toString(values[k]) + " ";
                        }
                        param = 0;
                        remaining -= blockSize;
                        localUnit++;
                    }
                }
                session.writeLine(replyStr.substring(0, replyStr.length() - 1));
                return false;
            }
            case 9: {
                if (operation.equalsIgnoreCase("set")) {
                    // Writing is refused with -1 unless the allow-recall-write parameter, which
                    // defaults to yes, equals yes in any case.
                    String allowWrite = ConfigProperties.getParameter("allow-recall-write", "yes");
                    if (!allowWrite.equalsIgnoreCase("yes")) {
                        sendReply(session, 310, requestId, -1);
                        return false;
                    }
                    // A set writes one parameter, so count must be at most 1 and value must lie in
                    // 0-255.
                    if (count > 1) {
                        reportBadRequest(session);
                        return false;
                    }
                    if (value < 0 || value > 255) {
                        reportBadRequest(session);
                        return false;
                    }
                    CBusNetwork network = findNetwork(targetName, address);
                    if (network == null) {
                        sendReply(session, 311, requestId, 0);
                        return false;
                    }
                    // Uses the same unit and parameter split as the reads, so start index 515
                    // writes parameter 3 of unit 2.
                    int param = startIndex % 256;
                    int localUnit = startIndex / 256;
                    CBusUnit unit = network.getUnit(localUnit);
                    if (unit == null) {
                        sendReply(session, 310, requestId, -1);
                        return false;
                    }
                    CBusCommand cmdx = new CBusCommand();
                    cmdx.network = network;
                    // setupCommand gets param twice, along with the value to write.
                    cmdx.setupCommand(localUnit, param, param, value);
                    try {
                        cmdx.send();
                    } catch (CBusCommandException e) {
                        e.report();
                        sendReply(session, 310, requestId, -2);
                        return false;
                    }
                    // A response with reportFlag set is logged as a negative acknowledge and
                    // replies -2. No response at all is also logged and replies -2. Only an
                    // acknowledged write echoes the value.
                    if (cmdx.responded) {
                        if (cmdx.reportFlag) {
                            Log.logEvent(5, 840, network.settings, "Negative Acknowledge response from unit " + Integer.toString(localUnit));
                            sendReply(session, 310, requestId, -2);
                            return false;
                        }
                        sendReply(session, 310, requestId, value);
                        return false;
                    }
                    Log.logEvent(5, 840, network.settings, "No response from unit " + Integer.toString(localUnit));
                    sendReply(session, 310, requestId, -2);
                    return false;
                }
                // The get path below mirrors type 8 but uses AddressedPacket. A failed send or a
                // null read gives -2, while a missing unit still gives -1.
                if (count > 8) {
                    reportBadRequest(session);
                    return false;
                }
                CBusNetwork network = findNetwork(targetName, address);
                if (network == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                int param = startIndex % 256;
                int localUnit = startIndex / 256;
                String replyStr = "310 " + requestId + " ";
                int remaining = count;
                while (remaining > 0) {
                    int blockSize = remaining;
                    if (remaining + param > 256) {
                        blockSize = 256 - param;
                    }
                    CBusUnit unit = network.getUnit(localUnit);
                    if (unit == null) {
                        for (int k = 0; k < blockSize; k++) {
                            replyStr = replyStr + "-1 ";
                        }
                        param = 0;
                        remaining -= blockSize;
                        localUnit++;
                        continue;
                    }
                    AddressedPacket cmd = new AddressedPacket();
                    cmd.network = network;
                    cmd.configure(localUnit, param, blockSize);
                    try {
                        cmd.send();
                    } catch (CBusCommandException e) {
                        e.report();
                        for (int k = 0; k < blockSize; k++) {
                            replyStr = replyStr + "-2 ";
                        }
                        remaining -= blockSize;
                        param = 0;
                        localUnit++;
                        continue;
                    }
                    int[] values = cmd.getValues(param, blockSize);
                    if (values == null) {
                        for (int k = 0; k < blockSize; k++) {
                            replyStr = replyStr + "-2 ";
                        }
                        param = 0;
                        remaining -= blockSize;
                        localUnit++;
                    } else {
                        for (int k = 0; k < blockSize; k++) {
                            replyStr = replyStr + Integer.toString(values[k]) + " ";
                        }
                        param = 0;
                        remaining -= blockSize;
                        localUnit++;
                    }
                }
                session.writeLine(replyStr.substring(0, replyStr.length() - 1));
                return false;
            }
            case 10: {
                CBusNetwork network = findNetwork(targetName, address);
                if (network == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                if (operation.equalsIgnoreCase("get")) {
                    String resultStr = "310 " + requestId + " ";
                    for (int j = startIndex; j < startIndex + count; j++) {
                        // Uses the same 16-per-unit mapping as type 7, but only CBusOutputUnit
                        // terminals are read, and each reports its channel rather than its level.
                        CBusUnit unit = network.getUnit(j / 16);
                        if (unit == null) {
                            resultStr = resultStr + "-1 ";
                            continue;
                        }
                        if (unit instanceof CBusOutputUnit) {
                            CBusOutputUnit outputUnit = (CBusOutputUnit) unit;
                            CBusTerminal terminal = outputUnit.getTerminal(j % 16);
                            if (terminal == null) {
                                resultStr = resultStr + "-1 ";
                                continue;
                            }
                            resultStr = resultStr + Integer.toString(terminal.getChannel()) + " ";
                            continue;
                        }
                        resultStr = resultStr + "-1 ";
                    }
                    session.writeLine(resultStr.substring(0, resultStr.length() - 1));
                    return false;
                }
            }
            break;
            case 11: {
                CBusNetwork network = findNetwork(targetName, address);
                if (network == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                if (operation.equalsIgnoreCase("get")) {
                    String resultStr = "310 " + requestId + " ";
                    for (int j = startIndex; j < startIndex + count; j++) {
                        // Each index here is a unit number, one value per unit: getChannel for a
                        // present unit and -1 otherwise.
                        CBusUnit unit = network.getUnit(j);
                        if (unit == null) {
                            resultStr = resultStr + "-1 ";
                            continue;
                        }
                        int level = unit.getChannel();
                        resultStr = resultStr + Integer.toString(level) + " ";
                    }
                    session.writeLine(resultStr.substring(0, resultStr.length() - 1));
                    return false;
                }
            }
            break;
            case 12: {
                CBusNetwork network = findNetwork(targetName, address);
                if (network == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                if (operation.equalsIgnoreCase("get")) {
                    String resultStr = "310 " + requestId + " ";
                    for (int j = startIndex; j < startIndex + count; j++) {
                        CBusUnit unit = network.getUnit(j);
                        if (unit == null) {
                            resultStr = resultStr + "-1 ";
                            continue;
                        }
                        // Only CBusPECellUnit instances give a value; other present units report
                        // -1.
                        if (unit instanceof CBusPECellUnit) {
                            CBusPECellUnit peUnit = (CBusPECellUnit) unit;
                            int res = peUnit.getValue();
                            resultStr = resultStr + Integer.toString(res) + " ";
                            continue;
                        }
                        resultStr = resultStr + "-1 ";
                    }
                    session.writeLine(resultStr.substring(0, resultStr.length() - 1));
                    return false;
                }
            }
            break;
            case 13: {
                CBusNetwork network = findNetwork(targetName, address);
                if (network == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                if (operation.equalsIgnoreCase("get")) {
                    String resultStr = "310 " + requestId + " ";
                    for (int j = startIndex; j < startIndex + count; j++) {
                        CBusUnit unit = network.getUnit(j);
                        if (unit == null) {
                            resultStr = resultStr + "-1 ";
                            continue;
                        }
                        // Both temperature sensor classes give their raw temperature; the first
                        // instanceof that matches decides the cast.
                        if (unit instanceof CBusTemperatureSensor) {
                            CBusTemperatureSensor sensorUnit = (CBusTemperatureSensor) unit;
                            int res = sensorUnit.getRawTemperature();
                            resultStr = resultStr + Integer.toString(res) + " ";
                            continue;
                        }
                        if (unit instanceof CBusTemperatureSensorPro) {
                            CBusTemperatureSensorPro proUnit = (CBusTemperatureSensorPro) unit;
                            int res = proUnit.getRawTemperature();
                            resultStr = resultStr + Integer.toString(res) + " ";
                            continue;
                        }
                        resultStr = resultStr + "-1 ";
                    }
                    session.writeLine(resultStr.substring(0, resultStr.length() - 1));
                    return false;
                }
            }
            break;
            case 14: {
                CBusNetwork network = findNetwork(targetName, address);
                if (network == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                if (operation.equalsIgnoreCase("get")) {
                    String resultStr = "310 " + requestId + " ";
                    for (int j = startIndex; j < startIndex + count; j++) {
                        CBusUnit unit = network.getUnit(j);
                        if (unit == null) {
                            resultStr = resultStr + "-1 ";
                            continue;
                        }
                        int state = unit.getState();
                        // Unit state 2 maps to 1, state 3 to 0 and every other state to 2.
                        switch (state) {
                            case 2: {
                                resultStr = resultStr + "1 ";
                                break;
                            }
                            case 3: {
                                resultStr = resultStr + "0 ";
                                break;
                            }
                            default: {
                                resultStr = resultStr + "2 ";
                                break;
                            }
                        }
                    }
                    session.writeLine(resultStr.substring(0, resultStr.length() - 1));
                    return false;
                }
            }
            break;
            case 15: {
                CBusNetwork network = findNetwork(targetName, address);
                if (network == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                // Set treats the start index as a unit number, calls syncParameters on it and
                // replies 310 0, while a missing unit replies 311 0. Get only replies 310 0.
                if (operation.equalsIgnoreCase("set")) {
                    String replyPrefix = "310 " + requestId + " ";
                    CBusUnit unit = network.getUnit(startIndex);
                    if (unit == null) {
                        sendReply(session, 311, requestId, 0);
                        return false;
                    }
                    unit.syncParameters();
                    sendReply(session, 310, requestId, 0);
                    return false;
                }
                sendReply(session, 310, requestId, 0);
                return false;
            }
            case 16: {
                ApplicationHandler2 group = findGroup(targetName, address);
                if (group == null) {
                    sendReply(session, 311, requestId, 0);
                    return false;
                }
                if (operation.equalsIgnoreCase("get")) {
                    String resultStr = "310 " + requestId + " ";
                    for (int j = startIndex; j < startIndex + count; j++) {
                        // Lists each entry's ramp time through readValue, which, unlike readLevel,
                        // never reports -2.
                        int val = readValue(group, j);
                        resultStr = resultStr + val + " ";
                    }
                    session.writeLine(resultStr.substring(0, resultStr.length() - 1));
                    return false;
                }
                Group2 unit = group.getStatus(startIndex);
                if (unit == null) {
                    sendReply(session, 310, requestId, -1);
                    return false;
                }
                // The value is stored and echoed without a range check; set acts only on the start
                // index.
                unit.setRampTime(value);
                sendReply(session, 310, requestId, value);
                return false;
            }
            default:
                break;
        }
        // Reached by unknown types and by set on types that only support get.
        reportBadRequest(session);
        return false;
    }

    /**
     * Writes one line of the form "code id value"; code 310, id 7 and value -1 give "310 7 -1".
     */
    private static void sendReply(CommandSession session, int code, String requestId, int value) {
        String reply = Integer.toString(code) + " " + requestId + " " + Integer.toString(value);
        session.writeLine(reply);
    }

    /**
     * Resolves the address to exactly one object relative to the target. A network is returned as
     * is, and an application yields its network field. A parse error or any other object gives
     * null, which callers turn into a 311 reply.
     */
    private static CBusNetwork findNetwork(String targetName, String address) {
        AddressResolver resolver = new AddressResolver();
        CBusObject2 obj;
        try {
            obj = resolver.resolveUnique(targetName, address, false, null);
        } catch (AddressParseException e) {
            return null;
        }
        if (obj instanceof CBusNetwork) {
            CBusNetwork network = (CBusNetwork) obj;
            return network;
        }
        if (obj instanceof ApplicationHandler2) {
            ApplicationHandler2 group = (ApplicationHandler2) obj;
            return group.network;
        }
        return null;
    }

    /**
     * Works the other way from findNetwork. A network gives its default application through
     * getDefaultApplication(false), and an application is returned itself. Anything else, or a
     * parse error, gives null.
     */
    private static ApplicationHandler2 findGroup(String targetName, String address) {
        AddressResolver resolver = new AddressResolver();
        CBusObject2 obj;
        try {
            obj = resolver.resolveUnique(targetName, address, false, null);
        } catch (AddressParseException e) {
            return null;
        }
        if (obj instanceof CBusNetwork) {
            CBusNetwork network = (CBusNetwork) obj;
            ApplicationHandler2 application = network.getDefaultApplication(false);
            return application;
        }
        if (obj instanceof ApplicationHandler2) {
            ApplicationHandler2 group = (ApplicationHandler2) obj;
            return group;
        }
        return null;
    }

    /**
     * Returns -1 for a null group or a missing index, -2 when the entry is not ok, and otherwise
     * its value; type 4 counts a state as on only when this is positive.
     */
    private static int readLevel(ApplicationHandler2 group, int index) {
        if (group == null) {
            return -1;
        }
        Group2 unit = group.getStatus(index);
        if (unit == null) {
            return -1;
        }
        if (!unit.isOk()) {
            return -2;
        }
        int level = unit.getValue();
        return level;
    }

    /**
     * Works like readLevel but returns the ramp time and skips the ok check, so -1 is the only
     * problem marker.
     */
    private static int readValue(ApplicationHandler2 group, int index) {
        if (group == null) {
            return -1;
        }
        Group2 unit = group.getStatus(index);
        if (unit == null) {
            return -1;
        }
        int value = unit.getRampTime();
        return value;
    }
}
