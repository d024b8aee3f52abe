/*
 * Models one unit with six identification fields held as text and four ordered Vectors of Input,
 * Output, ProgramBlock and PP objects, plus the inherited addressed-entity fields. Every list can
 * be appended to, replaced as a whole or copied out as an array. Inputs, outputs and parameters
 * can also be fetched by position, and parameters can be counted. Only program blocks can be
 * cleared without supplying a replacement array.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A unit on a network: identification, inputs, outputs, stored memory and parameters.
 */
public class Unit extends TaggedCBusEntityType {

    /**
     * The identification strings are stored as given, with no parsing of versions or serial
     * numbers.
     */
    private String _unitType;
    private String _firmwareVersion;
    private String _unitName;
    private String _catalogNumber;
    private String _patchVersion;
    private String _serialNumber;
    private Vector _inputList = new Vector();
    private Vector _outputList = new Vector();
    private Vector _programBlockList = new Vector();
    private Vector _PPList = new Vector();

    public String getUnitType() {
        return this._unitType;
    }

    public void setUnitType(String vUnitType) {
        this._unitType = vUnitType;
    }

    public String getFirmwareVersion() {
        return this._firmwareVersion;
    }

    public void setFirmwareVersion(String vFirmwareVersion) {
        this._firmwareVersion = vFirmwareVersion;
    }

    public String getUnitName() {
        return this._unitName;
    }

    public void setUnitName(String vUnitName) {
        this._unitName = vUnitName;
    }

    public String getCatalogNumber() {
        return this._catalogNumber;
    }

    public void setCatalogNumber(String vCatalogNumber) {
        this._catalogNumber = vCatalogNumber;
    }

    public String getPatchVersion() {
        return this._patchVersion;
    }

    public void setPatchVersion(String vPatchVersion) {
        this._patchVersion = vPatchVersion;
    }

    public String getSerialNumber() {
        return this._serialNumber;
    }

    public void setSerialNumber(String vSerialNumber) {
        this._serialNumber = vSerialNumber;
    }

    public void addInput(Input vInput) {
        _inputList.addElement(vInput);
    }

    public Enumeration enumerateInput() {
        return _inputList.elements();
    }

    public Input[] getInput() {
        return (Input[]) _inputList.toArray(new Input[0]);
    }

    /**
     * The position is zero-based in insertion order; an index outside the list throws
     * ArrayIndexOutOfBoundsException from Vector.get.
     */
    public Input getInput(int index) {
        return (Input) _inputList.get(index);
    }

    /**
     * Clears before copying, so a null array throws NullPointerException with the inputs already
     * removed; duplicates are kept.
     */
    public void setInput(Input[] vInputArray) {
        _inputList.removeAllElements();
        for (int i = 0; i < vInputArray.length; i++)
            _inputList.addElement(vInputArray[i]);
    }

    public void addOutput(Output vOutput) {
        _outputList.addElement(vOutput);
    }

    public Enumeration enumerateOutput() {
        return _outputList.elements();
    }

    public Output[] getOutput() {
        return (Output[]) _outputList.toArray(new Output[0]);
    }

    public Output getOutput(int index) {
        return (Output) _outputList.get(index);
    }

    public void setOutput(Output[] vOutputArray) {
        _outputList.removeAllElements();
        for (int i = 0; i < vOutputArray.length; i++)
            _outputList.addElement(vOutputArray[i]);
    }

    public void addProgramBlock(ProgramBlock vProgramBlock) {
        _programBlockList.addElement(vProgramBlock);
    }

    public Enumeration enumerateProgramBlock() {
        return _programBlockList.elements();
    }

    /**
     * Returns blocks in the order they were added, which need not match their start addresses,
     * since nothing here sorts them.
     */
    public ProgramBlock[] getProgramBlock() {
        return (ProgramBlock[]) _programBlockList.toArray(new ProgramBlock[0]);
    }

    /**
     * Empties the block list without touching inputs, outputs or parameters; addProgramBlock can
     * then rebuild it in a new order.
     */
    public void removeAllProgramBlock() {
        _programBlockList.removeAllElements();
    }

    public void setProgramBlock(ProgramBlock[] vProgramBlockArray) {
        _programBlockList.removeAllElements();
        for (int i = 0; i < vProgramBlockArray.length; i++)
            _programBlockList.addElement(vProgramBlockArray[i]);
    }

    public void addPP(PP vPP) {
        _PPList.addElement(vPP);
    }

    public Enumeration enumeratePP() {
        return _PPList.elements();
    }

    public PP[] getPP() {
        return (PP[]) _PPList.toArray(new PP[0]);
    }

    public PP getPP(int index) {
        return (PP) _PPList.get(index);
    }

    /**
     * Pairs with getPP(int): valid indexes run from 0 to getPPCount() minus one, so a unit with
     * three parameters accepts 0, 1 and 2.
     */
    public int getPPCount() {
        return _PPList.size();
    }

    /**
     * Follows the same clear-then-copy rule as the other setters; an empty array leaves the unit
     * with no parameters.
     */
    public void setPP(PP[] vPPArray) {
        _PPList.removeAllElements();
        for (int i = 0; i < vPPArray.length; i++)
            _PPList.addElement(vPPArray[i]);
    }
}
