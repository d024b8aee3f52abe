/*
 * Adds a verify call that reports to a session to the difference callback.
 */
package unnamed;

/**
 * A SpecListener that runs the verification whose differences it receives.
 */
public interface VerifyReport extends SpecListener {
    boolean verify(CommandContext client, CommandSession out);
}
