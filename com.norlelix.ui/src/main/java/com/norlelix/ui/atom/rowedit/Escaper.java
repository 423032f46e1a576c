package com.norlelix.ui.atom.rowedit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

/**
 * Helper class for encoding/decoding (escaping) special characters.
 *
 * Including escaping/unescaping of HTML.
 */
public class Escaper {

    /**
     * List of HTML codes and the characters they represent.
     *
     * Decoding is performed from the first element downwards, encoding in reverse order.
     */
    private static final String[][] HTML_CODE_PAIRS = new String[][] {
        { "&lt;",  "<" },
        { "&gt;",  ">" },
        { "&amp;", "&" }
    };

    /**
     * Maps each single decoded character to its code, e.g. '<' to "&lt;". This works because every
     * decoded side is exactly one character.
     */
    private static final Map<Character, String> CHAR_REPLACERS;

    static {
        CHAR_REPLACERS = new HashMap<Character, String>();
        for (String[] codePair : HTML_CODE_PAIRS) {
            CHAR_REPLACERS.put(Character.valueOf(codePair[1].charAt(0)), codePair[0]);
        }
    }

    /**
     * This character is used to start any HTML-Code.
     */
    private static final char CODE_START_CHAR = '&';

    private static final char TAG_START_CHAR = '<';

    private static final String BR = "<br/>";

    private static final String NEW_LINE = "\n";

    /**
     * Builds the style range currently being filled. newStyle clones it, so a range already added
     * to the list is not changed later. The clone keeps the active style flags for the next
     * segment.
     */
    private abstract class StyleAdder {
        protected StyleRange myCurrentStyle = new StyleRange();

        public StyleAdder() {

        }

        public StyleRange getCurrentStyle() {
            return myCurrentStyle;
        }

        protected final void newStyle() {
            myCurrentStyle = (StyleRange) myCurrentStyle.clone();
        }

        public abstract void addStyle();
    }

    /**
     * depth counts nested open tags of one kind. Only the outermost open and close change the
     * style, so "<b><b>x</b></b>" gives a single bold range.
     */
    private class StyleDecoder {

        private final StyleEncoder myEncoder;

        public int depth = 0;

        public StyleDecoder(final StyleEncoder encoder) {
            myEncoder = encoder;
        }

        public StyleEncoder getEncoder() {
            return myEncoder;
        }
    }

    private class StyleEncoder {

        private final String myOpenTag;

        private final String myCloseTag;

        private final StyleRangeChecker myStyleRangeChecker;

        public StyleEncoder(final String tagName, final TextStyles textStyle) {
            myOpenTag = new StringBuilder().append('<').append(tagName).append('>').toString();
            myCloseTag = new StringBuilder().append('<').append('/').append(tagName).append('>').toString();
            myStyleRangeChecker = StyleRangeCheckerFactory.getStyleRangeChecker(textStyle);
        }

        public String getOpenTag() {
            return myOpenTag;
        }

        public String getCloseTag() {
            return myCloseTag;
        }

        public StyleRangeChecker getChecker() {
            return myStyleRangeChecker;
        }
    }

    /**
     * Replaces input characters [start, end). When start equals end, the text is only inserted.
     */
    private class ReplacePart {
        private final int myStart;
        private final int myEnd;
        private final String myReplaceText;

        public ReplacePart(final int start, final int end, final String replaceText) {
            myStart = start;
            myEnd = end;
            myReplaceText = replaceText;
        }

        public int getStart() {
            return myStart;
        }

        public int getEnd() {
            return myEnd;
        }

        public String getReplaceText() {
            return myReplaceText;
        }
    }

    private static final Escaper ourInstance;

    static {
        ourInstance = new Escaper();
    }

    /**
     * Get the singleton instance for method calls.
     *
     * @return the instance
     */
    public static Escaper getInstance() {
        return ourInstance;
    }

    private final LinkedList<StyleEncoder> myStyleEncoders = new LinkedList<StyleEncoder>();

    /**
     * The order here fixes the tag order on output. Open tags follow it and close tags come out
     * reversed, e.g. "<b><i>x</i></b>".
     */
    private Escaper() {
        myStyleEncoders.add(new StyleEncoder("b", TextStyles.BOLD));
        myStyleEncoders.add(new StyleEncoder("i", TextStyles.ITALIC));
        myStyleEncoders.add(new StyleEncoder("u", TextStyles.UNDERLINE));
    }

    /**
     * Encode text for setting label.
     *
     * Encode text e.g. the label name to escape special characters.
     * Only relevant for mnemonics. '&' introduces a mnemonic and besides this appears literally.
     *
     * @return encoded name
     */
    public String encodeLabel(final String in) {
        return in.replace("&", "&&");
    }

    /**
     * Encode tooltip.
     *
     * Encode label name escape special characters and replace tabs by spaces.
     * Only relevant for mnemonics. '&' introduces a mnemonic and besides this appears literally.
     *
     * @return encoded name
     */
    public String encodeTooltip(final String in) {
        return in.replace("&", "&&&").replace('\t', ' ');
    }

    /**
     * Replaces all HTML codes in the String with the characters they represent.
     *
     * @param in The String to replace all codes in.
     * @return the decoded String.
     */
    public String decodeHtml(final String in) {
        // Entities are replaced one after another, with "&amp;" last. This way "&amp;lt;" decodes
        // to "&lt;" and not to "<". Tags are left as they are.
        String out = in;
        for (String[] codePair : HTML_CODE_PAIRS) {
            out = out.replace(codePair[0], codePair[1]);
        }

        return out;
    }

    /**
     * Fill a StyledText by HTML-Code.
     *
     * @param text    The StyledText to fill.
     * @param content The String to set on the StyledText, with HTML-Code.
     */
    public void fillStyledTextWithHtml(final StyledText text, final String content) {
        LinkedList<StyleRange> styles = new LinkedList<StyleRange>();
        text.setText(decodeHtml(content, styles));
        text.setStyleRanges(styles.toArray(new StyleRange[0]));
    }

    /**
     * Replaces all codes in the String.
     *
     * This method replaces all HTML codes, break tags and style tags in the String.
     *
     * @param in       The String to replace all codes in.
     * @param instyles A List the style ranges of the style tags will be added to.
     *                 This may be null.
     * @return the decoded String.
     * @throws NullPointerException The given String to replace codes in is null.
     */
    public String decodeHtml(final String in, final List< StyleRange> instyles) {
        final char[] chars = in.toCharArray();
        final StringBuffer buffer = new StringBuffer();

        // With null, ranges are collected and then discarded. Otherwise they are appended to the
        // caller's list.
        final List<StyleRange> styles = (instyles == null) ? new LinkedList<StyleRange>() : instyles;
        // Kept in an array so that checkSequence can advance the position past a matched code.
        final int[] position = new int[1];
        int activeStyleCount = 0;
        StyleAdder styleAdder = new StyleAdder() {
            public void addStyle() {
                // Empty segments are not added. The length runs up to the current end of the
                // output.
                if (getCurrentStyle().start < buffer.length()) {
                    getCurrentStyle().length = buffer.length() - getCurrentStyle().start;
                    styles.add(getCurrentStyle());
                }
                newStyle();
            }
        };
        LinkedList<StyleDecoder> decoders = new LinkedList<StyleDecoder>();
        for (StyleEncoder encoder : myStyleEncoders) {
            decoders.add(new StyleDecoder(encoder));
        }

        for (position[0] = 0; position[0] < chars.length; ) {
            char ch = chars[position[0]];

            // Make this true if some HTML code was found.
            boolean repl = false;

            switch (ch) {
            case CODE_START_CHAR:
                // Check all relevant codes one by one if all characters at the
                //  current position match that.
                for (String[] codePair : HTML_CODE_PAIRS) {
                    // If all characters match the current code, append the decoded
                    //   tag
                    if (checkSequence(chars, codePair[0], position)) {
                        // There is a code, so don't append the current char.
                        repl = true;

                        buffer.append(codePair[1]);

                        // No need to check others.
                        break;
                    }
                }
                break;
            case TAG_START_CHAR:
                // check break tag
                if (checkSequence(chars, BR, position)) {
                    repl = true;
                    buffer.append(NEW_LINE);
                } else {
                    // check style tags
                    for (StyleDecoder decoder : decoders) {
                        // If all characters match the open tag, start the style.
                        if (checkSequence(chars, decoder.getEncoder().getOpenTag(), position)) {
                            repl = true;
                            decoder.depth++;

                            if (decoder.depth == 1) {
                                // Another style is open, so its segment is closed here. The new
                                // segment then carries both styles. Example: "<b>a<i>b</i></b>"
                                // gives bold [0,1) and bold+italic [1,2).
                                if (activeStyleCount > 0) {
                                    styleAdder.addStyle();
                                }
                                styleAdder.getCurrentStyle().start = buffer.length();
                                decoder.getEncoder().getChecker().setRangeStyled(styleAdder.getCurrentStyle(), true);
                                activeStyleCount++;
                            }

                            // No need to check others.
                            break;
                        }
                        // If all characters match the close tag, end the style.
                        if (checkSequence(chars, decoder.getEncoder().getCloseTag(), position)) {
                            repl = true;
                            // A close tag without a matching open tag is still removed from the
                            // text, but it changes no style.
                            if (decoder.depth > 0) {
                                decoder.depth--;

                                if (decoder.depth == 0) {
                                    styleAdder.addStyle();
                                    styleAdder.getCurrentStyle().start = buffer.length();
                                    decoder.getEncoder().getChecker().setRangeStyled(styleAdder.getCurrentStyle(), false);
                                    activeStyleCount--;
                                }
                            }

                            // No need to check others.
                            break;
                        }
                    }
                }
                break;
            default:
                // Do nothing
                break;
            }

            // An unmatched '&' or '<', and any other character, is copied literally.
            if (!repl) {
                // The current character isn't part of any code, so append it.
                buffer.append(ch);
                position[0]++;
            }
        }

        // A tag that is never closed still gets a range reaching to the end of the text.
        if (activeStyleCount > 0) {
            styleAdder.addStyle();
        }

        return buffer.toString();
    }

    /**
     * Checks if the source String contains the current tag.
     *
     * This method checks if the source String contains all characters of the given
     *  target String (an HTML-Code) starting at the current position in the source
     *  String.
     *
     * @param toTest   A char[] of all chars of the String to test.
     * @param codeSeq  The target code to check for.
     * @param position Used as inout. The position array contains the current start
     *                 position in the toTest String; it is advanced past the code if found.
     * @return <code>true</code> if the code was found
     */
    private boolean checkSequence(final char[] toTest, final String codeSeq, final int[] position) {
        // Comparison starts at index 1 because the caller's switch has already matched the first
        // character. Input characters are lowercased, so "<B>" and "&LT;" match too. A code cut
        // off by the end of the input does not match.
        int j;

        // The first character is already found, so start at index 1.
        // Stops if at the end of the test String or if the current character
        //  doesn't match the one of the target code.
        for (j = 1; j < codeSeq.length()
        && position[0] + j < toTest.length
        && codeSeq.charAt(j) == Character.toLowerCase(toTest[position[0] + j]); j++) {
            // Do nothing
        }

        boolean done = (j == codeSeq.length());
        if (done) {
            position[0] += codeSeq.length();
        }

        // The code was found if all characters of the target code matched the
        //  current ones, i.e. j is equal to the length of the code.
        return done;
    }

    /**
     * Return a new String, in which HTML-Code is escaped.
     *
     * This eliminates HTML codes in the given String, e.g. replaces '>' by its
     * HTML representation ('&gt;').
     *
     * @param in The String to add HTML codes in.
     * @return the new String with its HTML codes.
     */
    public String encodeHtml(final String in) {
        String out = in;

        // Reverse order escapes '&' first. Otherwise the '&' of codes added later would be escaped
        // again, and "<" would turn into "&amp;lt;" instead of "&lt;".
        for (int i = HTML_CODE_PAIRS.length - 1; i >= 0; i--) {
            out = out.replace(HTML_CODE_PAIRS[i][1], HTML_CODE_PAIRS[i][0]);
        }

        return out;
    }

    /**
     * Return a new String, in which HTML-Code is escaped.
     *
     * This eliminates HTML codes in the given String, e.g. replaces '>' by its
     * HTML representation ('&gt;').
     *
     * @param in     The String to add HTML codes in.
     * @param styles The StyleRanges used to apply the tags in the new String. 
     * @return the new String with its HTML codes.
     */
    public String encodeHtml(final String in, final StyleRange[] styles) {
        // Parts are built in ascending position order.
        LinkedList<ReplacePart> replaceParts = new LinkedList<ReplacePart>();

        // replace special characters
        int i = 0;
        for (char ch : in.toCharArray()) {
            String replaceText = CHAR_REPLACERS.get(Character.valueOf(ch));
            if (replaceText != null) {
                replaceParts.add(new ReplacePart(i, i + 1, replaceText));
            }
            i++;
        }

        {
            // One iterator is shared across all ranges and only moves forward. The list therefore
            // stays sorted only when the ranges come in ascending, non-overlapping order. styles
            // must not be null.
            final ListIterator<ReplacePart> it = replaceParts.listIterator();

            for (final StyleRange styleRange : styles) {
                LinkedList<ReplacePart> closeReplaceParts = new LinkedList<ReplacePart>();

                for (StyleEncoder encoder : myStyleEncoders) {
                    if (encoder.getChecker().isRangeStyled(styleRange)) {
                        insertReplacePart(it, new ReplacePart(styleRange.start,
                                styleRange.start,
                                encoder.getOpenTag()));
                        // Pushed onto the front, so close tags come out in reverse of the open
                        // order.
                        closeReplaceParts.push(new ReplacePart(styleRange.start + styleRange.length,
                                styleRange.start + styleRange.length,
                                encoder.getCloseTag()));
                    }
                }
                for (final ReplacePart replacePart : closeReplaceParts) {
                    insertReplacePart(it, replacePart);
                }
            }
        }

        // now we have a list of replace parts
        int start = 0;
        StringBuffer buffer = new StringBuffer();
        for (final ReplacePart replacePart : replaceParts) {
            // Copies the unchanged text before each part. Setting start to the part's end skips
            // the replaced character.
            if (replacePart.getStart() > start) {
                buffer.append(in.substring(start, replacePart.getStart()));
            }
            buffer.append(replacePart.getReplaceText());
            start = replacePart.getEnd();
        }
        if (start < in.length()) {
            buffer.append(in.substring(start));
        }

        // "\r\n" is replaced first so that it becomes one "<br/>" and not two, e.g. "a\r\nb"
        // becomes "a<br/>b".
        return buffer.toString().replace("\r\n", BR).replace(NEW_LINE,
                BR).replace("\r", BR);
    }

    /**
     * Inserts before the first part starting at or after the new one. A tag at a position
     * therefore comes before the escaped character at that same position.
     */
    private void insertReplacePart(final ListIterator<ReplacePart> it, final ReplacePart replacePart) {
        while (it.hasNext()) {
            if (it.next().getStart() >= replacePart.getStart()) {
                it.previous();
                break;
            }
        }
        it.add(replacePart);
    }
}
