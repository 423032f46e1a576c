/*
 * Caption shown as small wrapped text under the value column.
 */
package com.norlelix.ui.atom.contribution;

public class HelpUIContribution extends LabelUIContribution {

	public HelpUIContribution(String caption) {
		super(caption);
	}

	@Override
	public UIContributionType getType() {
		return UIContributionType.HELP;
	}

}
