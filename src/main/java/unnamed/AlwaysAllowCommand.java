/*
 * Command that accepts any arguments, sends nothing and returns true, with access level 4.
 */
package unnamed;

import java.util.StringTokenizer;

public final class AlwaysAllowCommand extends CommandBase {

	public AlwaysAllowCommand () {
		accessControl = new AccessLevel(4);
	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer args, CommandSession response) {
		return true;
	}
}
