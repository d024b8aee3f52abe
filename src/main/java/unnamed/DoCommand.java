/*
 * Runs a named method on every object that an address resolves to, reporting one response per
 * object. The address is resolved against the context's default target. A resolution failure or an
 * empty match ends the command with a single error response. Each matched object then either lists
 * its method names, for "?", or invokes the method, receiving the rest of the tokenizer as
 * arguments and an UnravelCheckListener bound to the session. An exception from one object's
 * invocation is reported, and the loop goes on to the next object.
 */
package unnamed;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.MethodParameterException;
import com.brinono.cgate.sys.expose.MethodSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public final class DoCommand extends CommandBase {
	public DoCommand() {
		accessControl = new AccessLevel(3);

		helpLines =
			new String[] {
				"syntax: DO <object-id> <param-name> [<args>]",
				"Run the method given in <param-name> on the object",
				"<object-id> with argument(s) <args>",
				"<object-id> is a network, group, unit, or system entity",
				"<param-name> is a named parameter.",
				"<args> are one or more optional arguments (method dependent)."

		};
	}


	@Override
	public final boolean execute(final CommandContext context, final StringTokenizer st,
								  final CommandSession session)
	{
		String addrString;
		String paramName;
		UnravelCheckListener printer = new UnravelCheckListener(session);

		// Both the address and the method name are required; if either is missing, a bad request
		// is reported before any resolution is attempted.
		if ((addrString = nextArg(st)) == null) {
			reportBadRequest(session);
			return(false);
		}

		if ((paramName = nextArg(st)) == null) {
			reportBadRequest(session);
			return(false);
		}

		ParsedArgs matchedObjects;

		try {
			// The result's elements are cast to CBusObject2 in the loop below, so the resolver
			// must return only that type here.
			matchedObjects = AddressResolver.resolve(context.getDefaultTarget(), addrString, false, null);
		} catch (AddressSyntaxException asx) {

			session.sendResponse(400, asx.getMessage());
			return(false);

		} catch (DoesNotExistException dne) {

			session.sendResponse(401, addrString + " (" + dne.getMessage() + ")");
			return(false);

		} catch (AddressParseException ape) {

			session.sendResponse(401, addrString + " (" + ape.getMessage() + ")");
			return(false);

		}

		// Resolution can succeed yet match nothing; in that case code 401 is sent with no text.
		if (matchedObjects.size() < 1) {
			session.sendResponse(401, null);
			return(false);
		}


		for (Enumeration n = matchedObjects.elements(); n.hasMoreElements();) {
			CBusObject2 o = (CBusObject2)n.nextElement();

			if (paramName.equals("?")) {
				session.sendResponseFor(300,
												o.settings,
												"Methods=" + o.getMethodNames());
				continue;
			}

			ValueHolder vh = null;

			try {
				// Every object receives the same tokenizer, so if one method consumes argument
				// tokens, the objects after it see only the tokens that remain.
				vh = o.invokeMethod(paramName, context, st, printer);
				// A flagged result reports code 202 with the display name. Otherwise the holder's
				// first value is appended in parentheses under code 408.
				if (vh.flagged) {
					session.sendResponseFor(202,
													o.settings, o.settings.getDisplayName());
				} else {
					session.sendResponseFor(408,
													o.settings, o.settings.getDisplayName() + " (" + vh.firstValue() + ")");
				}

			} catch (MethodSecurityException mse) {

				// Each failure is reported against its own object and the loop continues, so one
				// failing object does not stop the rest from running.
				session.sendResponse(420, o.settings.getDisplayName() + " (" + mse.getMessage() + ")");

			} catch (MethodNotFoundException mnf) {
		
				session.sendResponse(402, o.settings.getDisplayName() + " (" + mnf.getMessage() + ")");
		
			} catch (MethodParameterException mpe) {

				session.sendResponse(405, o.settings.getDisplayName() + " (" + mpe.getMessage() + ")");

			} catch (MethodException me) {

				session.sendResponse(408, o.settings.getDisplayName() + " (" + me.getMessage() + ")");

			}
		}

		return(false);
	}
}
