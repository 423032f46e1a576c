/*
 * Supplies a color scheme for a state name, optionally falling back to a default.
 */
package com.norlelix.ui.util.coloring;

public interface StateColorSupplier {
    ColorScheme getStateColorScheme(String stateName, boolean orDefaultOneIfNotFound);
    ColorScheme getStateColorScheme(String stateName);
    ColorScheme getDefaultColorScheme();
}
