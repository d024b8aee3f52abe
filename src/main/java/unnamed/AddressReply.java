/*
 * Builds a single-reply request addressed to a group and a unit, then matches incoming replies
 * against the stored group and unit addresses.
 */
package unnamed;

public final class AddressReply extends PendingCommand {
    public String unitAddress;
    public String groupAddress;
    
    public AddressReply() {
        super(null);
    }
    
    private AddressReply(final CommandContext2 source) {
        super(source);
    }
    
    public final void configure(final int n, final int n2) {
        this.clearWaiting();
        this.index = n;
        this.groupAddress = toHexByte(n);
        final String unitHex = toHexByte(n2);
        this.unitAddress = "81" + unitHex;
        this.command = "\\46" + this.groupAddress + "00" + "39" + unitHex;
        this.sent = true;
        this.expectedCount = 1;
    }
    
    @Override
    public final boolean setCommandId(final String s) {
        // A reply of 12 or more chars that passes isSixCode, with matching group and unit fields,
        // is accepted and sets waiting. Otherwise it is accepted, without setting that flag, only
        // when it begins with unitAddress.
        if (s.length() >= 12 && isSixCode(s) && s.substring(2, 4).equals(this.groupAddress) && s.substring(8, 12).equals(this.unitAddress)) {
            this.waiting = true;
            return true;
        }
        return s.length() >= 4 && s.startsWith(this.unitAddress);
    }
}
