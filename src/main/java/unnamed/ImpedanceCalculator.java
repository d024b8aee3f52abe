/*
 * Computes a load summary for one network of a project and stores it as text lines for getResults
 * to return. calculateProjectNetwork resolves the address and loads the catalog's per-unit current
 * figures and limits. It then walks every unit slot of the network and compares the totals against
 * the limits. results is set only after all of those steps succeed.
 */
package unnamed;

import com.brinono.cgate.calculator.CBusCalculatorException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.core.CBusUnitSpecException;

import java.util.Vector;

/**
 * The network calculator: sums the current drawn and supplied by a network's units and combines
 * their impedances in parallel, from the unit catalog's values, and checks the sums against the
 * catalog's calculator limits.
 */
public final class ImpedanceCalculator
{
	private Vector results = null;

	public ImpedanceCalculator()
	{
	}

	/**
	 * Calculates the network at the given address of the project.
	 *
	 * @exception CBusCalculatorException The address is not one network, or the catalog has no
	 * calculator values.
	 */
	public final void calculateProjectNetwork(String project, String netAddress)
		throws CBusCalculatorException
	{
		// Clearing first means a failed calculation makes getResults throw instead of returning
		// the previous network's lines.
		results = null;
		ParsedArgs objs;
		try
		{
			objs = AddressResolver.resolve(project, netAddress, false, null);
		}
		catch (Exception ex)
		{
			throw new CBusCalculatorException("Bad network address: " + ex.getMessage());
		}
		// An address that resolves to several objects, or to a single object that is not a
		// network, is rejected.
		if (objs == null || objs.size() != 1 || !(objs.get(0) instanceof CBusNetwork))
			throw new CBusCalculatorException("Not a network: " + netAddress);
		CBusNetwork net = (CBusNetwork) objs.get(0);

		UnitCatalog2 catalog;
		CalculatorValues limits;
		try
		{
			catalog = UnitCatalog.getCatalogDocument();
			limits = catalog.getCalculatorValues();
		}
		catch (CBusUnitSpecException ex)
		{
			throw new CBusCalculatorException("Unit catalog: " + ex.getMessage());
		}

		int count = 0, drawn = 0, supplied = 0;
		double admittance = 0;
		Vector v = new Vector();
		// Every slot up to the capacity is visited; empty slots are skipped and not counted as
		// units.
		for (int i = 0; i < CBusNetwork.getUnitCapacity(); i++)
		{
			CBusUnit unit = net.getUnit(i);
			if (unit == null)
				continue;
			count++;
			UnitCurrentInfo uci = catalog.getUnitCurrent(unit.catalogNumber);
			if (uci == null)
			{
				v.add("Unit " + i + " not in catalog (" + unit.catalogNumber + ")");
				// A unit missing from the catalog still counts toward Units but adds nothing to
				// the sums, and its note ends up after the four summary lines.
				continue;
			}
			drawn += uci.currentDrawn;
			supplied += uci.currentSupplied;
			// Impedances combine in parallel through their reciprocals; units with an impedance of
			// 0 or less are left out.
			if (uci.impedance > 0)
				admittance += 1.0 / uci.impedance;
		}
		// Two units of 1000 each give an admittance of 0.002 and an impedance of 500; with no
		// usable impedance the result is 0, which fails the minimum check whenever the minimum is
		// positive.
		int impedance = admittance > 0 ? (int) Math.round(1.0 / admittance) : 0;

		// The summary lines are inserted at the front, ahead of any catalog notes gathered in the
		// loop.
		v.insertElementAt("Units=" + count, 0);
		v.insertElementAt("CurrentDrawn=" + drawn, 1);
		v.insertElementAt("CurrentSupplied=" + supplied, 2);
		v.insertElementAt("Impedance=" + impedance, 3);
		int faults = 0;
		if (drawn > supplied)
		{
			v.add("Current drawn " + drawn + " exceeds current supplied " + supplied);
			faults++;
		}
		if (supplied > limits.maxSupplyCurrent)
		{
			v.add("Current supplied " + supplied + " exceeds maximum " + limits.maxSupplyCurrent);
			faults++;
		}
		if (impedance < limits.minImpedance)
		{
			v.add("Impedance " + impedance + " below minimum " + limits.minImpedance);
			faults++;
		}
		if (impedance > limits.maxImpedance)
		{
			v.add("Impedance " + impedance + " above maximum " + limits.maxImpedance);
			faults++;
		}
		// The verdict is always the last line, and it is FAIL if any of the four checks added a
		// fault.
		v.add(faults == 0 ? "Result=OK" : "Result=FAIL");
		results = v;
	}

	/**
	 * @return The lines of the last calculation.
	 * @exception CBusCalculatorException Nothing was calculated.
	 */
	public final String[] getResults() throws CBusCalculatorException
	{
		if (results == null)
			throw new CBusCalculatorException("No calculation");
		// A new array is returned on each call, so callers cannot reorder or replace the stored
		// lines.
		String[] res = new String[results.size()];
		results.copyInto(res);
		return res;
	}
}
