package unnamed;

import com.brinono.cgate.transform.TransformException;

import java.util.StringTokenizer;

/**
 * Handles TRANSFORM FILE. It takes the source, XSLT script and result file names, runs them
 * through XmlTransformer, and replies 200 or 408 with the failure message. run() enforces the
 * access level set here before execute is called.
 */
public final class TransformCommand extends CommandBase
{
    {
        // Callers whose handle fails level 4 are refused with 420 by run(), and showHelp sends
        // them a bare 400.
        accessControl=new AccessLevel(4);
        description="Transform an XML file using an XSLT script";
        helpLines=new String[]{"Syntax:  TRANSFORM FILE <source-file-name> <xslt-file-name> <result-file-name>",
                    "Transform an XML file using an XSLT script",
                    " <source-file-name> is the xml file to be transformed (relative to C-Gate base directory)",
                    " <xslt-file-name> is the xslt transform script",
                    " <result-file-name> is the name of the resulting file (relative to C-Gate base directory)"};

    }


	/**
	 * process transform* commands
	 * <pre>TRANSFORM FILE <source> <script> <target>
	 * </pre>
     */
	@Override
	public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session)
	{
		// Get args
		if (args.countTokens()<3)
		{
			// Fewer than three remaining tokens get a bare 400. Any tokens after the third are
			// ignored.
			reportBadRequest(session);
			return FALSE_FLAG;
		}
		String source = args.nextToken();
		String xslt = args.nextToken();
		String result = args.nextToken();

		// Carry out transform
		XmlTransformer tf = new XmlTransformer();

        try
		{
			// Send transform request to transformer
			tf.transform(source, xslt, result);

			// Send OK response
			reportOk(session);
		}
		catch (TransformException e)
		{
			// Need to send error reply
			session.sendResponse(408, "Transform failed: " + e.getMessage());
		}
		// The result is false on both paths; the client learns the outcome from the reply code.
		return FALSE_FLAG;
	}
}
