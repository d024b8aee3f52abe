/*
 * One group renumbering produced by a learn: an old and a new group number, printed as "old->new".
 */
package com.brinono.cgate.cbus.app;

/**
 * One group that a learn moved from an old number to a new one.
 */
public class LearnDifference
{
    public int oldGroupNumber;
    public int newGroupNumber;

    public LearnDifference(int oldGroupNumber, int newGroupNumber)
    {
        this.oldGroupNumber = oldGroupNumber;
        this.newGroupNumber = newGroupNumber;
    }

    @Override
    public String toString()
    {
        // For example, 5 and 9 print as "5->9". LearnDifferenceMap's toString prints its list
        // using this form.
        return Integer.toString(oldGroupNumber) + "->" + Integer.toString(newGroupNumber);
    }
}
