/*
 * A data holder that ties a scene file to an action type and to the command context the action
 * came from. It has no behaviour.
 */
package unnamed;

/**
 * A scene action waiting on the scene thread: type 1 plays the scene, 2 records it.
 */
public final class QueuedAction
{
	public SceneFile target;
	public int type;
	public CommandContext2 argument;

	public QueuedAction(SceneFile target, int type, CommandContext2 argument)
	{
		this.target = target;
		this.type = type;
		this.argument = argument;
	}
}
