package com.brinono.cgate.tag.model;

/**
 * A tag for display (DLT) units.
 */
public class TagDLT extends OIDType {
}
