/*
 * Checked exception with no state of its own; only its type carries meaning.
 */
package com.norlelix.ui.atom.rowedit;

public class VerifyException extends Exception {

}
