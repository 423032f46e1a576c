/*
 * Closed set of contribution kinds, one of which each getType implementation returns.
 */
package com.norlelix.ui.atom.contribution;

public enum UIContributionType {
    TEXT,
    LIST,

    SEPARATOR,

    TITLE,
    HELP,

    MULTILINE,

    DIGITS,
    PRICE,
    STYLED,
    PASSWORD,
    TIME,
}
