/*
 * Contract for one form element: its kind, name, captions, allowed values, required flag and a
 * validation hook.
 */
package com.norlelix.ui.atom.contribution;

public interface UIContribution {

    UIContributionType getType();

    String getName();

    String getCaption();

    String getValidationCaption();

    Iterable<String> getPossibleValues();

    boolean isRequired();


    String validate(String value);

}
