/*
 * Builds one editable row as an SWT composite: an optional fold button, a content panel that
 * subclasses fill, and an optional image editor, laid out left to right in a single grid row. The
 * constructor builds the layout first, then installs mouse selection, the background colors and
 * key handling on the container hierarchy. Selection and highlight state together pick the
 * background color. User actions on the fold button, the image editor, the mouse and the keyboard
 * are reported to the current RowEditorListener. Subclasses supply the content and can consume key
 * presses first.
 */
package com.norlelix.ui.atom.rowedit;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.ImageEditorListener;
import com.norlelix.ui.MouseSelectionListener;
import com.norlelix.ui.RowEditorListener;
import com.norlelix.ui.atom.MouseSelectionBehavior;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.button.ImageDrawnButton;
import com.norlelix.ui.atom.button.ManualDrawnButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.ui.model.image.UploadImageResource;
import com.norlelix.ui.util.ControlChecker;
import com.norlelix.ui.util.ListenersSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Common row editor functionality
 */
public abstract class RowEditor
    extends Composite
    implements IRowEditor, AmsterdamColors.ProductConfig, AmsterdamColors.ProductConfig.RowEditorConfig,
    AmsterdamImages.Product {

    /**
     * Used for both the horizontal and the vertical grid margin.
     */
    private static final int MARGIN_WIDTH = 1;
    private static final int SPACING = 3;
    private final AmsterdamConfig myConfig;

    private SelectionState mySelectionState;
    /**
     * Filled once in the constructor with one color per selection state, read from the config's
     * color table.
     */
    private HashMap<SelectionState, Color> mySelectionColors;

    private HighlightState myHighlightState;
    private HashMap<HighlightState, Color> myHighlightColors;

    private RowEditorListener myListener;
    private boolean myIsFolded;
    private ImageDrawnButton myFoldButton;
    private IImageEditor myImageEditor;
    private boolean myLocked;
    /**
     * A set, so a parent holding several indented controls is laid out only once per indent
     * change.
     */
    private HashSet<Composite> myIndentedControlParents;
    /**
     * Every layout data whose horizontalIndent setIndentWidth rewrites.
     */
    private ArrayList<GridData> myIndentedGridDatas;
    private Composite myContentPanel;
    private final RowDefinition myRowDefinition;
    private final RowLayout myRowLayout;
    private final Composite myContainer;
    private final RowFoldAdaptor myFoldAdaptor;
    private final RowImageAdaptor myImageAdaptor;
    private final boolean myReadOnly;
    private final KeyListener myKeyListener;
    private boolean myEnabled;
    /**
     * Passed to the fold and image adaptors; it stays null until setModel is called.
     */
    private Object myModel;

    protected RowEditor(Composite parent, AmsterdamConfig config, RowFoldAdaptor foldAdaptor,
        RowImageAdaptor imageAdaptor, RowDefinition rowDefinition,
        RowLayoutProvider rowLayoutProvider, Object contentData, boolean readOnly
    ) {
        super(parent, SWT.NONE);

        myLocked = false;
        // Rows start folded, so the fold button first shows the unfold images.
        myIsFolded = true;
        myEnabled = true;
        // Until setRowEditorListener is called, events go to the NULL listener, so the callbacks
        // below need no null check.
        myListener = RowEditorListener.NULL;
        mySelectionColors = new HashMap<SelectionState, Color>();
        myHighlightColors = new HashMap<HighlightState, Color>();
        myIndentedControlParents = new HashSet<Composite>();
        myIndentedGridDatas = new ArrayList<GridData>();

        myConfig = config;
        myFoldAdaptor = foldAdaptor;
        myImageAdaptor = imageAdaptor;
        myReadOnly = readOnly;
        // Mouse and key listeners and the disabled cursor go on this container, which is the
        // parent's container when the parent provides one and otherwise the row itself.
        myContainer = parent instanceof IRowEditorContainerProvider
            ? ((IRowEditorContainerProvider)parent).getContainer() : this;
        myRowDefinition = rowDefinition;
        // Stays null when no provider is given, so subclasses must allow a null row layout.
        myRowLayout = rowLayoutProvider == null ? null : rowLayoutProvider.getRowLayout(rowDefinition);

        // Runs before the color maps are filled and before any subclass field initializer, because
        // fillContentPanel is called from this superclass constructor.
        myContentPanel = createContentPanel(this, foldAdaptor != null, imageAdaptor != null,
            contentData);

        // The instance is not kept. Its overrides register on the whole container hierarchy,
        // skipping controls rejected by useControlInMouseBehavior, and read myListener when an
        // event fires, so a listener set later still receives events.
        new MouseSelectionBehavior() {
            protected void addMouseListener(int mouseEventType, Listener listener) {
                ListenersSupport.addListenerForHierarchy(myContainer,
                    mouseEventType, listener, createMouseBehaviorControlChecker());
            }

            protected MouseSelectionListener getListener() {
                return myListener;
            }

            // While the row is locked or being edited, this returns true.
            protected boolean notifyDownOnly() {
                return isLockedOrEditing();
            }

        };
        // Children inherit the row background, so changing it in updateBackground recolors the
        // whole row.
        setBackgroundMode(SWT.INHERIT_DEFAULT);
        mySelectionColors.put(SelectionState.UNSELECTED, myConfig.getColors().get("product.background"));
        mySelectionColors.put(SelectionState.MAIN,
            myConfig.getColors().get("product.roweditor.selected.main.background"));
        mySelectionColors.put(SelectionState.SUB,
            myConfig.getColors().get("product.roweditor.selected.sub.background"));
        mySelectionColors.put(SelectionState.BRANCH,
            myConfig.getColors().get("product.roweditor.selected.branch.background"));
        myHighlightColors.put(HighlightState.MOVE_TARGET,
            myConfig.getColors().get("product.roweditor.highlighted.move.target.background"));
        myHighlightColors.put(HighlightState.MOVE_SIBLING,
            myConfig.getColors().get("product.roweditor.highlighted.move.sibling.background"));
        myHighlightColors.put(HighlightState.MOVE_MINOR_SIBLING,
            myConfig.getColors().get("product.roweditor.highlighted.move.minor.sibling.background"));
        mySelectionState = SelectionState.UNSELECTED;
        myHighlightState = HighlightState.NO_HIGHLIGHT;
        // Applies the UNSELECTED color, because no highlight is set yet.
        updateBackground();
        myKeyListener = new KeyListener() {

            public void keyPressed(KeyEvent e) {
                // A true result means the subclass consumed the key, and the listener never sees
                // the press; key releases are always forwarded.
                if (onKeyPressed(e)) {
                    return;
                }
                myListener.keyPressed(e);
            }

            public void keyReleased(KeyEvent e) {
                myListener.keyReleased(e);
            }
        };
        // Covers only controls that exist now; subclasses call setKeyListenerForControl for
        // controls they add later.
        setKeyListenerForControl(myContainer);
    }

    protected final AmsterdamConfig getConfig() {
        return myConfig;
    }

    protected final void setKeyListenerForControl(Control control) {
        ListenersSupport.addKeyListenerForHierarchy(control, myKeyListener);
    }

    /**
     * Records the layout data so a later setIndentWidth can shift this control, and records its
     * parent so that parent can be laid out again.
     */
    protected final void addIndentedControl(Control control, GridData gridData) {
        control.setLayoutData(gridData);
        myIndentedControlParents.add(control.getParent());
        myIndentedGridDatas.add(gridData);
    }

    protected Composite createContentPanel(Composite parent, boolean hasFoldButton,
        boolean hasImageEditor, Object contentData
    ) {
        myFoldButton = null;
        // One column per part: a fold button and an image editor give 3 columns, a fold button
        // alone gives 2.
        final GridLayout layout = new GridLayout(1 + (hasFoldButton ? 1 : 0) + (hasImageEditor ? 1 : 0), false);
        layout.marginWidth = MARGIN_WIDTH;
        layout.marginHeight = MARGIN_WIDTH;
        layout.horizontalSpacing = SPACING;
        parent.setLayout(layout);

        if (hasFoldButton) {
            createFoldButton(parent);
            addIndentedControl(getFoldButton(), new GridData(SWT.LEFT, SWT.CENTER, false, true));
        }

        final Composite contentPanel = new Composite(parent, SWT.NONE) {
            // Redrawing the content also repaints the row itself, so the row background stays in
            // step.
            public void redraw() {
                RowEditor.this.redraw();
                super.redraw();
            }
        };
        final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        if (hasFoldButton) {
            contentPanel.setLayoutData(gridData);
        } else {
            addIndentedControl(contentPanel, gridData);
        }
        fillContentPanel(contentPanel, contentData);
        if (hasImageEditor) {
            createImageEditor(parent);
            // The image editor sits in the last column, aligned right.
            getImageEditor().asControl().setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
        }
        return contentPanel;
    }

    public Control asControl() {
        return this;
    }

    public Point getContentMargins() {
        // The panel origin mapped into row coordinates gives the left margin. For a row 300 wide
        // whose panel sits at x 20 with width 250, the result is left 20 and right 30.
        final int left = Display.getCurrent().map(myContentPanel, this, 0, 0).x;
        final int right = getSize().x - left - myContentPanel.getSize().x;
        return new Point(left, right);
    }

    public RowDefinition getRowDefinition() {
        return myRowDefinition;
    }

    protected final RowLayout getRowLayout() {
        return myRowLayout;
    }

    /**
     * Sets the same indent on all recorded layout data, then lays out each recorded parent so the
     * change shows.
     */
    public void setIndentWidth(int indentWidth) {
        for (GridData gridData : myIndentedGridDatas) {
            gridData.horizontalIndent = indentWidth;
        }
        for (Composite indentedParent : myIndentedControlParents) {
            indentedParent.layout();
        }
    }

    /**
     * Creates the fold/unfold button, its images depending on the folded state
     */
    protected final void createFoldButton(Composite parent) {
        // Image names are read from myIsFolded each time the images update, so setFolded only
        // needs to call updateImages. The disabled image is always the unfold one.
        myFoldButton = new ImageDrawnButton(parent, SWT.PUSH, myConfig) {
            protected String getBasicImageName() {
                return myIsFolded ? "product.unfold" : "product.fold";
            }

            protected String getHoverImageName() {
                return myIsFolded ? "product.unfold.hover" : "product.fold.hover";
            }

            protected String getPressedImageName() {
                return myIsFolded ? "product.unfold.pressed" : "product.fold.pressed";
            }

            protected String getDisabledImageName() {
                return "product.unfold.disabled";
            }
        };

        // myFoldButton is already assigned here, so hasFoldButton passes and the images match the
        // folded state.
        setFolded(true);
        myFoldButton.setButtonListener(new ButtonListener() {
            public void buttonPressed() {
                // Presses are ignored while the row is locked or being edited.
                if (isLockedOrEditing()) {
                    return;
                }
                // The state toggles before the listener is told. If the listener clears doit, the
                // toggle is undone: folded becomes unfolded, the listener vetoes, and the row
                // returns to folded.
                setFolded(!myIsFolded);
                final Event event = new Event();
                event.doit = true;
                myListener.foldedChanged(event);
                if (!event.doit) {
                    setFolded(!myIsFolded);
                }
            }
        });
        // The adaptor enables or disables the button, depending on whether the row can unfold.
        myFoldAdaptor.setListener(new RowFoldAdaptorListener() {
            public void setCanUnfold(boolean canUnfold) {
                myFoldButton.setEnabled(canUnfold);
            }
        });
        myFoldButton.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
    }

    protected final ImageDrawnButton getFoldButton() {
        return myFoldButton;
    }

    protected final void createImageEditor(Composite parent) {
        myImageEditor = createImageEditorControl(parent);
        myImageEditor.setListener(new ImageEditorListener() {
            // The edit action is announced before the choose check is passed on, so the listener
            // can prepare before deciding.
            public void beforeChoose(PerformCheck check) {
                getRowEditorListener().beforeEditAction();
                getRowEditorListener().beforePictureChoose(check);
            }

            public void choosed(UploadImageResource resource) {
                getRowEditorListener().beforePictureChooseApplied(resource);
                // The chosen resource is stored through the adaptor on the model set most
                // recently.
                myImageAdaptor.setImageResource(myModel, resource);
            }
        });
        myImageEditor.asControl().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
    }

    protected IImageEditor createImageEditorControl(Composite parent) {
        // The default editor; subclasses can override this to supply another IImageEditor, and the
        // read-only flag is passed on.
        return new ImageSmallEditor(parent, myConfig, myReadOnly);
    }

    private boolean hasFoldButton() {
        if (myFoldButton != null) {
            return true;
        }
        return false;
    }

    public IImageEditor getImageEditor() {
        return myImageEditor;
    }

    @Override
    public void setFolded(boolean isFolded) {
        // Without a fold button the call does nothing, and isFolded keeps its initial true.
        if (!hasFoldButton()) {
            return;
        }

        myIsFolded = isFolded;
        myFoldButton.updateImages();
    }

    @Override
    public boolean isFolded() {
        return myIsFolded;
    }

    public void setSelected(SelectionState selectedState) {
        // Setting the same state again skips the background update.
        if (mySelectionState == selectedState) {
            return;
        }
        mySelectionState = selectedState;
        updateBackground();
    }

    public void setHighlighted(HighlightState highlightState) {
        if (myHighlightState == highlightState) {
            return;
        }
        myHighlightState = highlightState;
        updateBackground();
    }

    private void updateBackground() {
        // A highlight shows only on unselected rows. MAIN selected with MOVE_TARGET highlighted
        // gives the MAIN color; UNSELECTED with MOVE_TARGET gives the move target color.
        setBackground(
            mySelectionState == SelectionState.UNSELECTED
                && myHighlightState != HighlightState.NO_HIGHLIGHT
                    ? myHighlightColors.get(myHighlightState) : mySelectionColors
                        .get(mySelectionState));
    }

    @Override
    public SelectionState getSelected() {
        return mySelectionState;
    }

    @Override
    public void setRowEditorListener(RowEditorListener listener) {
        myListener = listener;
    }

    protected RowEditorListener getRowEditorListener() {
        return myListener;
    }

    @Override
    public void setMouseCursorEnabled(boolean enabled) {
        // A null cursor restores the inherited one, and the NO cursor marks the row as disabled.
        // Only the cursor changes; controls keep their enabled state.
        if (myEnabled == enabled) {
            return;
        }
        myEnabled = enabled;
        myContainer.setCursor(myEnabled ? null : Display.getCurrent().getSystemCursor(
            SWT.CURSOR_NO));
    }

    public void setLocked(boolean locked) {
        // While locked, fold presses are ignored and mouse selection is reported on mouse down
        // only.
        myLocked = locked;
    }

    public boolean getLocked() {
        return myLocked;
    }

    protected final boolean isLockedOrEditing() {
        return myLocked || isEditing();
    }

    public void setModel(Object model) {
        // A null model clears the image editor's resource, and the fold adaptor receives the model
        // only when a fold button exists.
        myModel = model;
        if (getImageEditor() != null) {
            getImageEditor().setResource(
                myModel == null ? null : myImageAdaptor.getImageResource(myModel));
        }
        if (getFoldButton() != null) {
            myFoldAdaptor.setModel(myModel);
        }

    }

    protected final Object getModel() {
        return myModel;
    }

    protected final ControlChecker createMouseBehaviorControlChecker() {
        return new ControlChecker() {
            // Delegates so that subclass overrides of useControlInMouseBehavior take effect.
            public boolean useControl(Control control) {
                return useControlInMouseBehavior(control);
            }
        };
    }

    protected boolean useControlInMouseBehavior(Control control) {
        // Text fields and manually drawn buttons are left out of row mouse selection, so clicks on
        // them do not select the row.
        return !(control instanceof Text) && !(control instanceof ManualDrawnButton);
    }

    /**
     * Return true to consume the press and keep it from the row listener.
     */
    protected abstract boolean onKeyPressed(KeyEvent e);

    /**
     * Called once, from createContentPanel during construction, before any subclass field is
     * initialized.
     */
    protected abstract void fillContentPanel(Composite contentPanel, Object contentData);

}
