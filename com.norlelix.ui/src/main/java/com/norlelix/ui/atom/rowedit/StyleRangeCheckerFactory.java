/*
 * Maps each TextStyles value to a StyleRangeChecker that tests or sets that style on an SWT
 * StyleRange. One eagerly created instance fills the map in its private constructor, and the
 * static lookup only reads it. Bold and italic share a checker that works on one bit of fontStyle,
 * while underline uses an anonymous checker on the underline flag.
 */
package com.norlelix.ui.atom.rowedit;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

public class StyleRangeCheckerFactory {

    private static final StyleRangeCheckerFactory ourInstance = new StyleRangeCheckerFactory();
    private final Map<TextStyles, StyleRangeChecker> myStyleRangeCheckers = new HashMap<TextStyles, StyleRangeChecker>();

    private StyleRangeCheckerFactory() {
        myStyleRangeCheckers.put(TextStyles.BOLD, new FontStyleRangeChecker(SWT.BOLD));
        myStyleRangeCheckers.put(TextStyles.ITALIC, new FontStyleRangeChecker(SWT.ITALIC));
        myStyleRangeCheckers.put(TextStyles.UNDERLINE, new StyleRangeChecker() {
            @Override
            public boolean isRangeStyled(StyleRange styleRange) {
                return styleRange.underline;
            }

            @Override
            public void setRangeStyled(StyleRange styleRange, boolean isStyled) {
                styleRange.underline = isStyled;
            }
        });
    }

    public static StyleRangeChecker getStyleRangeChecker(TextStyles textStyle) {
        // Returns null for a style with no entry, such as a null argument.
        return ourInstance.myStyleRangeCheckers.get(textStyle);
    }

    private class FontStyleRangeChecker implements StyleRangeChecker {
        private final int myFontStyle;

        public FontStyleRangeChecker(int fontStyle) {
            myFontStyle = fontStyle;
        }

        @Override
        public boolean isRangeStyled(StyleRange styleRange) {
            if ((styleRange.fontStyle & myFontStyle) != 0) {
                return true;
            }
            return false;
        }

        @Override
        public void setRangeStyled(StyleRange styleRange, boolean isStyled) {
            if (isStyled) {
                styleRange.fontStyle |= myFontStyle;
            } else {
                // Clears only this checker's bit: a fontStyle of BOLD | ITALIC cleared by the
                // italic checker leaves BOLD.
                styleRange.fontStyle &= ~myFontStyle;
            }
        }
    }
}
