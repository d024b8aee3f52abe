/*
 * Holds one stylesheet step: the version it reads, the version it produces and its XSLT file.
 * TransformVersionResolver reads the public fields directly.
 */
package com.brinono.cgate.transform;

import java.io.File;

/**
 * One step of a project transform: the stylesheet that takes a project file from one DBVersion
 * to the next.
 */
public class XsltTransform {
	public String fromVersion;
	public String toVersion;
	public File xsltFile;

	public XsltTransform(String fromVersion, String toVersion, File xsltFile) {
		this.fromVersion = fromVersion;
		this.toVersion = toVersion;
		this.xsltFile = xsltFile;
	}

	/**
	 * With a null fromVersion only the file is printed, e.g. "step.xsl"; otherwise the result
	 * looks like "1 -> 2: step.xsl".
	 */
	public String toString() {
		return (fromVersion == null ? "" : fromVersion + " -> " + toVersion + ": ") + xsltFile;
	}
}
