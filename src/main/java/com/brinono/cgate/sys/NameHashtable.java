package com.brinono.cgate.sys;

import java.util.HashMap;

/**
 * Table of objects by name. An entry without a name (a null key) is kept but never found by name.
 */
public class NameHashtable extends HashMap
{
}
