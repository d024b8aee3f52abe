/*
 * Builds a chain of XsltTransform steps from a starting version to a target version. At each step
 * it takes the first registered transform whose fromVersion matches the current version, then
 * moves on to that transform's toVersion.
 */
package com.brinono.cgate.transform;

import java.util.Vector;

/**
 * Finds the chain of stylesheets that takes a project file from one DBVersion to another.
 */
public class TransformVersionResolver {
	/** Known steps. DBVersion 2.2 is the only version, so there is none. */
	public Vector transforms = new Vector();

	/**
	 * Returns the steps in order, or an empty array when no chain leads from one version to the
	 * other.
	 */
	public XsltTransform[] getTransformSteps(String from, String to) {
		Vector steps = new Vector();
		String version = from;
		// The steps.size() < transforms.size() bound stops a cycle. Example: with steps 1->2 and
		// 2->1 and target 3, the loop ends after two steps and the check below returns an empty
		// array.
		while (version != null && !version.equals(to) && steps.size() < transforms.size()) {
			XsltTransform next = null;
			for (int i = 0; i < transforms.size() && next == null; i++) {
				XsltTransform t = (XsltTransform)transforms.get(i);
				if (version.equals(t.fromVersion))
					next = t;
			}
			if (next == null)
				return new XsltTransform[0];
			steps.add(next);
			version = next.toVersion;
		}
		// Also catches a null from. Example: with steps 1->2 and 2->3, going from 1 to 3 passes
		// this check and returns [1->2, 2->3].
		if (version == null || !version.equals(to))
			return new XsltTransform[0];
		// When from equals to, the loop never runs and this returns an empty array, the same
		// result as when no chain exists.
		return (XsltTransform[])steps.toArray(new XsltTransform[0]);
	}
}
