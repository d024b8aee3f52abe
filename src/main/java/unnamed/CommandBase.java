/*
 * Provides the base for text commands. run() checks the command's optional access level against
 * the caller's handle, then dispatches to the subclass's execute(); an access failure becomes a
 * bare 420 reply. Subclasses parse their StringTokenizer arguments with the helpers here. Each
 * require/parse helper converts one token; on failure it first sends a 400 reply naming the
 * parameter and then throws CommandArgumentException, so the catcher has no reply left to send.
 * Address helpers resolve object addresses through AddressResolver, relative to the context's
 * default target. Help output and command auditing use the same accessControl level as run().
 */
package unnamed;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.expose.AccessControlSecurityException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Base class for commands. Each command overrides execute(), which
 * run() calls after checking the access level.
 *
 */
public class CommandBase
{
    /**
     * Result flag for failed requests
     */
    public static final boolean FALSE_FLAG = false;

    /**
     * Result flag for successful requests
     */
    public static final boolean TRUE_FLAG = true;

    /**
     * Access level required for the command, or null if none
     */
    public AccessLevel accessControl;

    /**
     * Whether command is enabled or not
     */
    public boolean enabled;

    /**
	 * Description of command for help
     */
    public String description="";

    /**
     * Help lines for command
     */
    public String[] helpLines={"No help is available for this command."};

    /**
     * Parse a parameter to see if it contains a boolean value
     * (y, yes, t, true, 1 or n, no, f, false, 0).
     *
     * @param quotedParam Parameter string
     *
     * @return Boolean value
     *
     * @throws BooleanParseException If the parameter is not a boolean
     */
    public final boolean parseBoolean(String quotedParam) throws BooleanParseException
    {
        // Matching ignores case, so "YES", "True" and "1" are all true. Anything else, including
        // the empty string, throws. Callers must pass a non-null string; requireBoolean checks for
        // null before calling here.
        boolean boolVal;

        // Look for boolean values
        if (quotedParam.equalsIgnoreCase("true") ||
            quotedParam.equalsIgnoreCase("t") ||
            quotedParam.equalsIgnoreCase("y") ||
            quotedParam.equalsIgnoreCase("yes") ||
            quotedParam.equalsIgnoreCase("1"))
        {
            // Truth
            boolVal=TRUE_FLAG;
        }
        else if (quotedParam.equalsIgnoreCase("false") ||
                 quotedParam.equalsIgnoreCase("f") ||
                 quotedParam.equalsIgnoreCase("n") ||
                 quotedParam.equalsIgnoreCase("no") ||
                 quotedParam.equalsIgnoreCase("0"))
        {
            // False
            boolVal = FALSE_FLAG;
        }
        else
        {
            // Not boolean
            throw new BooleanParseException()
            {
                private static final long serialVersionUID = 1593258062128864912L;
            };
        }
        return boolVal;
    }

    /**
     * Parse a parameter to see if it contains an integer
     * value. A leading '$' marks a hexadecimal value and an
     * empty string is zero.
     *
     * @param quotedParam Parameter string
     *
     * @return Numeric value as an integer
     *
     * @throws IntParseException If the value is null or not an integer
     *
     */
    public final int parseInt(String quotedParam) throws IntParseException
    {
        // A leading '$' selects base 16, and every other string is read as base 10. For example
        // "$1F" gives 31, "42" gives 42, "-5" gives -5 and "" gives 0.
        int intVal;
        String numPart;

        // Check for valid string
        if (quotedParam==null)
        {
            // Rejecting null first keeps the later length() and charAt() calls from failing.
            throw new IntParseException("Null value")
            {
                private static final long serialVersionUID = 7900157393071186097L;};
        }

        // Check for integer
        if (quotedParam.length()>0)
        {
            char firstChar=quotedParam.charAt(0);
            if (firstChar=='$')
            {
                // Hex integer
                numPart=quotedParam.substring(1, quotedParam.length());

                try
                {
                    // Only the digits after '$' are parsed. A lone "$" leaves an empty string,
                    // which Integer.parseInt rejects, so it is reported as an invalid hexadecimal
                    // value.
                    intVal = Integer.parseInt(numPart, 16);
                }
                catch (NumberFormatException e)
                {
                    // Invalid hex integer
                    throw new IntParseException("Invalid hexadecimal value")
                    {
                        private static final long serialVersionUID = 7900157393071186097L;
                    };
                }
            }
            else
            {
                // Decimal integer
                try
                {
                    // A leading sign is accepted. Text such as "1.5", " 7" or a value beyond the
                    // int range throws NumberFormatException and is reported as an invalid
                    // integer.
                    intVal = Integer.parseInt(quotedParam, 10);
                }
                catch (NumberFormatException e)
                {
                    // Invalid decimal integer
                    throw new IntParseException("Invalid integer value")
                    {
                        private static final long serialVersionUID = 7900157393071186097L;
                    };
                }
            }
        }
        else
        {
            // An empty parameter is zero rather than an error, so requireInt("") returns 0.
            intVal=0;
        }
        return intVal;
    }

    /**
     * Parse a parameter to see if it contains a float
     * value. An empty string is zero.
     *
     * @param quotedParam Parameter string
     *
     * @return Numeric value as a float
     *
     * @throws FloatParseException If the value is null or not a float
     *
     */
    public final float parseFloat(String quotedParam) throws FloatParseException
    {
        float fVal;

        // Check for valid string
        if (quotedParam==null)
        {
            throw new FloatParseException("Null value")
            {
                 private static final long serialVersionUID = 3463535878791438113L;};
        }

		// Check for float
		if (quotedParam.length()>0)
		{
            try
            {
                // Float.parseFloat trims surrounding whitespace and also accepts forms such as
                // "1e3", "NaN" and "Infinity". Only text it rejects becomes a FloatParseException.
                fVal = Float.parseFloat(quotedParam);
            }
            catch (NumberFormatException e)
            {
                // Invalid float
                throw new FloatParseException("Invalid float value")
                {
                    private static final long serialVersionUID = 3463535878791438113L;
                };
            }
		}
		else
		{
			// Empty string is zero
			fVal=(float)0.0;
		}
        return fVal;
    }

    /**
     * Set command help lines
     */
    public final void setHelpLines(String[] lines)
    {
        // The array reference is stored as given, not copied, so later changes to the caller's
        // array show up in showHelp output.
        helpLines=lines;
    }

    /**
     * Set command description
     */
    public final void setDescription(String desc)
    {
        description=desc;
    }

    /**
	 * Get command description
	 *
	 * @return Command description
	 */
	public final String getDescription()
	{
		return description;
	}


    /**
     * Run command using provided token array, responding via session and in the
     * specified context. The argument tokens have been separated according to
     * standard command syntax.
     *
     * @param context Command context
     * @param args Command arguments as a tokenizer
     * @param session Session providing stream for reply
     *
     * @return true if request successful, false otherwise
     */
    public boolean execute(CommandContext context, StringTokenizer args, CommandSession session)
    {
        // No default implementation!
        session.sendResponse(400, "Not implemented.");
        // Any subclass that doesn't override execute() answers every request with this 400 reply
        // and reports failure.
        return FALSE_FLAG;
    }

    /**
     * run() is final, so a subclass cannot skip the access check. When accessControl is null, no
     * check is made and execute() always runs. Only AccessControlSecurityException is caught here;
     * its 420 reply has no text and the result is false.
     */
    public final boolean run(CommandContext context, StringTokenizer args, CommandSession session)
    {
        // This starting value is always replaced, either by execute()'s result or by the catch
        // branch.
        boolean success = TRUE_FLAG;
        try
        {
            // Check access levels
            if (accessControl!=null)
            {
                accessControl.requireLevel(context.handle);
            }

            // Execute command
            success = execute(context,args,session);
        }
        catch (AccessControlSecurityException e)
        {
            // Access control error
            session.sendResponse(420,null);
            success = FALSE_FLAG;
        }
        return success;
    }

    /** check if there are more command tokens and return the next arg token if present
     * @param st StringTokenizer
     * @return next token or null if none
     */
    public static String nextArg(StringTokenizer st) {
        // Returns null instead of throwing NoSuchElementException when tokens run out. That null
        // matches what requireString and parseIntParam treat as a missing parameter.
        if (st.hasMoreTokens()) {
            return st.nextToken();
        } else {
            return null;
        }
    }


	/** Join the remaining tokens and unquote them. Return "" if none.
	 * @param st StringTokenizer
	 * @return unquoted remaining arguments
	 */
	public final String nextArgOrEmpty(StringTokenizer st) {
        String arg = null;
        // Consumes every remaining token. joinRemaining gives null when none remain, and any null
        // result is replaced by "", so callers never receive null.
        if ((arg = UnquoteUtil.unquote(joinRemaining(st)))==null) {
            arg = "";
        }
        return arg;
	}

	/** parse remaining command args, delimited by space and optionally quoted.
	 * @param st StringTokenizer over remaining command args
	 * @return List of unquoted parsed arguments
	 */
	public final ArrayList parseArgs(StringTokenizer st) {
        // The tokens are rejoined with single spaces and split again here by hand. This lets a
        // quoted argument that spans several tokens stay a single argument.
        String args = joinRemaining(st);
        String processed = "";
        ArrayList answer = new ArrayList();

        // The parity of this count shows whether the scan is inside quotes: an odd count means a
        // space is part of the current segment.
        int quoteCount = 0;
        // A null joined string skips the loop. Trace for the tokens set, "a, b" and c: the joined
        // text is set "a b" c. The first space ends "set". The opening quote makes the count 1, so
        // the next space is kept. The closing quote makes it 2, so the following space ends the
        // quoted segment. The trailing c is added after the loop.
        for (int i = 0; args!=null && i < args.length(); i++) {
            char c = args.charAt(i);
            // The first character has no predecessor, so 0 is used, which lets a leading quote
            // count.
            char prev = i>0?args.charAt(i-1):0;
            if (c == ' ' ) {
                if ((quoteCount % 2) == 0) {
                    // segment delimiter - ignore empty and dont record space
					if (processed == "") {
					    // processed is identical to the literal "" only right after a reset,
					    // because every += builds a new string. This check therefore skips extra
					    // delimiter spaces without adding empty arguments.
					    continue;
                    }
					answer.add(UnquoteUtil.unquote(processed));
					processed = "";

				} else {
					// space within a quoted segment
					processed += c;
				}
			} else if ((c == '"') & (prev!='\\')) {
				// A quote preceded by a backslash does not change the count, so an escaped quote
				// never opens or closes a segment. Quote characters and backslashes stay in the
				// segment, and UnquoteUtil deals with them.
				++quoteCount;
				processed += c;
			} else {
				// any type of character
				processed += c;
			}
		}
        // This adds whatever followed the last delimiter. With an unclosed quote, the rest of the
        // line becomes one segment.
        if (processed!="") {
            answer.add(UnquoteUtil.unquote(processed));
        }
		// Empty input or no remaining tokens gives an empty list, never null.
		return answer;
	}

    /** Join the remaining tokens with single spaces.
     * @param st StringTokenizer, may be null
     * @return joined tokens or null if none
     */
    public static String joinRemaining(StringTokenizer st) {
        // This exhausts the tokenizer. It returns null, not "", when the tokenizer is null or has
        // no tokens; for example, the tokens a, b and c give "a b c".
        String remaining = null;
        if (st != null) {
            while (st.hasMoreTokens()) {
                if (remaining==null) {
                    remaining = st.nextToken();
                } else {
                    remaining += " " + st.nextToken();
                }
            }
        }
        return remaining;
    }


    /**
     * Return TRUE_FLAG if the value compares with the specified string.
     * Otherwise, if mandatory, send an invalid parameter error to the
     * response handler and raise CommandArgumentException.
     *
     * @param response Response handler
     * @param value Parameter value
     * @param compare String to compare
     * @param mandatory Whether a mismatch is an error
     * @return TRUE_FLAG if parameter value matches
     * @throws CommandArgumentException
     */
    public final boolean matchesOrFail(String value, CommandSession response, String argName, String compare, boolean mandatory) throws CommandArgumentException
    {
        // A null value returns false without a reply or exception, even when mandatory. A non-null
        // mismatch only reports and throws when mandatory is set; otherwise it returns false
        // quietly. The comparison ignores case.
        boolean success;
        if (value==null)
        {
            success=FALSE_FLAG;
        }
        else if (value.equalsIgnoreCase(compare))
        {
            success=TRUE_FLAG;
        }
        else
        {
            success=FALSE_FLAG;
            if (mandatory)
            {
                reportInvalidParameter(response, argName);
                throw new CommandArgumentException()
                {
                    private static final long serialVersionUID = 3652090962468007906L;
                };
            }
        }
        return success;
    }


    /**
     * Return the string value if it exists or send a missing parameter
     * error to the response handler and raise CommandArgumentException.
     *
     * @param response Response handler
     * @param value Parameter value or null
     *
     * @return Parameter value
     *
     * @throws CommandArgumentException
     */
    public final String requireString(String value, CommandSession response, String argName) throws CommandArgumentException
    {
        // Only null counts as missing. An empty string passes and is returned unchanged.
        if (value==null)
        {
            reportMissingParameter(response, argName);
            throw new CommandArgumentException()
            {
                private static final long serialVersionUID = 3652090962468007906L;};
        }
        return value;
    }

    /**
	 * Return the string value if it exists or send a missing parameter
     * error to the response handler and raise CommandArgumentException.
     *
     * If string is non-null but its length is outside the range specified
     * a too short or too long error is generated.
     *
     * @param response Response handler
     * @param value Parameter value or null
     *
     * @return Parameter value
     *
     * @throws CommandArgumentException
     */
    public final String requireStringLength(String value, CommandSession response, String argName, int minLen, int maxLen) throws CommandArgumentException
    {
        // Both bounds are inclusive. With minLen 1 and maxLen 8, "" is too short, "abcdefgh"
        // passes and a nine-character string is too long. The null check comes first, so a missing
        // value gets the missing-parameter reply instead.
        String stringVal;

        // First check for null string
        stringVal=requireString(value, response, argName);

        // Now check string length
        if (stringVal.length()<minLen)
        {
            // String too short
            reportStringTooShort(response, argName);
            throw new CommandArgumentException()
            {
                private static final long serialVersionUID = 3652090962468007906L;};
        }
        else if (stringVal.length()>maxLen)
        {
            // String too long
            reportStringTooLong(response, argName);
            throw new CommandArgumentException()
            {
                private static final long serialVersionUID = 3652090962468007906L;};
        }

        return stringVal;
	}

    /**
	 * Return the integer value or throw an exception if it is missing or invalid.
	 *
	 * @param response Response handler
	 * @param value Parameter value or null
	 *
	 * @return Parameter value
	 *
	 * @throws CommandArgumentException
	 */
	public final int requireInt(String value, CommandSession response, String argName)
		throws CommandArgumentException
	{
		// Passing true means a missing value is an error, so the -1 returned for missing optional
		// values never comes from this path. A supplied "-1" still returns -1.
		return parseIntParam(value, response, argName, true);
	}

	/**
	 * Return the integer value or -1 if it is missing and not required, but throw
	 * an exception if it is required and missing, or present and invalid.
	 *
	 * @param response Response handler
	 * @param value Parameter value or null
	 *
	 * @return Parameter value
	 *
     * @throws CommandArgumentException
	 */
	public final int parseIntParam(String value, CommandSession response, String argName, boolean requireFlag)
		throws CommandArgumentException
	{
		// A missing optional value returns -1, which looks the same as a supplied "-1". Other
		// examples: "$FF" gives 255, "" gives 0, and "abc" sends "Invalid integer parameter" and
		// throws.
		int intVal;

		// Numerate parameter value
		if (value==null)
		{
			// Not supplied
			if (requireFlag)
			{
				reportMissingParameter(response, argName);
				throw new CommandArgumentException()
				{
					private static final long serialVersionUID = 3652090962468007906L;};
			}
			intVal=-1;
		}
		else
		{
		   // Value supplied, check for integer
		   try
           {
                intVal = parseInt(value);
		   }
		   catch (IntParseException e)
		   {
			// Invalid integer
                reportInvalidInteger(response, argName);
				throw new CommandArgumentException()
				{
					private static final long serialVersionUID = 3652090962468007906L;};
		   }

		}
		return intVal;
	}

	/**
	 * Return the integer value or throw an exception if it is missing or
	 * invalid or outside the range specified.
	 *
	 * @param response Response handler
	 * @param value Parameter value or null
	 *
	 * @return Parameter value
	 *
	 * @throws CommandArgumentException
	 */
	public final int requireIntRange(String value, CommandSession response, String argName, int lwr, int upr)
        throws CommandArgumentException
    {
        // The bounds are inclusive, and a missing value is rejected before any range check.
        return parseIntRange(value, response, argName, lwr, upr, true);
    }

	/**
	 * Return the integer value or throw an exception if it is invalid or
     * outside the range specified. A missing value that is not mandatory
     * is range checked as -1.
	 *
	 * @param response Response handler
	 * @param value Parameter value or null
	 *
	 * @return Parameter value
     *
     * @throws CommandArgumentException
	 */
    public final int parseIntRange(String value, CommandSession response, String argName, int lwr, int upr, boolean mandatory)
   	throws CommandArgumentException
    {
        // Bounds are inclusive. A missing optional value arrives as -1 and is range checked like
        // any other value. For example, with lwr 0 and upr 255, an omitted optional parameter is
        // rejected as out of range, while with lwr -1 it passes as -1.
        int intVal;

        // Get integer value
        intVal = parseIntParam(value, response, argName, mandatory);

        // Check range
        if (intVal<lwr)
        {
            // Out of range
            reportIntegerOutOfRange(response, argName);
            throw new CommandArgumentException()
            {
                private static final long serialVersionUID = 3652090962468007906L;};
        }
        else if (intVal>upr)
        {
            // Out of range
            reportIntegerOutOfRange(response, argName);
            throw new CommandArgumentException()
            {
               private static final long serialVersionUID = 3652090962468007906L;};
        }
        return intVal;
    }

	/**
	 * Return the integer value if it is in the set of values specified.
	 *
	 * @param response Response handler
	 * @param value Parameter value or null
	 *
	 * @return Parameter value
	 *
	 * @throws CommandArgumentException
	 */
	public final int requireIntIn(String value, CommandSession response, String argName, Integer[] values, boolean mandatory)
   		throws CommandArgumentException
	{
		// Check mandatory
		int intVal=parseIntParam(value, response, argName, mandatory);

		// Check valid range
		HashSet s = new HashSet(Arrays.asList(values));
		// A new set is built from the allowed values on each call. Membership uses Integer.equals,
		// so the boxed value matches by value. A missing optional value is tested as -1 and, if
		// absent from the set, is reported as the reserved value -1.
		if (!s.contains(Integer.valueOf(intVal)))
		{
			// Not in list of valid values
			reportReservedInteger(response, argName, String.valueOf(intVal));

			throw new CommandArgumentException()
			{
				private static final long serialVersionUID = 3652090962468007906L;};

		}
		return intVal;
	}

	/**
	 * Return the float value or -1 if it is missing and not mandatory, but
	 * throw an exception if it is mandatory and missing, or present and invalid.
	 *
	 * @param response Response handler
	 * @param value Parameter value or null
	 *
	 * @return Parameter value
	 *
	 * @throws CommandArgumentException
	 */
	public final float parseFloatParam(String value, CommandSession response, String argName, boolean mandatory) throws CommandArgumentException
	{
		// Check mandatory
		float floatVal;

		// Numerate parameter value
		if (value==null)
		{
			// Not supplied
			if (mandatory)
			{
				reportMissingParameter(response, argName);
				throw new CommandArgumentException()
				{
					private static final long serialVersionUID = 3652090962468007906L;
				};
			}
			// As with integers, -1 marks a missing optional float and is indistinguishable from a
			// supplied "-1".
			floatVal=-1;
		}
		else
		{
				// Value supplied, check for float
			try
			{
				// An empty string parses as 0.0 here, so it is not treated as missing.
				floatVal=parseFloat(value);
			}
			catch (FloatParseException e)
			{
				// Invalid float
				reportInvalidFloat(response, argName);
				throw new CommandArgumentException()
				{
					private static final long serialVersionUID = 3652090962468007906L;
				};
			}
		}
		return floatVal;
	}

	/**
	 * Return the float value or throw an exception if it is invalid or
	 * outside the range specified.
	 *
	 * @param response Response handler
	 * @param value Parameter value or null
	 *
	 * @return Parameter value
     *
	 * @throws CommandArgumentException
	 */
    public final float parseFloatRange(String value, CommandSession response, String argName, float lwr, float upr, boolean mandatory)
    		throws CommandArgumentException
	{
        // Bounds are inclusive, and a missing optional value is checked as -1 against them.
        float floatVal;

        // Get float value
        floatVal=parseFloatParam(value, response, argName, mandatory);

        // Check range
        if (floatVal<lwr)
        {
            // Out of range
            reportFloatOutOfRange(response, argName);
            throw new CommandArgumentException()
            {
                private static final long serialVersionUID = 3652090962468007906L;
            };
        }
        else if (floatVal>upr)
        {
            // Out of range
            reportFloatOutOfRange(response, argName);
            throw new CommandArgumentException()
            {
                private static final long serialVersionUID = 3652090962468007906L;
            };
        }
        return floatVal;
    }


	/**
	 * Return the float value or throw an exception if it is missing or
	 * invalid or outside the range specified.
	 *
	 * @param response Response handler
	 * @param value Parameter value or null
	 *
	 * @return Parameter value
     *
     * @throws CommandArgumentException
	 */
    public final float requireFloatRange(String value, CommandSession response, String argName, float lwr, float upr)
        throws CommandArgumentException
    {
        // mandatory is true, so a missing value gets the missing-parameter reply before any range
        // check.
        return parseFloatRange(value, response, argName, lwr, upr, true);
    }


    /**
     * Return the boolean value or send an error and throw an exception
     * if it is missing or not a boolean.
     *
     * @param response Response handler
     * @param value Parameter value or null
     *
     * @return Parameter value
     *
     * @throws CommandArgumentException
     *
     */
    public final boolean requireBoolean(String value, CommandSession response, String argName) throws CommandArgumentException
    {
		// Missing and non-boolean values get different reply texts, and both end in
		// CommandArgumentException.
		boolean boolVal;

		if (value==null)
		{
			reportMissingParameter(response, argName);
			throw new CommandArgumentException()
			{
				private static final long serialVersionUID = 3652090962468007906L;
			};
		}
		else
		{
            // We have a parameter, check for boolean value
            try
            {
                boolVal=parseBoolean(value);
            }
            catch (BooleanParseException e)
            {
                // Invalid boolean parameter
                reportInvalidBoolean(response, argName);
                throw new CommandArgumentException()
                {
                    private static final long serialVersionUID = 3652090962468007906L;
                };
            }
        }
        return boolVal;
    }

    /**
     * Return the objects the address parameter resolves to, or throw an exception
     * if it cannot be resolved or any object is not an application.
     *
     * @param value Address string
     * @param response Response handler
     * @param parameterName Parameter name for error messages
     * @param context Command context
     * @return Resolved objects
     * @throws CommandArgumentException
     */
    public final ParsedArgs requireObject(String value, CommandSession response, String parameterName, CommandContext context) throws CommandArgumentException {
        // The lookup is mandatory with no type filter. Any CommandArgumentException from
        // lookupObject passes straight through, because lookupObject has already replied. A
        // NullPointerException during the lookup is reported as an invalid value for the
        // parameter.
        ParsedArgs theObject;
        try {
            theObject = lookupObject(value, response, parameterName, context, true, null);
        } catch (NullPointerException e) {
            // not found
            reportInvalidParameterValue(response, parameterName, value);
            throw new CommandArgumentException() {
                private static final long serialVersionUID = 3652090962468007906L;
            };
        }
        // Every resolved object must be an ApplicationHandler2. A single non-application object
        // rejects the whole set with the same invalid-value reply.
        Enumeration elems = theObject.elements();
        while (elems.hasMoreElements()) {
            CBusObject2 obj = (CBusObject2) elems.nextElement();
            if (!(obj instanceof ApplicationHandler2)) {
                // not a 'application'
                reportInvalidParameterValue(response, parameterName, value);
                throw new CommandArgumentException() {
                    private static final long serialVersionUID = 3652090962468007906L;
                };
            }
        }
        return theObject;
    }

    /**
     * Lookup address parameter or throw an exception
     * if it cannot be resolved to at least one object.
     *
     * @param value Address string
     * @param response Response handler
     * @param parameterName Parameter name for error messages
     * @param context Command context
     * @param mandatory Passed to the address resolver
     * @param type Object type passed to the address resolver
     * @return Resolved objects
     * @throws CommandArgumentException
     */
    public final ParsedArgs lookupObject(String value, CommandSession response, String parameterName, CommandContext context, boolean mandatory, String type) throws CommandArgumentException {
        // A missing address gets the missing-parameter reply before resolution is tried. The error
        // texts below quote this string.
        String address = requireString(value, response, parameterName);
        Object object = null;

        ParsedArgs objects = null;

        try {
            // The address is resolved relative to the context's default target. A syntax error
            // replies 400 with the exception text only; a missing object or a parse failure
            // replies 401 with the address and the text.
            objects = AddressResolver.resolve(context.getDefaultTarget(), value, mandatory, type);
        } catch (AddressSyntaxException e) {
            response.sendResponse(400, e.getMessage());
            throw new CommandArgumentException() {
                private static final long serialVersionUID = 3652090962468007906L;
            };
        } catch (DoesNotExistException e) {
            response.sendResponse(401, address + " (" + e.getMessage() + ")");
            throw new CommandArgumentException() {
                private static final long serialVersionUID = 3652090962468007906L;
            };
        } catch (AddressParseException e) {
            response.sendResponse(401, address + " (" + e.getMessage() + ")");
            throw new CommandArgumentException() {
                private static final long serialVersionUID = 3652090962468007906L;
            };
        }
        // Null and empty results both reply 401, with slightly different texts. Whatever this
        // method returns therefore holds at least one object.
        if (objects == null) {
            response.sendResponse(401, address + " (Object not found!)");
            throw new CommandArgumentException() {
                private static final long serialVersionUID = 3652090962468007906L;
            };
        }
        if (objects.size() < 1) {
            response.sendResponse(401, address + " (Object not found )");
            throw new CommandArgumentException() {
                private static final long serialVersionUID = 3652090962468007906L;
            };
        }

        return objects;
    }

    /**
     * Test if more tokens and send a 400 response
     * @param st StringTokenizer
     * @param se CommandSession
     */
	public final void requireNoMoreTokens(StringTokenizer st,CommandSession se) throws CommandArgumentException
	{
        // This doesn't consume anything, so call it after the last expected argument has been
        // read. Any token still left gets a 400 "Too many parameters" reply and a throw.
        if (st.hasMoreTokens())
		{
            reportBadRequestWithText(se, "Too many parameters");
            throw new CommandArgumentException()
            {
                private static final long serialVersionUID = 3652090962468007906L;};
		}
    }

    /**
     * Resolve an address, reporting any failure to the response handler.
     *
     * @param context Command context
     * @param addr Address string
     * @param response Response handler
     * @return Resolved objects, or null if the address could not be resolved
     */
    public static ParsedArgs findObjectOrReport(CommandContext context, String addr, CommandSession response) {
        // Unlike lookupObject, this never throws CommandArgumentException. On an address error it
        // replies and returns null, and an empty result is reported but still returned, so callers
        // must check for both null and size zero.
        ParsedArgs results = null;
        try {
            results = AddressResolver.resolve(context.getDefaultTarget(), addr, true, null);
        } catch (AddressSyntaxException e) {
            response.sendResponse(400, e.getMessage());
            return results;
        } catch (DoesNotExistException e) {
            response.sendResponse(401, addr + " (" + e.getMessage() + ")");
            return results;
        } catch (AddressParseException e) {
            response.sendResponse(401, addr + " (" + e.getMessage() + ")");
            return results;
        }
        if (results.size() < 1)
        {
            response.sendResponse(401, addr + " (Object not found )");
        }
        return results;
    }

    /**
     * Send a 400 response.
     * @param session
     */
    public static final void reportBadRequest(CommandSession session)
    {
        session.sendResponse(400,null);
    }


    /**
     * Send a 400 response with reason text.
     * @param se
     * @param mesg
     */
    public static final void reportBadRequestWithText(CommandSession se, String mesg)
    {
        se.sendResponse(400, mesg);
    }


    /**
     * Send a missing parameter error with parameter name given.
     *
     * @param se
     * @param name
     */
    public static final void reportMissingParameter(CommandSession se, String name)
    {
        // All the report helpers reply with code 400 except reportOk. The parameter name is put
        // into the text so the client can tell which argument failed.
        se.sendResponse(400,"Missing parameter : " + name);
    }


	/**
     * Send an invalid parameter error with parameter name and value given.
     *
     * @param se
     * @param name
     * @param value
     */
	public static final void reportInvalidParameterValue(CommandSession se, String name, String value)
    {
		se.sendResponse(400,"Invalid parameter for " + name + ": " + value);
	}

	/**
     * Send an invalid parameter error with parameter name given.
     *
     * @param se
     * @param name
     */
	public static final void reportInvalidParameter(CommandSession se, String name)
    {
		se.sendResponse(400,"Invalid parameter : " + name);
	}

    /**
     * Send a string too long error with parameter name given.
     *
     * @param se
     * @param name
     */
	public static final void reportStringTooLong(CommandSession se, String name)
    {
		se.sendResponse(400,"String parameter is too long : " + name);
	}

    /**
     * Send a string too short error with parameter name given.
     *
     * @param se
     * @param name
     */
	public static final void reportStringTooShort(CommandSession se, String name)
    {
		se.sendResponse(400,"String parameter is too short : " + name);
	}

	/**
     * Send an invalid boolean error with parameter name given.
     *
     * @param se
     * @param name
     */
	public static final void reportInvalidBoolean(CommandSession se, String name)
    {
		se.sendResponse(400,"Invalid boolean parameter : " + name);
	}

	/**
     * Send an invalid integer error with parameter name given.
     *
     * @param se
     * @param name
     */
	public static final void reportInvalidInteger(CommandSession se, String name)
    {
		se.sendResponse(400,"Invalid integer parameter : " + name);
	}

	/**
     * Send an integer out of range error with parameter name given.
     *
     * @param se
     * @param name
     */
	public static final void reportIntegerOutOfRange(CommandSession se, String name)
    {
		se.sendResponse(400,"Integer parameter is out of range : " + name);
	}

	/**
     * Send a reserved integer error with parameter name given.
     *
     * @param se
     * @param name
     * @param reserved
     */
	public static final void reportReservedInteger(CommandSession se, String name, String reserved)
    {
		se.sendResponse(400,"Integer parameter " + name + " is a reserved value " + reserved);
	}

	/**
     * Send an invalid float error with parameter name given.
     *
     * @param se
     * @param name
     */
	public static final void reportInvalidFloat(CommandSession se, String name)
    {
		se.sendResponse(400,"Invalid float parameter : " + name);
	}

    /**
     * Send a float out of range error with parameter name given.
     *
     * @param se
     * @param name
     */
	public static final void reportFloatOutOfRange(CommandSession se, String name)
    {
		se.sendResponse(400,"Float parameter is out of range : " + name);
	}


    /**
     * Send OK.
     *
     * @param se
     */
	public static final void reportOk(CommandSession se)
    {
		// A success reply has no text and uses code 200.
		se.sendResponse(200,null);
	}


    /**
     * This uses the same access gate as run(), but a denied caller gets a bare 400 rather than
     * 420. Otherwise each help line is sent in array order with code 101.
     */
    public void showHelp(CommandContext context, StringTokenizer args, CommandSession session)
    {
        // Check access levels
        try
        {
            if (accessControl!=null)
            {
                accessControl.requireLevel(context.handle);
            }
        }
        catch (AccessControlSecurityException e)
        {
            // Access control error
            reportBadRequest(session);
            return;
        }

        // Loop through help lines
        int lineCount=helpLines.length;
        for (int line=0; line<lineCount; line++)
            session.sendResponse(101, helpLines[line]);
    }


    /**
     * Commands are logged when level 6 is met or on a pre-release build. Since checkPermission is
     * false when accessControl is null, a command without a level always takes the else branch on
     * release builds and turns off echoResponses on the session.
     */
    public void logCommand(TagNode tag, String command, CommandSession session)
    {
        // Check audit options
        if (checkPermission(6) || BuildInfo.isPreRelease()) {
            // Permitted or pre-release build
            Log.logEvent(9, 761, tag, "Command: " + command);
        }
        else
        {
            // Not permitted: stop echoing responses
            session.echoResponses=false;
        }
    }

	/**
	 * Check required permission level
	 * @param level
	 * @return true if level is valid, false otherwise
	 */
	public final boolean checkPermission(int level)
	{
        // Check permission
        if (accessControl!=null && accessControl.meetsLevel(level))
        {
            // Permission granted
            return true;
        }
        // This is reached both when accessControl is null and when meetsLevel rejects the level.
        return false;
	}

}
