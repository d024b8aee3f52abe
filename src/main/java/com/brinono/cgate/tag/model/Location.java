package com.brinono.cgate.tag.model;

/**
 * Location of an addressed object.
 */
public class Location extends OIDType {
}
