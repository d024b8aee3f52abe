/*
 * Checked base of the project exceptions; the message is optional.
 */
package com.brinono.cgate.project;

public class ProjectException extends Exception
{
    public ProjectException()
    {
        super();
    }

    public ProjectException(String message)
    {
        super(message);
    }
}
