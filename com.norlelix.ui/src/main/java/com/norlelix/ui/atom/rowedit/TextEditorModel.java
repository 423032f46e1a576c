/*
 * Context a text editor works against: it supplies the parent composites and config, styles the
 * view label, receives edit, leave and enter notifications, and encodes or decodes plain text.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.atom.ManualDrawnLabel;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.widgets.Composite;

public interface TextEditorModel {

    Composite getInnerComposite();
    Composite getOuterComposite();

    void applyViewAppearance(ManualDrawnLabel viewLabel);

    void notifyOnEditStarted();
    void notifyOnBeforeLeft(PerformCheck exitedCheck);
    void notifyOnEntered();

    AmsterdamConfig getConfig();

    String decodePlainText(String text);
    String encodePlainText(String text);

}
