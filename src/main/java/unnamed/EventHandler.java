package unnamed;

/**
 * Handler for events raised by other objects.
 */
public abstract class EventHandler extends CBusObject {

	/**
	 * Handle an event. */
	abstract public void onEvent(
		 CBusObject2 source,
		 int event,
		 CommandContext2 cc);

};
