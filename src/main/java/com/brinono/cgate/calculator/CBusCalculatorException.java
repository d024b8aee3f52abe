/*
 * A checked exception for the calculator package that carries only a message.
 */
package com.brinono.cgate.calculator;

public class CBusCalculatorException extends Exception
{
    public CBusCalculatorException(String message)
    {
        super(message);
    }
}
