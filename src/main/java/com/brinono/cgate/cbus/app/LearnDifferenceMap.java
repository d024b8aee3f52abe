/*
 * Gathers the distinct group renumberings of a learn, in the order they were added. The Vector is
 * returned as it is, so a caller sees later additions.
 */
package com.brinono.cgate.cbus.app;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The group numbers a learn changed, gathered from the units.
 */
public class LearnDifferenceMap
{
    public Vector differences = new Vector();

    /**
     * Records that a group moved from oldGroup to newGroup. Unchanged groups and pairs already
     * recorded are skipped.
     */
    public final void addMapping(int oldGroup, int newGroup)
    {
        // A group that kept its number is not a difference.
        if (oldGroup == newGroup)
            return;
        // A linear scan compares number values, so an equal pair held in a new object still counts
        // as a duplicate.
        for (Enumeration e = differences.elements(); e.hasMoreElements();)
        {
            LearnDifference d = (LearnDifference)e.nextElement();
            if (d.oldGroupNumber == oldGroup && d.newGroupNumber == newGroup)
                return;
        }
        differences.add(new LearnDifference(oldGroup, newGroup));
    }

    public final Vector getDifferences()
    {
        return differences;
    }

    @Override
    public String toString()
    {
        // For example, this prints "[1->4, 2->7]", using each LearnDifference's toString.
        return differences.toString();
    }
}
