package com.brinono.cgate.sys;

import java.util.Hashtable;

/**
 * Table of objects by name.
 */
public class NameHashtable extends Hashtable
{
}
