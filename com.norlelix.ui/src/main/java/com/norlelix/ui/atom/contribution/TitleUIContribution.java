/*
 * Label contribution built from a caption that reports its type as TITLE and inherits everything
 * else.
 */
package com.norlelix.ui.atom.contribution;

public class TitleUIContribution extends LabelUIContribution {

    public TitleUIContribution(String caption) {
        super(caption);
    }


    @Override
    public UIContributionType getType() {
        return UIContributionType.TITLE;
    }

}
