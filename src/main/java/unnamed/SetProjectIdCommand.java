/*
 * Handles NET SET_PROJECT_IDENTIFY, which gives one resolved network a project name packed into
 * six bytes of sixbit code. The name is upper-cased and padded with spaces to eight characters,
 * and each character becomes a 6-bit value, so eight characters fill exactly 48 bits. encodeSixbit
 * reports failures through the errorMessage field, which execute reads when it gets null back.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.sys.AddressParseException;

import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * Sets the project identify string of a network.
 */
public final class SetProjectIdCommand extends CommandBase
{
    public SetProjectIdCommand ()
    {
        this.accessControl = new AccessLevel(4);
        this.description = "Set the project identify string for this network";
        this.helpLines = new String[] {
            "syntax: NET SET_PROJECT_IDENTIFY <net-address> <project-name>",
            "Set the project identify string for the given network.",
            " <net-address> is a valid network address.",
            " <project-name> is the project name to be set"
        };
        this.errorMessage = null;
    }
    
    @Override
    public final boolean execute (CommandContext iSrc, StringTokenizer theArgs,
            CommandSession iSess)
    {
        // Exactly two tokens are required, so a project name cannot contain spaces.
        if (theArgs.countTokens() != 2)
        { reportBadRequest (iSess); return(false); }
        
        // First argument should be the network address
        String netAddress = theArgs.nextToken();
        String projectName = theArgs.nextToken();
        
        ParsedArgs addressed = null;
        
        try
        { addressed = AddressResolver.resolve (iSrc.getDefaultTarget(),
            netAddress, false, null); }
        catch (AddressParseException ex)
        { iSess.sendResponse(401, ex.getMessage()); return(false); }

        if ((addressed == null) || (addressed.size()!=1))
        { iSess.sendResponse(401, null); return(false); }
        
        CBusObject2 obj = addressed.get(0);
        if (obj instanceof CBusNetwork)
        {
            CBusNetwork network = (CBusNetwork) obj;
            
            // Upper-casing first keeps lower-case letters, whose codes lie above 96, inside the
            // accepted range.
            byte[] pid = this.encodeSixbit(projectName.toUpperCase());
            if (pid == null)
            { iSess.sendResponse(408, this.errorMessage); return(false); }
               
            try
            { 
                network.setProjectName(pid);
                reportOk (iSess);
            }
            catch (CBusNetworkException ex)
            { iSess.sendResponse(408, ex.getMessage()); return(false); }
        }
        else
        { iSess.sendResponse(401, null); return(false); }

        return (false);
    }

    /**
     * Sixbit encode the project identify string, maximum of 8 characters (will
     *  be padded to 8 characters using spaces
     * @return the sixbit encoded string, or null if an error is found during conversion
     */
    private byte[] encodeSixbit(String iProject)
    {
        String str = iProject;
     
        // Names longer than eight characters are refused rather than cut.
        if (str.length() > 8)
        { this.errorMessage = "sixbit string too long"; return(null); }
        
        // pad with spaces
        while (str.length() < 8)
            str = str + " ";
        
        // convert string first to BigInteger
        BigInteger proj = new BigInteger ("0");
        byte num;
        for (int i = 0; i < 8; i++)
        {
            char c = str.charAt(i);
            // Only codes 32 to 96 are accepted. A space becomes 30, and any other character c
            // becomes c - 33, so 'A' (65) becomes 32 and '`' (96) becomes 63, the largest 6-bit
            // value.
            if (c < 32 || c > 96)
            { 
                this.errorMessage = "Character out of sixbit range"; 
                return(null); 
            }
            num = (byte)((c == 32)? 30: (c & 0xff) - 33);
            // Each step shifts the total left six bits before adding, so the first character ends
            // up in the top six of the 48 bits.
            proj = proj.shiftLeft(6).add(BigInteger.valueOf((long) num));
        }
        BigInteger result = proj.abs();
        
        byte[] bb = result.toByteArray();
        byte[] projByte = new byte[6];
        
        // toByteArray adds a leading sign byte when the top bit is set, giving seven bytes. For
        // example, a first character of 'A' (value 32, binary 100000) sets that bit. The extra
        // byte is skipped so that only the six data bytes are kept.
        for (int i = 0; i < 6; i++)
            projByte[i] = (bb.length > 6)? bb[i+1]: bb[i];

        return(projByte);
    }
    
    /**
     * Holds the reason for the last encode failure, and only the constructor clears it.
     */
    public String errorMessage = null;
    
}
