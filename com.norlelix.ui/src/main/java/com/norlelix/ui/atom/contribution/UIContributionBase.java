/*
 * Default contribution with a null name, caption, possible values and initial value. It is not
 * required, and validate returns null for any text.
 */
package com.norlelix.ui.atom.contribution;

public abstract class UIContributionBase implements UIContribution {

    @Override
    public String getCaption() {
        return null;
    }

    /**
     * Falls back to getCaption, so a subclass that overrides only the caption changes both
     * captions.
     */
    @Override
    public String getValidationCaption() {
        return getCaption();
    }


    @Override
    public String getName() {
        return null;
    }

    @Override
    public Iterable<String> getPossibleValues() {
        return null;
    }

    @Override
    public boolean isRequired() {
        return false;
    }


    public String getInitialValue() {
        return null;
    }


    @Override
    public String validate(String text) {
        return null;
    }

}
