/*
 * Runs an impedance calculation for one network of the session's default project and sends each
 * result line back as a 134 response. A missing address gets 400. A calculator failure, in either
 * the calculation or the results step, gets 408 with the exception message.
 */
package unnamed;

import com.brinono.cgate.calculator.CBusCalculatorException;

import java.util.StringTokenizer;

final public class CalculatorCommand extends CommandBase
{
	public CalculatorCommand()
	{
		super();
		
		accessControl = new AccessLevel(4);
		description = "Run the calculator for this network";
		helpLines = new String[] {
			"syntax: CALCULATOR TEST <network-address>",
			"Run the calculator for the given network",
			"<network-address> is the network to calculate."
		};
	}

	@Override
	public final boolean execute(CommandContext ctxt, StringTokenizer t, CommandSession sess)
	{
		String address = null;
		// get the address specified on the line
		if (t.hasMoreTokens())
		{
			address = t.nextToken();
		}
		else
		{
			sess.sendResponse(400, null);
			return(false);
		}
		
		// A new calculator is made on every call, so no state held by this method carries from one
		// run into the next.
		ImpedanceCalculator calc = new ImpedanceCalculator();
		try
		{
			calc.calculateProjectNetwork(ctxt.getDefaultTarget(), address);
			String[] res = null;
		
			try
			{
				res = calc.getResults();
				// Each result string is sent as its own 134 line in array order, and an empty
				// array sends nothing.
				for (int i=0; i < res.length; i++)
				{
					sess.sendResponse(134, res[i]);
				}
			}
			catch (CBusCalculatorException ex)
			{
				sess.sendResponse(408, "Calculation failed: " + ex.getMessage());
			}
		}
		catch (CBusCalculatorException ex)
		{
			sess.sendResponse(408, "Calculation failed: " + ex.getMessage());
		}
		return(false);
	}
}
