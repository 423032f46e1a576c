/*
 * One input field of a fixed type. ContributedUI stores its value under name, shows caption as the
 * label, and when isRequired is true refuses empty input.
 */
package com.norlelix.ui.atom.contribution;

public class InputUIContribution extends UIContributionBase {

	private final UIContributionType myType;
	private final String myName;
	private final String myCaption;
	private final boolean myIsRequired;
	
	
	public InputUIContribution(UIContributionType type, String name, String caption, boolean isRequired) {
		myType = type;
		myName = name;
		myCaption = caption;
		myIsRequired = isRequired;
	}

	@Override
	public UIContributionType getType() {
		return myType;
	}

	@Override
	public String getName() {
		return myName;
	}

	@Override
	public String getCaption() {
		return myCaption;
	}

	@Override
	public boolean isRequired() {
		return myIsRequired;
	}
}
