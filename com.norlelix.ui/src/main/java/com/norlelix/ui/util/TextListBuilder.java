/*
 * Joins the text that subclasses give for each element with ", "; an empty iterable yields an
 * empty string.
 */
package com.norlelix.ui.util;

/**
 * Builds human readable comma separated lists.
 * 
 * 
 */
public abstract class TextListBuilder<E> {

    private static final String ELEMENTS_SEPARATOR = ", ";

    public String build(final Iterable<E> elements) {
        final StringBuilder result = new StringBuilder();

        for (final E element : elements) {
            // Because the check uses the built length, an empty first text adds no separator: "",
            // "b" gives "b".
            if (result.length() > 0) {
                result.append(ELEMENTS_SEPARATOR);
            }

            result.append(getElementText(element));
        }

        return result.toString();
    }

    protected abstract String getElementText(E element);
}
