/*
 * Holds the catalog's Units and Calculator objects plus four text fields; every field is null
 * until its setter runs, and each getter returns the stored reference.
 */
package com.brinono.cgate.cbus.units;

/**
 * The unit catalog: its units, the calculator limits and the file's version, author, status and approval date.
 */
public class CBusUnitsType {

    /**
     * Null until set; callers must test before dereferencing it.
     */
    private Units _units;
    private Calculator _calculator;
    /**
     * Version, author, status and approval date are free text; no format is parsed or checked
     * here.
     */
    private java.lang.String _fileVersion;
    private java.lang.String _author;
    private java.lang.String _status;
    private java.lang.String _approvalDate;

    public CBusUnitsType() {
        super();
    }

    public Units getUnits() {
        return this._units;
    }

    /**
     * Stores the caller's reference itself, so later changes made through that Units object show
     * up here.
     */
    public void setUnits(Units units) {
        this._units = units;
    }

    public Calculator getCalculator() {
        return this._calculator;
    }

    public void setCalculator(Calculator calculator) {
        this._calculator = calculator;
    }

    public java.lang.String getFileVersion() {
        return this._fileVersion;
    }

    public void setFileVersion(java.lang.String fileVersion) {
        this._fileVersion = fileVersion;
    }

    public java.lang.String getAuthor() {
        return this._author;
    }

    public void setAuthor(java.lang.String author) {
        this._author = author;
    }

    public java.lang.String getStatus() {
        return this._status;
    }

    public void setStatus(java.lang.String status) {
        this._status = status;
    }

    public java.lang.String getApprovalDate() {
        return this._approvalDate;
    }

    public void setApprovalDate(java.lang.String approvalDate) {
        this._approvalDate = approvalDate;
    }
}
