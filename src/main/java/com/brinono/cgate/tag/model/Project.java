package com.brinono.cgate.tag.model;

/**
 * The project element.
 */
public class Project extends ProjectType {
}
