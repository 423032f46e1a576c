package com.norlelix.ui.atom.rowedit;

/**
 * States for highlighting the row.
 */
public enum HighlightState {
    /**
     * Use this value for no highlighting.
     */
    NO_HIGHLIGHT,

    /**
     * Use this value for the target row of a move operation.
     */
    MOVE_TARGET,

    /**
     * Use this value for a sibling row of the source row of a move operation.
     */
    MOVE_SIBLING,

    /**
     * Use this value for the minor sibling row or one of its successors of the source row of
     * a move operation.
     */
    MOVE_MINOR_SIBLING;
}
