/*
 * Button that draws one configured image per ManualDrawnButton state at the control's origin,
 * without scaling. updateImages looks up all four images by name from the config and sets the
 * preferred size from the basic image. It is called from the constructor, so subclass name getters
 * run before the subclass's own fields are set.
 */
package com.norlelix.ui.atom.button;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public abstract class ImageDrawnButton extends ManualDrawnButton {
    private Image myBasicImage;
    private Image myHoverImage;
    private Image myPressedImage;
    private Image myDisabledImage;
    private final AmsterdamConfig myConfig;

    public ImageDrawnButton(Composite parent, int style, AmsterdamConfig config) {
        super(parent, style);
        // The config is assigned before updateImages, which reads it.
        myConfig = config;
        updateImages();
    }

    @Override
    protected void paintBasic(PaintEvent e) {
        e.gc.drawImage(myBasicImage, 0, 0);
    }

    @Override
    protected void paintHover(PaintEvent e) {
        e.gc.drawImage(myHoverImage, 0, 0);
    }

    @Override
    protected void paintPressed(PaintEvent e) {
        e.gc.drawImage(myPressedImage, 0, 0);
    }

    @Override
    protected void paintDisabled(PaintEvent e) {
        e.gc.drawImage(myDisabledImage, 0, 0);
    }

    protected String getDisabledImageName() {
        return null;
    }

    /**
     * When getDisabledImageName returns null, the disabled state reuses the basic image, so only
     * three names are required.
     */
    public void updateImages() {
        myBasicImage = myConfig.getImages().get(getBasicImageName());
        myHoverImage = myConfig.getImages().get(getHoverImageName());
        myPressedImage = myConfig.getImages().get(getPressedImageName());
        myDisabledImage = myConfig.getImages().get(getDisabledImageName() == null ? getBasicImageName() : getDisabledImageName());

        // Takes the preferred size from the basic image's bounds, so the basic name must resolve
        // to an image; the other images are drawn at that size's origin whatever their own size.
        setPreferredSize(new Point(myBasicImage.getBounds().width, myBasicImage.getBounds().height));

        redraw();
    }

    protected abstract String getBasicImageName();

    protected abstract String getHoverImageName();

    protected abstract String getPressedImageName();
}
