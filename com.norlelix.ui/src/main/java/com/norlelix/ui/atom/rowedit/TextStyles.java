/*
 * Styles for which StyleRangeCheckerFactory holds a checker.
 */
package com.norlelix.ui.atom.rowedit;

public enum TextStyles {
    BOLD, ITALIC, UNDERLINE
}
