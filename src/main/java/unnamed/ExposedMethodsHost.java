package unnamed;

/** Marks a unit whose exposed methods may be invoked through its CommandRegistry. */
public interface ExposedMethodsHost
{
}
