package com.brinono.cgate.tag.model;

/**
 * An item of a scene.
 */
public class SceneItem extends OIDType {
}
