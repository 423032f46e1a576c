/*
 * Adds editing to the image viewer: a square load button that paints the image itself and opens a
 * file dialog when pressed, and a small clear button that detaches the image. A subclass's
 * createContent must call createLoadButton, and createClearButton where setResource is used,
 * because redrawImageControl, setImageState and setResource use those buttons. The viewer
 * constructor calls setImageState right after createContent, so the load button's tooltip
 * requestor must exist by then. Choosing and clearing both ask the listener through beforeChoose
 * first and can be vetoed. An accepted change is applied with setResource and then reported
 * through choosed.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.ImageEditorListener;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.button.ManualDrawnButton;
import com.norlelix.ui.atom.button.SingleImageDrawnButton;
import com.norlelix.ui.atom.tooltip.ToolTipProvider;
import com.norlelix.ui.atom.tooltip.ToolTipRequestorAlways;
import com.norlelix.ui.atom.tooltip.ToolTipRequestorDefaultDelayed;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.ui.model.image.ImageResource;
import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.util.ImageScaler;
import com.norlelix.ui.util.MessageDialog;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/** Редактор изображений - основан на {@link ImageViewer}. <br><br>
 * 
 * В данном случае изображение можно назначить (тогда доступна кнопка назначения), 
 *  удалить (тогда изображения нет и нет кнопки удаления)
 *  или сменить (тогда кнопка назначения заменяет ссылку на картинку).
 */
public abstract class ImageEditor 
	extends ImageViewer
	implements AmsterdamColors.ProductConfig.RowEditorConfig,
		AmsterdamImages.Atom.RowEdit {
	
	/** Расширения для фильтра. */
	private static final String[] IMAGE_FILE_EXT = { 
		"*.gif;*.jpg;*.jpeg;*.png", "*.gif", "*.jpg;*.jpeg", "*.png", "*.*" }; 

	/** Имена для фильтра. */
	private static final String[] IMAGE_FILE_NAMES = { 
		Messages.getString("ImageEditor.allImages"), 
		Messages.getString("ImageEditor.gifs"), 
		Messages.getString("ImageEditor.jpgs"), 
		Messages.getString("ImageEditor.pngs"), 
		Messages.getString("ImageEditor.allFiles") }; 

	/** Кнопка загрузки изображений. */
	private ImageButton myLoadButton;
	
	/** Кнопка удаления изображения. */
	private SingleImageDrawnButton myClearButton;
	
	/** Листенер. */
	private ImageEditorListener myListener = ImageEditorListener.NULL;
	
	/** Реквестор верхней кнопки, приходится дёргать при изменении изображения. */
	private ToolTipRequestorAlways myLoadButtonToolTipRequestor;
	
	
	/** Перемнный конструктор этого компонента.
	 * @param parent Родитель.
	 * @param config Конфиг.
	 * @param imageWidth Ширина изображения, его высота тоже константа, равная ширине.
	 * @param readOnly {@code True} отключает кнопки редактора (Load и Clear).
	 * Сами кнопки отрисовываются.
	 * {@code False} нормальное состояние компонента.
	 */
	public ImageEditor (Composite parent, AmsterdamConfig config, int imageWidth, boolean readOnly) {
		// The super constructor calls createContent and then setImageState(READY), so both run
		// before this class's field initializers; only the listener field has one, and none of
		// those calls uses it.
		super (parent, config, imageWidth, readOnly);
	}

	protected final void createLoadButton () {
		// The button is a square of getImageWidth() on each side and draws the current image
		// through paintImageControl, so it serves as both the picture and the load trigger.
		myLoadButton = new ImageButton (this);
		myLoadButton.setButtonListener (new ButtonListener () {
			@Override
			public void buttonPressed() {
				chooseImage ();
			}
		});
		
		// Ставим тултип. 
		myLoadButtonToolTipRequestor = new ToolTipRequestorDefaultDelayed (myLoadButton); 
		// The requestor is kept in a field because setImageState rewrites its text on each state
		// change; it gets no text here and receives its first text from the constructor's
		// setImageState(READY).
		ToolTipProvider.getInstance().addRequestor (myLoadButtonToolTipRequestor);
		
		// In read-only mode the button is still created and painted, only disabled.
		if (isReadOnly ()) myLoadButton.setEnabled (false);
	}
	
	protected final ManualDrawnButton getLoadButton () { return myLoadButton; }

	@Override
	protected void redrawImageControl() {
		// Only the load button is redrawn, because it is the surface that paints the image.
		myLoadButton.redraw ();
	}
	
	protected final void createClearButton () {
		myClearButton = new SingleImageDrawnButton (this, SWT.PUSH);
		{
			// The clear button's image comes from the config's image set under this key.
			Image image = getConfig ().getImages ().get ("atom.rowedit.clear-image");
			myClearButton.setImage (image);
		}
		
		myClearButton.setButtonListener (new ButtonListener () {
			@Override
			public void buttonPressed() {
				clearImage ();
			}
		});
		
		// Ставим тултип. 
		ToolTipRequestorAlways bottomRequestor = new ToolTipRequestorDefaultDelayed (myClearButton); 
		// Unlike the load button, the clear button's tooltip text is fixed and does not follow the
		// image state.
		bottomRequestor.setText (Messages.getString("ImageEditor.detachPicture")); 
		ToolTipProvider.getInstance().addRequestor (bottomRequestor);
		
		if (isReadOnly()) myClearButton.setEnabled (false);
		
	}
	
	protected final ManualDrawnButton getClearButton () { return myClearButton; }
	
	@Override public void chooseImage() {
		// Не расчитываем на UI, на всякий случай.
		if (isReadOnly()) return;
		
		// The listener may veto the choice before any dialog is shown.
		if (! notifyBeforeChooseListener() ) return;
		
		FileDialog fileDialog = 
			new FileDialog (getShell(), SWT.OPEN);
		fileDialog.setText(Messages.getString("ImageEditor.OpenDialogTitle")); 
		fileDialog.setFilterExtensions(IMAGE_FILE_EXT);
		fileDialog.setFilterNames (IMAGE_FILE_NAMES);
		
		// open returns null when the user cancels the dialog, and then nothing changes.
		String choosed = fileDialog.open ();
		if (choosed == null) {
			return;
		}
		
		final UploadImageResource choosedResource;
		
		try {
			// If the file cannot be read, the IOException message is shown in an error dialog and
			// the current image stays as it was.
			choosedResource = new UploadImageResource (choosed);
		} catch (IOException ex) {
			MessageDialog.showErrorMessage(getShell (), 
					Messages.getString("ImageEditor.errorLoadingImage", ex.getLocalizedMessage()));
			return;
		}
		// A one-element array serves as an out parameter, which isScaleSafe may fill with the
		// detected size. The size is cast to double before multiplying, which keeps large products
		// from overflowing int. For example, 3000 x 2500 gives 7.5 million, which is rounded to 8
		// in the message.
		final Point [] sizeRef = new Point [1];
		if (! ImageScaler.getInstance().isScaleSafe(choosedResource.getStorage(), sizeRef)) {
			MessageDialog.showErrorMessage(getShell (), 
					(sizeRef [0] == null) ? 
							Messages.getString("ImageEditor.unsafeScaleSizeNotDetected") :
								Messages.getString("ImageEditor.unsafeScaleSizeDetected", Long.valueOf( 
										Math.round((double)sizeRef[0].x * sizeRef[0].y / 1000000))));
			return;
		}
		// The resource is applied only after both the load and the scale-safety checks pass.
		setChoosedResource(choosedResource);
	}
	
	private void setChoosedResource(UploadImageResource resource) {
		// The resource is set before the listener is told, so the listener sees the editor already
		// showing the new resource; for a clear, both get null.
		setResource (resource);
		
		myListener.choosed(resource);
	}
	
	@Override public void setResource(ImageResource resource) {
		super.setResource (resource);
		// The clear button is shown only while a resource is set; createClearButton must therefore
		// have run before any setResource call.
		myClearButton.setVisible(resource != null);
	}
	
	private boolean notifyBeforeChooseListener() {
		// Returns whatever the listener left in check.doIt; the starting value comes from
		// PerformCheck.
		PerformCheck check = new PerformCheck ();
		myListener.beforeChoose (check);
		return check.doIt;
	}
	
	private void clearImage () {
		if (! notifyBeforeChooseListener() ) return;
		
		// Clearing goes through the same path as choosing, with a null resource: the clear button
		// hides and the listener's choosed receives null.
		setChoosedResource(null);
	}
	
	@Override
	protected void setImageState(ImageStates imageState) {
		// The load tooltip text follows the state: SCALING, DOWNLOADING and ERROR each have their
		// own text, and READY uses the plain attach text.
		myLoadButtonToolTipRequestor.setText(Messages.getString(
				(imageState==ImageStates.SCALING) ? "ImageEditor.attachPictureScaling" :
					(imageState==ImageStates.DOWNLOADING) ? "ImageEditor.attachPictureDownloading" :
						(imageState==ImageStates.ERROR) ? "ImageEditor.attachPictureError" :
							"ImageEditor.attachPicture"));
		super.setImageState(imageState);
	}
	
	@Override public void setListener(ImageEditorListener listener) {
		myListener = listener;
	}
	
	/** Кнопка, в сущности, она сам редактор и есть. */
	private class ImageButton extends ManualDrawnButton {
		/**
		 * The border is drawn only while hovered or pressed; in the basic and disabled states
		 * paint passes a null color, which gives a border width of 0.
		 */
		private static final int BORDER_WIDTH = 2;
		private final Rectangle myImageBounds;
		
		public ImageButton(Composite parent) {
			super(parent, SWT.PUSH, ImageEditor.this.getConfig ());
			int totalWidth = getImageWidth ();
			// The image fills the whole button from its origin, as a square of the configured
			// width.
			myImageBounds = new Rectangle (0, 0, totalWidth, totalWidth);
			setPreferredSize(new Point (totalWidth, totalWidth));
		}
		
		private void paint (PaintEvent e, Color borderColor) {
			paintImageControl (e, myImageBounds, (borderColor == null) ? 0 : BORDER_WIDTH, borderColor);
		}
		@Override
		protected void paintBasic(PaintEvent e) { paint (e, null); }

		@Override
		protected void paintDisabled(PaintEvent e) { paint (e, null); }

		@Override
		protected void paintHover(PaintEvent e) {
			paint (e, getConfig ().getColors ().get ("product.roweditor.image.border.hovered"));
		}

		@Override
		protected void paintPressed(PaintEvent e) {
			paint (e, getConfig ().getColors ().get ("product.roweditor.image.border.pressed"));
		}
		
	}
}
