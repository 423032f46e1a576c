/*
 * Displays one image resource scaled into a square on a Canvas and tracks whether it is ready,
 * being scaled, being downloaded or failed. setResource clears the old image and starts an
 * ImageLoader. The loader requests the image, and for uploaded resources two more data versions,
 * then switches the state to READY or ERROR once every request has answered. While scaling or
 * downloading, the area is covered with a locked background and an animated frame. A single static
 * animator advances the shared frame sequences and redraws every instance in an animated state.
 * Instances join and leave the animated set in setImageState and on dispose, and the animator
 * stops when the set becomes empty. Subclasses provide createContent, which the constructor calls,
 * and redrawImageControl, which repaints whatever control shows the image.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.ImageEditorListener;
import com.norlelix.ui.ImageResourceDataListener;
import com.norlelix.ui.ImageResourceListener;
import com.norlelix.ui.atom.Animator;
import com.norlelix.ui.atom.FrameSequence;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.ui.model.image.DownloadImageResource;
import com.norlelix.ui.model.image.ImageContainer;
import com.norlelix.ui.model.image.ImageFileStorage;
import com.norlelix.ui.model.image.ImageResource;
import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.util.ListenersGrouper;

import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/** Просмотрщик изображений - основан на {@link Canvas}. 
 */
public abstract class ImageViewer 
	extends Canvas
	implements IImageEditor,
	AmsterdamColors.ProductConfig.RowEditorConfig,
	AmsterdamImages.Atom.RowEdit {

	/** Стейты изображения.<br><br>
	 * Можно считать, что состояние готовности 
	 * включает так же состояние начального значения, 
	 * если конкретно это не оговорено. */
	protected enum ImageStates {
		/** Готовность. */
		READY, 
		/** Файл сейчас проверяется. */
		SCALING, 
		/** Файл сейчас грузится с сервера. */
		DOWNLOADING,
		/** Ошибка загрузки. */
		ERROR } 
	
	/** Задержка анимации. */
	private static final int ANIMATION_DELAY = 500;
	
	/** Инстансы, запустившие анимацию. */
	private static HashSet <ImageViewer> ourAnimatedInstances = 
		new HashSet<ImageViewer> ();
	
	/** Фреймовые последовательности. */
	private static final HashMap <ImageStates, FrameSequence> ourFrameSequences =
		new HashMap<ImageStates, FrameSequence> ();
	
	static {
		// Only the two busy states have frame sequences; paintImageControl looks them up only in
		// those states, so the lookup there finds a value.
		ourFrameSequences.put (ImageStates.DOWNLOADING, 
				new FrameSequence (new String[] {"atom.rowedit.download.0", "atom.rowedit.download.1"}));
		ourFrameSequences.put (ImageStates.SCALING, 
				new FrameSequence (new String[] {"atom.rowedit.scale.0", "atom.rowedit.scale.1"}));
	}
	
	/** Аниматор виджета. */
	private static final Animator ourAnimator =  new MultiSequenceAnimator ();
	
	/** Рабочая альфа рамки. */
	private static final int IMAGE_BORDER_ALPHA = 160;
	
	/** Рабочая прозрачность. */
	private static final int OPAQUE_ALPHA = 255;

	/** Конфиг. */
	private final AmsterdamConfig myConfig;

	/** Ширина изображения, его высота тоже константа, равная ширине. */
	private final int myImageWidth;
	
	/** Отображение "нет картинки". */
	private final Image myNoImage;
	
	/** Изображение ошибки. */
	private final Image myErrorImage;
	
	/** Паттерн фона. */
	private final Image myBackgroundPatternImage;
	
	/** Загруженное изображение. */
	private ImageContainer myImageContainer;
	
	/** Тектущий ресурс. */
	private ImageResource myResource;
	
	/** Стейт изображения. */
	private ImageStates myImageState;

	/** Если сама по себе на UI-изменения не расчитывает,
	 * то установив её в {@code true}, обрубаем замену изображения. */
	private final boolean myReadOnly;
	
	/** Переменный конструктор этого компонента.
	 * @param parent Родитель.
	 * @param config Конфиг.
	 * @param imageWidth Ширина изображения, его высота тоже константа, равная ширине.
	 * @param readOnly {@code True} отключает кнопки редактора (Load и Clear).
	 * Сами кнопки отрисовываются.
	 * {@code False} нормальное состояние компонента.
	 */
	public ImageViewer (Composite parent, AmsterdamConfig config, int imageWidth, boolean readOnly) {
		// DOUBLE_BUFFERED paints off-screen first, so the frequent animation redraws do not
		// flicker.
		super (parent, SWT.DOUBLE_BUFFERED);
		myConfig = config;
		myImageWidth = imageWidth;
		myReadOnly = readOnly;
		myNoImage = myConfig.getImages ().get ("atom.rowedit.no-image");
		myErrorImage = myConfig.getImages ().get ("atom.rowedit.image-error");
		myBackgroundPatternImage = myConfig.getImages ().get ("atom.rowedit.background-pattern");
		myImageContainer = null;
		// createContent runs before the first setImageState, so the controls that
		// redrawImageControl uses already exist when setImageState calls it.
		createContent ();
		setImageState (ImageStates.READY);
		// On dispose the instance drops its resource and image and leaves the animated set; if it
		// was the last animated instance, the shared animator stops.
		addDisposeListener (new DisposeListener () {
			@Override public void widgetDisposed(DisposeEvent e) {
				myResource = null;
				myImageContainer = null;
				ourAnimatedInstances.remove (ImageViewer.this);
				if (ourAnimatedInstances.isEmpty ()) {
					ourAnimator.stop ();
				}
			}
		});
	}
	
	protected final boolean isReadOnly () { return myReadOnly; }
	
	protected void setImageState (ImageStates imageState) {
		myImageState = imageState;
		// Membership in the static set is what makes the animator redraw this instance; a set
		// keeps repeated adds to one entry.
		if ((imageState == ImageStates.SCALING) || (imageState == ImageStates.DOWNLOADING)) {
			ourAnimatedInstances.add (this);
			ourAnimator.start ();
		} else {
			ourAnimatedInstances.remove (this);
			if (ourAnimatedInstances.isEmpty ()) {
				ourAnimator.stop ();
			}
		}
		redrawImageControl ();
	}
	
	@Override
	public Control asControl() {
		return this;
	}
	
	@Override public void chooseImage() {
		// Actually do nothing.
	}
	
	@Override public void setListener(ImageEditorListener listener) {
		// Actually do nothing.
	}
	
	@Override public void setResource(ImageResource resource) {
		// The container is cleared and the state reset to READY before loading starts, so the old
		// picture never shows under the new resource.
		myResource = resource;
		setImageContainer (null);
		setImageState (ImageStates.READY);
		if (myResource != null) {
			// The loader is not stored; results for a resource that is no longer current are
			// dropped by comparing it with myResource.
			new ImageLoader (myResource);
		}
	}

	private void setImageContainer(ImageContainer imageContainer) {
		myImageContainer = imageContainer;
		redrawImageControl ();
	}

	protected final AmsterdamConfig getConfig () { return myConfig; }
	
	protected final int getImageWidth () { return myImageWidth; }
	
	/** Отрисовка всего прямоугольника. */
	protected final void paintImageControl (
			PaintEvent e, Rectangle bounds, int borderWidth, Color borderColor) {
		Image image;
		// ERROR shows the error image; otherwise the loaded image is shown, or the no-image
		// picture while no container is loaded.
		if (myImageState == ImageStates.ERROR) {
			image = myErrorImage;
		} else {
			image = (myImageContainer == null) ? myNoImage : 
				myImageContainer.getImage ();	
		}
		// While busy with no image loaded, the placeholder is skipped so the overlay sits on an
		// empty area; a real image is still drawn beneath the overlay.
		if ((image != myNoImage) || 
				((myImageState != ImageStates.SCALING) && 
						(myImageState != ImageStates.DOWNLOADING))) {
			// The patterned background is filled behind real images only, not behind the
			// placeholder or error images.
			if ((image != myNoImage) && (image != myErrorImage)) {
				// Пишем паттерн.
				Pattern backgroundPattern = 
					new Pattern (Display.getCurrent(), myBackgroundPatternImage);
				e.gc.setBackgroundPattern (backgroundPattern);
				e.gc.fillRectangle (bounds.x, bounds.y, bounds.width, bounds.height);
				e.gc.setBackgroundPattern (null);
				// The Pattern is an SWT resource, so it is disposed as soon as it has been used
				// for this paint.
				backgroundPattern.dispose ();
			}
			// The whole source image is stretched to the bounds, whatever its own size or aspect
			// ratio.
			e.gc.drawImage (image, 
					0, 0, image.getBounds().width, image.getBounds().height, 
					bounds.x, bounds.y, bounds.width, bounds.height);
		}
		// рисуем рамку. Она взвешена с альфой.
		if (borderWidth > 0) {
			e.gc.setAlpha (IMAGE_BORDER_ALPHA);
			e.gc.setForeground (borderColor);
			// Each pass draws a rectangle one pixel further inside. For bounds 0,0,22,22 and width
			// 2, it draws 0,0,21,21 and then 1,1,19,19.
			for (int i = 0; i < borderWidth; i++) {
				e.gc.drawRectangle (bounds.x + i, bounds.y + i,
						bounds.width - 1 - i * 2, bounds.height - 1 - i * 2);
			}
			// Alpha is restored, because the GC is shared by the rest of this paint.
			e.gc.setAlpha (OPAQUE_ALPHA);
		}
		// Заливаем "залоченный" фон.
		if ((myImageState == ImageStates.SCALING) || 
				(myImageState == ImageStates.DOWNLOADING)) {
			// A single pixel of the locked background is stretched over the whole area.
			e.gc.drawImage (myConfig.getImages().get ("atom.locked-background"), 
					0, 0, 1, 1, 
					bounds.x, bounds.y, bounds.width, bounds.height);
			Image frame = ourFrameSequences.get (myImageState).
					getCurrentFrame (myConfig);
			// The frame is centred; for example, a 16-pixel frame in 22-pixel bounds is drawn at
			// an offset of 3.
			e.gc.drawImage (frame, 
					bounds.x + (bounds.width - frame.getBounds ().width) / 2, 
					bounds.y + (bounds.height - frame.getBounds ().height) / 2);
		}
		
	}
	
	protected abstract void createContent ();
	
	/** Перерисовка вне пэйнта. */
	protected abstract void redrawImageControl ();
	
	/** Лоадер картинки и данной в ней. */
	private class ImageLoader extends ListenersGrouper {

		/**
		 * This shadows the outer myResource, holding the resource this loader was started for, so
		 * that callbacks can tell whether it is still current.
		 */
		private final ImageResource myResource;
		
		private boolean myHasErrors;
		
		public ImageLoader(ImageResource resource) {
			super ();
			myResource = resource;
			
			// Only uploaded resources also have their data prepared in advance.
			boolean prescale = (myResource instanceof UploadImageResource);
			
			ImageElementaryListener imageListener = new ImageElementaryListener ();
			ImageDataElementaryListener thumbnailListener = 
				prescale ? new ImageDataElementaryListener () : null;
			ImageDataElementaryListener pictureListener = 
				prescale ? new ImageDataElementaryListener () : null;
			
			myHasErrors = false;
			// Each request gets its own listener, and the group tracks whether all of them have
			// answered.
			myResource.loadImage (imageListener, Integer.valueOf (myImageWidth), true);
			if (prescale) {
				// Both data requests are made only for uploads and count toward completion like
				// the image request.
				myResource.loadImageData (thumbnailListener, Integer.valueOf(150));
				myResource.loadImageData (pictureListener, Integer.valueOf(800), true);
			}
			// If some answers are still pending after the requests return, the state shows the
			// wait; a resource that is neither an upload nor a download stays READY.
			if (! isAllNotified ()) {
				// Частичный результат, стоит отразить это.
				if (myResource instanceof UploadImageResource)
					setImageState (ImageStates.SCALING);
				if (myResource instanceof DownloadImageResource)
					setImageState (ImageStates.DOWNLOADING);
			}
		}

		@Override
		protected void allNotified() {
			// A loader whose resource has since been replaced changes nothing.
			if (myResource == ImageViewer.this.myResource) {
				setImageState (myHasErrors ? 
						ImageStates.ERROR : ImageStates.READY);
			}
		}
		
		private class ImageElementaryListener 
			extends ElementaryListener
			implements ImageResourceListener {
			@Override
			public void loaded(ImageContainer imageContainer) {
				// A null container marks an error, but it is still applied, so the no-image
				// picture shows until allNotified switches the state to ERROR.
				if (imageContainer == null) {
					ImageLoader.this.myHasErrors = true;
				}
				if (ImageLoader.this.myResource == ImageViewer.this.myResource) {
					setImageContainer (imageContainer);
				}
				// This callback is counted whether or not it succeeded and whether or not its
				// resource is still current.
				notified ();
			}
		}
		
		private class ImageDataElementaryListener 
			extends ElementaryListener
			implements ImageResourceDataListener {
			@Override
			public void dataLoaded(ImageFileStorage storage, String format) {
				// Only success or failure matters here; the returned data itself is not kept.
				if (storage == null) {
					ImageLoader.this.myHasErrors = true;
				}
				notified ();
			}
		}	
	}
	
	private static class MultiSequenceAnimator extends Animator {
		public MultiSequenceAnimator () {
			super (ANIMATION_DELAY);
		}
		
		@Override
		protected void nextFrame() {
			// Every sequence advances on each tick, whether or not an instance is in its state.
			for (FrameSequence frameSequence : ourFrameSequences.values ()) {
				frameSequence.nextFrame ();
			}
			for (ImageViewer instance : ourAnimatedInstances) {
				// Disposed instances are skipped; they normally leave the set in their dispose
				// listener.
				if (! instance.asControl ().isDisposed ()) {
					instance.redrawImageControl ();
				}
			}
		}
	}
	
	protected final boolean isEmpty () {
		// Empty means that no resource is set; a resource that is still loading or has failed does
		// not count as empty.
		if (myResource == null) return true;
		return false;
	}
}
