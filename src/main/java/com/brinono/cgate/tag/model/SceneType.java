/*
 * Groups what makes up a scene into three independent ordered Vectors of PlayTrigger,
 * RecordTrigger and SceneItem objects, on top of an inherited OID. Each list can be appended to
 * one item at a time, replaced as a whole by its set method, copied out as an array or walked as
 * an Enumeration. There is no removal by position or clear method for these lists; passing an
 * empty array to the setter is the only way to empty one.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A scene: its play triggers, record triggers and items.
 */
public class SceneType extends OIDType {

    private Vector _playTriggerList = new Vector();
    private Vector _recordTriggerList = new Vector();
    private Vector _sceneItemList = new Vector();

    public void addPlayTrigger(PlayTrigger vPlayTrigger) {
        _playTriggerList.addElement(vPlayTrigger);
    }

    public Enumeration enumeratePlayTrigger() {
        return _playTriggerList.elements();
    }

    /**
     * Returns a fresh array, so reordering or replacing its slots does not touch the scene's list;
     * an empty list gives a zero-length array.
     */
    public PlayTrigger[] getPlayTrigger() {
        return (PlayTrigger[]) _playTriggerList.toArray(new PlayTrigger[0]);
    }

    public void setPlayTrigger(PlayTrigger[] vPlayTriggerArray) {
        _playTriggerList.removeAllElements();
        for (int i = 0; i < vPlayTriggerArray.length; i++)
            _playTriggerList.addElement(vPlayTriggerArray[i]);
    }

    public void addRecordTrigger(RecordTrigger vRecordTrigger) {
        _recordTriggerList.addElement(vRecordTrigger);
    }

    public Enumeration enumerateRecordTrigger() {
        return _recordTriggerList.elements();
    }

    public RecordTrigger[] getRecordTrigger() {
        return (RecordTrigger[]) _recordTriggerList.toArray(new RecordTrigger[0]);
    }

    public void setRecordTrigger(RecordTrigger[] vRecordTriggerArray) {
        _recordTriggerList.removeAllElements();
        for (int i = 0; i < vRecordTriggerArray.length; i++)
            _recordTriggerList.addElement(vRecordTriggerArray[i]);
    }

    public void addSceneItem(SceneItem vSceneItem) {
        _sceneItemList.addElement(vSceneItem);
    }

    public Enumeration enumerateSceneItem() {
        return _sceneItemList.elements();
    }

    public SceneItem[] getSceneItem() {
        return (SceneItem[]) _sceneItemList.toArray(new SceneItem[0]);
    }

    /**
     * Clears before copying; a null array throws NullPointerException with the items already
     * removed.
     */
    public void setSceneItem(SceneItem[] vSceneItemArray) {
        _sceneItemList.removeAllElements();
        for (int i = 0; i < vSceneItemArray.length; i++)
            _sceneItemList.addElement(vSceneItemArray[i]);
    }
}
