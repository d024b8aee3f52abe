package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * Base object with a C-Bus network, address and name properties.
 */
public class CBusObject extends PropertyHolder
{
	/** The network containing this object */
	public CBusNetwork network;

	/** The C-Bus address */
	public int address;

	/** The short name (if any) */
	public String shortName = "";

	/** The name (if any) */
	public String name = "";

	/** The property for the name */
	public StringParameter nameProperty = new StringParameter(
			"Name","The name of this object",
			2,
			3,
			new ParameterMethod()
				{
					@Override
					public final void start()
					{
						// start copies the name field into the property. The name field is updated
						// from the property only when stop runs.
						CBusObject.this.nameProperty.value = CBusObject.this.name;
					}

					@Override
					public final void stop()
					{
						CBusObject.this.name = CBusObject.this.nameProperty.value;
					}
				}
		,"unknown");

	/** The property for the short name */
	public StringParameter shortNameProperty;

	public StringParameter classNameProperty;

	/** The property for the address */
	public IntegerParameter addressProperty;

	/**
	 * Builds and registers the same four properties as the other constructor but leaves network
	 * null and address 0.
	 */
	public CBusObject()
	{
		parameters.addParameter(nameProperty);
		// Each of these properties only reads its field in start and never writes a value back.
		shortNameProperty = new StringParameter(
				"ShortName","The name of this object",
				2,
				8,
				new ParameterMethod()
					{
						@Override
						public final void start()
						{
							CBusObject.this.shortNameProperty.value = CBusObject.this.getShortName();
						}
					}
			,"unknown");
		parameters.addParameter(shortNameProperty);
		classNameProperty = new StringParameter(
				"ClassName","The name of the class that implements this unit or application",
				2,
				8,
				new ParameterMethod()
					{
						@Override
						public final void start()
						{
							// Reports the runtime class, so a subclass shows its own name rather
							// than CBusObject.
							CBusObject.this.classNameProperty.value = CBusObject.classNameOf(CBusObject.this);
						}
					}
			,"");
		parameters.addParameter(classNameProperty);
		addressProperty = new IntegerParameter(
				"Address","The C-Bus Address of this device",
				2,
				8,
				new ParameterMethod()
					{
						@Override
						public final void start()
						{
							CBusObject.this.addressProperty.value = CBusObject.this.address;
						}
					},
				0,0,0);
		parameters.addParameter(addressProperty);
	}

	/**
	 * Creates a new object.
	 *
	 * @param network The C-Bus network in which this object exists
	 * @param address The C-Bus address
	 */
	public CBusObject(int address, CBusNetwork network)
	{
		parameters.addParameter(nameProperty);
		shortNameProperty = new StringParameter(
				"ShortName","The name of this object",
				2,
				8,
				new ParameterMethod()
					{
						@Override
						public final void start()
						{
							CBusObject.this.shortNameProperty.value = CBusObject.this.getShortName();
						}
					}
			,"unknown");
		parameters.addParameter(shortNameProperty);
		classNameProperty = new StringParameter(
				"ClassName","The name of the class that implements this unit or application",
				2,
				8,
				new ParameterMethod()
					{
						@Override
						public final void start()
						{
							CBusObject.this.classNameProperty.value = CBusObject.classNameOf(CBusObject.this);
						}
					}
			,"");
		parameters.addParameter(classNameProperty);
		addressProperty = new IntegerParameter(
				"Address","The C-Bus Address of this device",
				2,
				8,
				new ParameterMethod()
					{
						@Override
						public final void start()
						{
							CBusObject.this.addressProperty.value = CBusObject.this.address;
						}
					},
				0,0,0);
		parameters.addParameter(addressProperty);
		// The properties are registered before network and address are set. The Address property
		// reads address only when start runs.
		setNetwork(network);
		setAddress(address);
	}

	private void setNetwork(CBusNetwork net)
	{
		// A null network is ignored and leaves the field unchanged.
		if (net != null)
			network = net;
	}

	public final CBusNetwork getNetwork()
	{
		return network;
	}

	/**
	 * Set the C-Bus address (ignored if outside 0..255)
	 */
	private void setAddress(int ad)
	{
		// Addresses outside 0..255 are dropped silently. For example, 256 passed to the
		// constructor leaves address at 0.
		if (ad < 0 || ad > 255)
			return;
		address = ad;
	}

	/**
	 * Return the C-Bus address of this object.
	 */
	public final int getAddress()
	{
		return address;
	}

	/**
	 * Return the name (if any) associated with this object.
	 */
	public final String getObjectName()
	{
		return name;
	}

	/**
	 * Return the C-Bus network name associated with this object.
	 */
	public final String getNetworkName()
	{
		// Throws NullPointerException when no network was set. getNetworkLabel returns null in
		// that case instead.
		return network.name;
	}

	/**
	 * Return the short name.
	 */
	public String getShortName()
	{
		return shortName;
	}

	public String getNetworkLabel()
	{
		if (network != null)
			return network.getProjectName();
		return null;
	}

	/** Return the class name of this object */
	private String getClassName()
	{
		return CBusObject.this.getClass().getName();
	}

	/** Return the class name of the object */
	public static String classNameOf(CBusObject object)
	{
		return object.getClassName();
	}

}
