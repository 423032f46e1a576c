package com.norlelix.ui.workbench;

import com.norlelix.util.CharsetUtil;

/**
 Translate UTF8 property-formatted files into Unicode.
 */
public class UTFTranslator {
  public static void main(String[] args) {
    // Both paths are relative, so they resolve against the directory the program is started from.
    CharsetUtil.translateDir("utffiles", ".");
  }
}
