package com.norlelix.ui.atom;

/**
 * Mutable flag holder; doIt starts true and callers may clear it.
 */
public class PerformCheck {

    public boolean doIt = true;
}
