/*
 * A ProjectException subclass with a default message or a caller-supplied one.
 */
package com.brinono.cgate.project;

public class ProjectAlreadyLoadedException extends ProjectException {
	private static final long serialVersionUID = 1356358354100204656L;

	public ProjectAlreadyLoadedException(){
		super("Project Already Loaded Exception");
	}
	
	public ProjectAlreadyLoadedException(String message) {
		super(message);
	}
}
