/*
 * Holds an integer of a fixed bit width as a BigInteger, set from text by parse or from bytes by
 * fromBytes and written out by toBytes, each using bitWidth / 8 bytes in the order chosen by
 * bigEndian. inRange checks the value against bounds parsed from text in the same way as parse.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPException;

import java.math.BigInteger;

/** A fixed-width integer parameter stored as a BigInteger 
	*/
public final class NumericParam 
{
	public int bitWidth = 32;
	public boolean bigEndian = false;
	public BigInteger value;
    
    public NumericParam(int bitWidth, boolean bigEndian)
    {
		this.bigEndian = bigEndian;
		this.bitWidth = bitWidth;
    }

    /**
     * A "0b", "0x" or "$" prefix overrides the given radix; text is lowercased first, so "0X"
     * works too. Example: "$1F" gives radix 16, start 1, value 31. Null text stores defaultval.
     */
    public final void parse(String text, int radix, BigInteger defaultval) throws NumberFormatException
    {
		int start = 0;
		if (text == null)
		{	this.value = defaultval;
			return;
		}
    	text = text.toLowerCase();
    
		// Tested before hex, so a string such as "0b12" is read as binary and fails on the digit
		// 2.
		if (text.startsWith("0b"))
		{	radix = 2;
			start = 2;
		} else if (text.startsWith("0x"))
		{	radix = 16;
			start = 2;
		} else if (text.startsWith("$"))
		{	radix = 16;
			start = 1;
		}

		this.value = new BigInteger(
			text.substring(start, text.length()), radix);
		return;
    }

    @Override
    public final String toString()
    {
		if (this.value == null)
		{
			return "0x" + "0";
		}
		return "0x" + this.value.toString(16);
    }
    
    /**
     * Takes the low bytes of the two's-complement form, sign-filling extra high bytes and dropping
     * surplus ones. With 16 bits, 0x1234 gives {12,34} big-endian and {34,12} little-endian; -1
     * gives {ff,ff}; 0x8000, whose form is {00,80,00}, gives {80,00}.
     */
    public final byte[] toBytes()
    {
        if (this.value == null)
        {
            return null;
        }
        
        byte[] data = new byte[this.getByteLength()];
        byte[] val = this.value.toByteArray();
        boolean isSigned = this.value.compareTo(BigInteger.ZERO) < 0;
        
        if (this.bigEndian)
        {
            for (int pos = 0; pos < this.getByteLength(); pos++)
            {
        		if (pos < val.length)
                {
            		data[data.length - pos - 1] = val[val.length - pos - 1];
                } else if (isSigned)
        		{
                    data[data.length - pos - 1] = (byte)0xff;
        		} else
        		{
                    data[data.length - pos - 1] = (byte)0;
        		}
            } 
        } else
        {
          for (int pos = 0; pos < data.length; pos++)
          {
            if (pos < val.length) 
            {
          		data[pos] = val[val.length - pos - 1];
            } else if (isSigned)
    		{
    			data[pos] = (byte)0xff;
    		} else
    		{
    			data[pos] = (byte)0;
    		}
          }
        }
        
        return data;
    }

    public final void fromBytes(byte[] data) throws PPException
    {
        // The array must be exactly getByteLength long; null or any other length throws.
        if (data == null || data.length != this.getByteLength())
        {
            throw new PPException("Parameter out of range");
        }  
        
        if (this.bigEndian)
        { 
	        // Signum 1 reads the bytes as non-negative, so {ff,ff} becomes 65535, not -1.
	        this.value = new BigInteger(1, data);
        } else
        { 
			byte[] reversedBytes = null;
			int count = 0;
			reversedBytes = new byte[getByteLength()];
			
			// reverse the data array
			for (count = 0; count < getByteLength(); count++)
			{
				reversedBytes[count] = data[getByteLength() - count - 1];
			}
                    
                    this.value = new BigInteger(1, reversedBytes);
                }
            }

            public final int getByteLength()
            {	
		// Integer division: a bit width of 12 gives 1 byte.
		return this.bitWidth / 8;
	}

	/**
	 * A value not yet set counts as in range.
	 */
	public final boolean inRange(String startText, String endText)
		throws NumberFormatException
	{
		if (this.value == null)
		{
			return true;
		} 
        
        BigInteger startval = null;
		BigInteger endval = null;
		NumericParam tmpval = null;
		tmpval = new NumericParam(this.bitWidth, this.bigEndian);
		// Null bound text leaves a null value, and that bound is then skipped; bounds default to
		// decimal unless prefixed.
		tmpval.parse(startText, 10, null);

		startval = tmpval.getValue();
		if (startval != null && this.value.compareTo(startval) < 0)
	    	{
			return false;
	    	}
		
		tmpval = new NumericParam(this.bitWidth, this.bigEndian);
		tmpval.parse(endText, 10, null);
		
		endval = tmpval.getValue();
		if (endval != null && this.value.compareTo(endval) > 0)
    	{	
			return false;
    	}
		
		return true;
	}

	/** Return true if this parameter is assigned with a value */
	private boolean hasValue()
	{	if (this.value != null)
		{	return true;
		}
		return false;
	}
	
	private BigInteger getValue()
	{	
		return this.value;
	}
}
