/*
 * Carries a session id, a command id and an output CommandSession for one command, and reads both
 * ids back as "{none}" when they are unset. The output-dependent methods check for null first, so
 * without an output logOutput drops the text, isDebugEnabled gives false and getOutputId gives
 * "{unknown}".
 */
package unnamed;

public class CommandContext2 {
    public String sessionId = null;

    public String commandId = null;
    public CommandSession output = null;

    public CommandContext2() {}

    public CommandContext2(String sessionId, String commandId, CommandSession output) {
        this.sessionId = sessionId;
        this.commandId = commandId;
        this.output = output;
    }

    public final String getCommandId() {
        return (commandId == null) ? "{none}" : commandId;
    }

    public final void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public final String getSessionId() {
        return (sessionId == null) ? "{none}" : sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String toLogString() {
        return " sessionId=" + getSessionId() + " commandId=" + getCommandId();
    }

    /**
     * Each call sends the text and then ends the pending response, so one call completes one
     * response.
     */
    public final void logOutput(int code, String text) {
        if (output != null) {
            output.sendResponse(code, text);
            output.endPendingResponse();
        }
    }

    public final CommandSession getOutput() {
        return output;
    }

    public final void setOutput(CommandSession c) {
        output = c;
    }

    /**
     * Returns the output's responseSent flag as it stands; false when there is no output.
     */
    public final boolean isDebugEnabled() {
        if (output != null) {
            return output.responseSent;
        }
        return false;
    }

    public final String getOutputId() {
        if (output != null) {
            return output.argumentLine;
        }
        return "{unknown}";
    }
}
