/*
 * A clickable tab that draws an optional image and text and carries a close button in its top
 * right corner. Painting happens in layers: the design paints the background, the tab draws the
 * image and text at the design's margins, and then the design paints the foreground. The preferred
 * size comes from the close button, image and text plus the design's content margins. It is cached
 * in myPreferredSize, and each setter that changes content or the button's visibility clears the
 * cache. The close button's background is kept in step with the selected state.
 */
package com.norlelix.ui.tab;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.TabBase;
import com.norlelix.ui.atom.button.ImageDrawnButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TopTab extends TabBase implements AmsterdamColors.TabConfig {
  /**
   * Measured once in the constructor and reused both to place the button and in computeSize.
   */
  private final Point myCloseButtonSize;
  private Image myImage = null;
  private String myText = null;
  private ImageDrawnButton myCloseButton;
  /**
   * Cached result of computeSize; null means it must be rebuilt.
   */
  private Point myPreferredSize;
  private final ITopTabDesign myDesign;

  public TopTab(Composite parent, AmsterdamConfig config) {
    super(parent, config);
    myDesign = new TopTabDesign(config);

    addPaintListener(new PaintListener() {
      public void paintControl(@SuppressWarnings("ProhibitedExceptionDeclared") PaintEvent e) {
        paint(e.gc);
      }
    });

    setLayout(new FormLayout());
    myCloseButton = new ImageDrawnButton(this, SWT.PUSH, getConfig()) {
      protected String getBasicImageName() {
        return "tab.close";
      }

      protected String getHoverImageName() {
        return "tab.close.hover";
      }

      protected String getPressedImageName() {
        return "tab.close.pressed";
      }
    };
    // the close button is pinned to the top right corner of the tab
    FormData formData = new FormData();
    Point buttonMargins = myDesign.getCloseButtonMargins();
    // Geometry.copy keeps a private copy of the button's natural size.
    myCloseButtonSize = Geometry.copy(myCloseButton.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    // Attachments at 100% with negative offsets pin the button to the right edge; for margins
    // (8,3) and a 16x16 button, it spans x from width-24 to width-8 and y from 3 to 19.
    formData.left = new FormAttachment(100, -buttonMargins.x - myCloseButtonSize.x);
    formData.top = new FormAttachment(0, buttonMargins.y);
    formData.right = new FormAttachment(100, -buttonMargins.x);
    formData.bottom = new FormAttachment(0, buttonMargins.y + myCloseButtonSize.y);
    myCloseButton.setLayoutData(formData);


    // Tabs start unselected, so the button uses the unselected background until setSelected
    // changes it.
    myCloseButton.setBackground(myDesign.getCloseButtonBackground(false));
  }

  public void setHasCloseButton(boolean hasCloseButton) {
    myCloseButton.setVisible(hasCloseButton);
    // A hidden button no longer counts toward the width, so the cached size is dropped.
    myPreferredSize = null;
  }

  public void setCloseButtonListener(ButtonListener buttonListener) {
    myCloseButton.setButtonListener(buttonListener);
  }

  private void paint(GC gc) {
    // Antialiasing applies to everything painted below, including the design's shapes.
    gc.setAntialias(SWT.ON);

    myDesign.paintBackground(gc, getSize(), isSelected(), isHovered());

    int marginLeft = myDesign.getMarginLeft(isSelected());
    if (myImage != null) {
      // The image is centred vertically and then moved by the design's offset; a 16-pixel image in
      // a 30-pixel tab is drawn at y 7 before the offset.
      gc.drawImage(myImage, marginLeft, (getSize().y - myImage.getBounds().height) / 2 + myDesign.getImageVerticalOffset());
    }

    if (myText != null) {
      gc.setFont(getTextFont());
      // Text follows the image plus the design's spacing, or starts at the left margin when there
      // is no image.
      int textX = marginLeft + (myImage == null ? 0 : myImage.getBounds().width + myDesign.getSpacing());
      int textY = (getSize().y - gc.textExtent(myText).y) / 2;

      if (myDesign.getDrawTextShadow(isSelected())) {
        gc.setForeground(myDesign.getTextShadow());
        // The shadow is drawn one pixel down and right first, so the main text painted next covers
        // it; the true flag keeps the background transparent.
        gc.drawString(myText, textX + 1, textY + 1, true);
      }

      gc.setForeground(getTextColor());
      gc.drawString(myText, textX, textY, true);
    }

    // The foreground is painted last, so it lies over the image and text.
    myDesign.paintForeground(gc, getSize(), isSelected(), isHovered());
  }

  private Font getTextFont() {
    return getConfig().getFonts().getBold("amsterdam.fonts.smallText");
  }

  public void setText(String text) {
    myText = text;
    myPreferredSize = null;
    redraw();
  }

  public void setImage(Image image) {
    myImage = image;
    myPreferredSize = null;
    redraw();
  }


  public void setSelected(boolean selected) {
    // Updates the close button's background before the base class records the new state.
    myCloseButton.setBackground(myDesign.getCloseButtonBackground(selected));
    super.setSelected(selected);
  }

  /**
   * Hints and the changed flag are ignored; the size comes from the cache or is rebuilt from the
   * content.
   */
  public Point computeSize(int wHint, int hHint, boolean changed) {
    if (myPreferredSize == null) {
      // Widths add up side by side and the height is the tallest part; for example, a visible
      // 16x16 button, a 16x16 image, spacing 5 and text of 40x13 give 77x16 before margins.
      Point contentSize = myCloseButton.getVisible() ? new Point(myCloseButtonSize.x, myCloseButtonSize.y) : new Point(0, 0);
      if (myImage != null) {
        ImageData imageData = myImage.getImageData();
        contentSize.x += imageData.width;
        contentSize.y = Math.max(contentSize.y, imageData.height);
      }

      if (myImage != null && myText != null) {
        contentSize.x += myDesign.getSpacing();
      }

      if (myText != null) {
        // A temporary GC on the display measures the text in the bold tab font and is disposed
        // right after.
        GC gc = new GC(Display.getCurrent());
        gc.setFont(getTextFont());
        Point textSize = gc.textExtent(myText);
        contentSize.x += textSize.x;
        contentSize.y = Math.max(contentSize.y, textSize.y);
        gc.dispose();
      }

      // Margins are added once to the content; with margins of (23,11) the example becomes 100x27.
      myPreferredSize = Geometry.add(contentSize, myDesign.getContentMargins());
    }
    return myPreferredSize;
  }
}
