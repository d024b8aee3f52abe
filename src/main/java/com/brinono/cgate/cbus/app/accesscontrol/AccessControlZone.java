/*
 * Keeps the access points of one zone in an array indexed by point number. Each point is created
 * only when asked for. getPoint is the synchronised lookup. resolveAddress turns an address part,
 * either a number or "*", into points added to a ParsedArgs. onReset passes the reset on to every
 * point that exists.
 */
package com.brinono.cgate.cbus.app.accesscontrol;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.CanNotCreateException;

import unnamed.AddressResolver;
import unnamed.ApplicationHandler;
import unnamed.ParsedArgs;

/**
 * One access control zone, holding its access points by point number.
 */
public class AccessControlZone extends ApplicationHandler
{
	public static int	minPoint			= 0;
	public static int	maxPoint			= 0xFE;
	public static int	pointAddressLimit	= 0xFF;

	/**
	 * The size is pointAddressLimit+1 = 256, so every index from 0 to 0xFF is valid.
	 */
	public AccessControlPoint[]	points	= new AccessControlPoint[pointAddressLimit+1];

	public AccessControlZone(int zone, CBusAccessControlApplication application)
	{
		super(zone, application);
		settings.setNumericName(zone, application, false);
	}

	/**
	 * Returns null when the point number is out of range, or when it does not exist and create
	 * is false.
	 */
	public synchronized final AccessControlPoint getPoint(int point, boolean create)
	{
		// This check keeps the array index in bounds. Both 0 and 0xFF are accepted.
		if(point < minPoint  ||  point > pointAddressLimit)
			return null;
		if(points[point] == null  &&  create)
			points[point] = new AccessControlPoint(point, this);
		return points[point];
	}

	/**
	 * Adds the addressed point, or every existing point for "*", to result.
	 */
	public final void resolveAddress(String name, ParsedArgs result, boolean create) throws AddressParseException
	{
		if (name.equals("*"))
		{
			// "*" stands for the points that already exist, so it cannot be used to create one.
			if (create)
				throw new CanNotCreateException();
			for(int i = minPoint; i <= pointAddressLimit; i++)
				if(points[i] != null)
					result.add(points[i]);
			return;
		}
		int point;
		try
		{
			// parseNumberInRange uses the same bounds as getPoint. A failed parse becomes a syntax
			// error.
			point = AddressResolver.parseNumberInRange(name, minPoint, pointAddressLimit);
		}
		catch(NumberFormatException e)
		{
			throw new AddressSyntaxException("Invalid Access Point address");
		}
		AccessControlPoint acpoint = getPoint(point, create);
		// The range has already been checked, so null here means the point does not exist and
		// create was false.
		if(acpoint == null)
			throw new AddressSyntaxException("Non-existent Access Point address");
		result.add(acpoint);
	}

	@Override
	public final void onReset()
	{
		// Only points that were created receive the reset.
		for(int i = minPoint; i <= pointAddressLimit; i++)
			if(points[i] != null)
				points[i].onReset();
	}
}
