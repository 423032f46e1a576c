/*
 * Link-style button whose content is a single image filling the button, optionally framed by a
 * one-pixel margin. State colors only change the background, which shows through that margin.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.atom.ImageControl;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class ImageLinkButton extends LinkButtonBase {
    public static final int BORDER_WIDTH = 1;
    private final boolean myShowBorder;
    private ImageControl myImage;

    public ImageLinkButton(Composite parent, AmsterdamConfig config) {
        this(parent, config, false);
    }

    public ImageLinkButton(Composite parent, AmsterdamConfig config, boolean showBorder) {
        // No content data is needed, so createContents receives null.
        super(parent, config, null);
        myShowBorder = showBorder;
    }

    /**
     * Requires createContents to have run, since myImage is created there.
     */
    public void setImage(Image image) {
        myImage.setImage(image);
    }

    @Override
    protected void createContents(Composite parent, Object contentData) {
        FillLayout fillLayout = new FillLayout();
        // A border adds one pixel of FillLayout margin on each side, matching BORDER_WIDTH,
        // leaving a strip of the parent's background around the image.
        fillLayout.marginWidth = myShowBorder ? 1 : 0;
        fillLayout.marginHeight = myShowBorder ? 1 : 0;

        parent.setLayout(fillLayout);

        myImage = new ImageControl(parent);
        myImage.setEnabled(false);
    }

    @Override
    protected void setStateColors(Color background, Color foreground) {
        setBackground(background);
    }

}
