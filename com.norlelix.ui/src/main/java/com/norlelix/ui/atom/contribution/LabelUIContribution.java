/*
 * Base for caption-only contributions; each subclass supplies its type.
 */
package com.norlelix.ui.atom.contribution;

public abstract class LabelUIContribution extends UIContributionBase {

	private final String myCaption;
	
	public LabelUIContribution(String caption) {
		myCaption = caption;
	}

	@Override
	public String getCaption() {
		return myCaption;
	}
}
