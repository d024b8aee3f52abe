/*
 * ProjectException subtype taking only a message; catching ProjectException covers it.
 */
package com.brinono.cgate.project;

public class ProjectTagUpdateException extends ProjectException
{
    public ProjectTagUpdateException(String message)
    {
        super(message);
    }
}
