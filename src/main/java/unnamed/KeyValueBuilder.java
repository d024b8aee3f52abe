package unnamed;

/** Simple class for building a String of key=value pairs concatenated
	by space, and a matching string of values only 
	*/
public final class KeyValueBuilder
{	/** The actual string of key-value pairs */
	public String text;
	
	/** The concatenated string of values only */
	public String values;
	
	/** Creates an empty builder */
	public KeyValueBuilder()
	{	super();
		this.text = "";
		this.values = "";
	}
	
	/** This method adds a key-value pair to the 
		collection of already defined items in this object
		@param key the key part of the key-value pair
		@param value with the value/attribute side of the
		key-value pair to be added.
		*/
	public final void put(String key, int value)
	{	
		// The int is stored as its decimal text, for example 7 becomes "7".
		this.put(key, String.valueOf(value));
	}
	
	/** This method adds a key-value pair to the 
		collection of already defined items in this object
		@param key the key part of the key-value pair
		@param value with the value/attribute side of the
		key-value pair to be added.
		*/
	public final void put(String key, String value)
	{	if (this.text != "")
			this.text += " ";
		// For example, put("a","1") then put("b","x") gives text "a=1 b=x" and values "1 x".
		this.text += key + "=" + value;
		
		// now append just the value, for the value-only map
		if (this.values != "")
			this.values += " ";
		this.values += value;
	}
	
	/** This method appends a text snippet to the accumulated string,
		without any key: value stuff
		@param text the stuff to append
	*/
	public final void append(String text)
	{	this.text += text;
	}
	
	/**
	 * Includes any append() text, which is added without a separator. values never receives that
	 * text.
	 */
	public final String getText()
	{	return this.text;
	}
	
	public final String getValues()
	{	return this.values;
	}
	
}
