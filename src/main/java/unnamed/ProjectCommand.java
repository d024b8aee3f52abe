package unnamed;

/**
 * The ProjectCommand renders all commands that derive from it with
 * a default access control level of 4.
 */
public class ProjectCommand extends CommandBase {

	//--------------------------------------------------------------------------
	// ProjectCommand constructor
	//--------------------------------------------------------------------------
	public ProjectCommand () {
			// set default access control level
		accessControl = new AccessLevel (4);
	}
}
