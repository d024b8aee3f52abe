/*
 * Message-only subtype of ProjectException; ProjectException handlers also catch it.
 */
package com.brinono.cgate.project;

public class ProjectNotLoadedException extends ProjectException
{
    public ProjectNotLoadedException(String message)
    {
        super(message);
    }
}
