/*
 * An item holding a slot number and an owning handler, whose name is exposed as a "Name"
 * StringParameter added to the holder's parameter list. The parameter's start copies nameValue
 * into the parameter and its stop copies the parameter value back, so edits made through the
 * parameter reach nameValue only once stop runs.
 */
package unnamed;

/** An object with a name property, a slot and an owning handler.
 */
public class NamedItem extends PropertyHolder
{
    /** Name of this object */
    public String nameValue = "";
    /** Parameter for name value */
    public StringParameter nameProperty = 
        new StringParameter ("Name", 
                             "The name of this object", 
                             2,
                             3, 
                             new ParameterMethod(){
        @Override
        public final void start()
        {   nameProperty.value = nameValue;}
        
        @Override
        public final void stop()
        {   nameValue = nameProperty.value;}}, 
        "unknown");
    
    public ApplicationHandler2 owner;
    public int slot;
    public String label2;

	public NamedItem(int slot, ApplicationHandler2 owner)
	{
		super();
        parameters.addParameter(this.nameProperty);
        this.slot = slot;
        this.owner = owner;
	}
    
    public final ApplicationHandler2 getOwner()
	{
		return this.owner;
	}

	public final int getSlot()
	{
		return this.slot;
	}
}
