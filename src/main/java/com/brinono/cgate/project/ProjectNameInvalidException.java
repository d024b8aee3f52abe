/*
 * Message-only ProjectException subtype, caught by any ProjectException handler.
 */
package com.brinono.cgate.project;

public class ProjectNameInvalidException extends ProjectException
{
    public ProjectNameInvalidException(String message)
    {
        super(message);
    }
}
