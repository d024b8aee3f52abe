/*
 * Exception for the command interface that passes either an action code, description, error code
 * and error string, or a single description, on to IGSysException.
 */
package com.brinono.cgate.cmd;

import com.brinono.cgate.sys.IGSysException;

public class CommandInterfaceException extends IGSysException {
    private static final long serialVersionUID = 1543490842307855664L;

    public CommandInterfaceException(int do_what, String description, int errCode, String errStr) { 
        super(do_what, description, errCode, errStr); 
    }

    public CommandInterfaceException(String description) { 
        super(description); 
    }

    /**
     * With no arguments, a fixed default description is used.
     */
    public CommandInterfaceException() { 
        super("command interface exception"); 
    }

}
