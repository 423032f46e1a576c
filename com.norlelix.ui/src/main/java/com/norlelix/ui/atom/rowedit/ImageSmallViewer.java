package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/** Маленький просмотрщик изображений. Основан на обычном {@link ImageViewer}. */
public class ImageSmallViewer extends ImageViewer {

	/** Ширина изображения. (Ширина всего кэнваса соответственно 
	 * {@code IMAGE_WIDTH + 2 * BORDER_WIDTH}). */
	public static final int IMAGE_WIDTH = 22;

	/** Ширина рамки. */
	public static final int BORDER_WIDTH = 1;

	/** Всего кэнвас. */
	public static final int TOTAL_WIDTH = IMAGE_WIDTH  + 2 * BORDER_WIDTH;
	
	/** Границы изображения (с учётом рамки). */
	public static final Rectangle IMAGE_BOUNDS = new Rectangle (BORDER_WIDTH, BORDER_WIDTH, 
			IMAGE_WIDTH, IMAGE_WIDTH);
	
	/** Перемнный конструктор этого компонента.
	 * @param parent Родитель.
	 * @param config Конфиг.
	 */
	public ImageSmallViewer (Composite parent, AmsterdamConfig config) {
		// The viewer is always read-only.
		super (parent, config, IMAGE_WIDTH, true);
	}
	
	@Override
	protected void createContent() {
		addPaintListener (new PaintListener () {
			@Override
			public void paintControl(PaintEvent e) {
				// With no resource nothing is painted at all, not even the frame.
				if (isEmpty ()) return;
				
				e.gc.setForeground (getConfig().getColors().get ("product.roweditor.image-editor.border"));
				e.gc.drawRectangle (0, 0, TOTAL_WIDTH - 1, TOTAL_WIDTH -1);
				
				// The frame is already drawn above, so paintImageControl gets no border.
				// IMAGE_BOUNDS insets the image by BORDER_WIDTH.
				paintImageControl (e, IMAGE_BOUNDS, 0, null);
			}
		});
	}
	
	@Override
	protected void redrawImageControl() {
		redraw ();
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The size is fixed at 22 + 2 * 1 = 24 in both directions, whatever the hints.
		return new Point (TOTAL_WIDTH, TOTAL_WIDTH);
	}

}
