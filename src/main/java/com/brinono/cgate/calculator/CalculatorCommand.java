/*
 * Sets up the CALCULATOR command at access level 4 with one subcommand, "test", which is handled
 * by the unnamed.CalculatorCommand class.
 */
package com.brinono.cgate.calculator;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class CalculatorCommand extends CommandRouter
{
    public CalculatorCommand()
    {
        accessControl = new AccessLevel(4);
        name = "CALCULATOR";
        register("test", new unnamed.CalculatorCommand());
    }
}
