/*
 * Input contribution of type LIST that keeps the caller's iterable of allowed values and returns
 * that same object from getPossibleValues.
 */
package com.norlelix.ui.atom.contribution;

public class ListUIContribution extends InputUIContribution {

    private final Iterable<String> myPossibleValues;


    public ListUIContribution(String name, String caption, boolean isRequired, Iterable<String> possibleValues) {
        super(UIContributionType.LIST, name, caption, isRequired);
        myPossibleValues = possibleValues;
    }


    @Override
    public Iterable<String> getPossibleValues() {
        return myPossibleValues;
    }

}
