/*
 * Contribution of type SEPARATOR that keeps every other default from UIContributionBase.
 */
package com.norlelix.ui.atom.contribution;

public class SeparatorUIContribution extends UIContributionBase {

    @Override
    public UIContributionType getType() {
        return UIContributionType.SEPARATOR;
    }

}
