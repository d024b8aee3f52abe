/*
 * A PropertyHolder subtype that declares no members of its own.
 */
package unnamed;

public final class SceneBase extends PropertyHolder
{
}
