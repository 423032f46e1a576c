package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/** Маленький редактор изображений. Основан на обычном {@link ImageEditor}. */
public class ImageSmallEditor extends ImageEditor {

	/** Ширина изображения. */
	public static final int IMAGE_WIDTH = 22;

	/** Ширина рамки. */
	public static final int BORDER_WIDTH = 1;

	
	/** Перемнный конструктор этого компонента.
	 * @param parent Родитель.
	 * @param config Конфиг.
	 * @param readOnly {@code True} отключает кнопки редактора (Load и Clear).
	 * Сами кнопки отрисовываются.
	 * {@code False} нормальное состояние компонента.
	 */
	public ImageSmallEditor (Composite parent, AmsterdamConfig config, boolean readOnly) {
		// When super returns, createContent has already built the buttons.
		super (parent, config, IMAGE_WIDTH, readOnly);
		addPaintListener (new PaintListener () {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setForeground (config.getColors().get ("product.roweditor.image-editor.border"));
				Point size = getSize();
				// Width and height are reduced by 1 because drawRectangle covers width + 1 pixels,
				// which keeps the frame inside the control.
				e.gc.drawRectangle (0, 0, size.x - 1, size.y -1);
			}
		});
	}
	
	@Override
	protected void createContent() {
		GridLayout gridLayout = new GridLayout(2, false);
		// The 1-pixel margins leave room for the frame drawn by the paint listener above.
		gridLayout.marginWidth = BORDER_WIDTH;
		gridLayout.marginHeight = BORDER_WIDTH;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);
		
		createLoadButton();
		// The load button is added first, so it takes the left column and the clear button the
		// right.
		getLoadButton().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		
		createClearButton();
		getClearButton().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
	}
}
