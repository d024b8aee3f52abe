package com.brinono.cgate.tag.model;

/**
 * A language of a network.
 */
public class Language extends OIDType {
}
