/*
 * Turns a display string into an identifier: a lowercase readable slug, a hyphen, then the Base64
 * encoding of the string's UTF-8 bytes. Two inputs with the same slug still differ in the encoded
 * part.
 */
package com.norlelix.ui.util;

import com.norlelix.resourcefw.util.EncodeUtil;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.Locale;

public class Dehumanizator {
    private static final String DEFAULT_ENCODING = "UTF-8";

    public static String dehumanize(String humanized) {
        try {
            String refined = refine(humanized);
            // When the slug is empty, only the encoded part is returned, with no hyphen. A null
            // input fails in refine with a NullPointerException.
            return (("".equals(refined) ? "" : refined + "-") + new String(EncodeUtil.base64Encode(humanized
                    .getBytes(DEFAULT_ENCODING))));
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this is not reached in practice.
            throw new RuntimeException(ex);
        }
    }

    private static String refine(String humanized) {
        String result = Normalizer.normalize(humanized, Normalizer.Form.NFD);
        // A fixed locale keeps lowercasing independent of the user's locale, for example Turkish
        // dotted and dotless i.
        result = result.toLowerCase(Locale.ENGLISH);
        result = result.replaceAll("[^a-z0-9_]+", "_");
        // This also merges runs of underscores that were already in the input.
        result = result.replaceAll("_{2,}", "_");
        result = result.replaceAll("(^_)|(_$)", "");
        return result;
    }
}
