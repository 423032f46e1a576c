/*
 * Builds and drives the unfolded editor for one product item: a title bar with an optional fold
 * button, and a content area where a six-column grid of labelled field editors, link rows and an
 * out-of-stock check sits to the left of an image editor. Subclasses supply the fields through
 * createFields, and each Field adds itself to myFields. The constructor then hands every field's
 * column editor to an anonymous RowEditorBehaviorWithModel, which decides which editor a click or
 * key activates and saves edits. Each setModel call refreshes the title, every link's visibility
 * and text, and the out-of-stock check, then picks the link arrangement from a static registry
 * keyed by the set of visible link IDs. Link presses and the out-of-stock check are sent to the
 * current owner, the one added last through setOwner, and that owner also decides whether the
 * editor is visible.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.RowEditorListener;
import com.norlelix.ui.atom.ControlActivationChecker;
import com.norlelix.ui.atom.IManualDrawnLabel;
import com.norlelix.ui.atom.ManualDrawnCheck;
import com.norlelix.ui.atom.ManualDrawnLabel;
import com.norlelix.ui.atom.ManualDrawnSafeLabel;
import com.norlelix.ui.atom.PerformCheck;
import com.norlelix.ui.atom.StyleButtonPanel;
import com.norlelix.ui.atom.StyledEditor;
import com.norlelix.ui.atom.button.ManualDrawnButton;
import com.norlelix.ui.atom.button.ShortenLinkButton;
import com.norlelix.ui.atom.rowedit.ColumnAppearance;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.ColumnEditor;
import com.norlelix.ui.atom.rowedit.EditSameColumnEventData;
import com.norlelix.ui.atom.rowedit.IColumnEditor;
import com.norlelix.ui.atom.rowedit.ImageEditor;
import com.norlelix.ui.atom.rowedit.InnerDescriptionEditor;
import com.norlelix.ui.atom.rowedit.LabelColumnEditor;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.atom.rowedit.RowEditor;
import com.norlelix.ui.atom.rowedit.RowEditorBehavior;
import com.norlelix.ui.atom.rowedit.RowEditorBehaviorWithModel;
import com.norlelix.ui.atom.rowedit.RowFoldAdaptor;
import com.norlelix.ui.atom.rowedit.TextEditor;
import com.norlelix.ui.atom.rowedit.TextEditorModel;
import com.norlelix.ui.atom.rowedit.TextEditorToolTipRequestorLabel;
import com.norlelix.ui.atom.tooltip.ToolTipProvider;
import com.norlelix.ui.atom.tooltip.ToolTipRequestorAlways;
import com.norlelix.ui.atom.tooltip.ToolTipRequestorDefaultDelayed;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Subclasses decide which fields exist, the title text and its font, and whether the codes link
 * shows; everything else about layout, linking and editing is fixed here.
 */
public abstract class UnfoldedItemEditor extends RowEditor
    implements AmsterdamColors.ProductConfig.UnfoldedConfig, AmsterdamColors.ProductConfig.RowEditorConfig, AmsterdamColors.CommonConfig
{
    protected static final boolean PACKAGES_ENABLED = false;

    private static final int HORIZONTAL_SPACING = 2;
    private static final int TITLE_MARGIN_WIDTH = 1, TITLE_MARGIN_HEIGHT = 3;
    private static final int TITLE_HEIGHT = 26;
    private static final int TITLE_SPACING = 5, HAS_FOLD_BUTTON_TITLE_MARGIN_LEFT = 0, HAS_NOT_FOLD_BUTTON_TITLE_MARGIN_LEFT = 2;

    /**
     * Spacing of the fields grid, which holds field rows, link rows and the out-of-stock check
     * alike.
     */
    private static final int FIELDS_MARGIN_HEIGHT = 1, FIELDS_HORIZONTAL_SPACING = 4, FIELDS_VERTICAL_SPACING = 1;
    /**
     * A field label in column index 1 gets COLUMNS_MARGIN_LEFT as its indent, and any other field
     * label gets COLUMNS_SPACING. A link label gets COLUMNS_SPACING unless its layout marks it as
     * the first in its row.
     */
    private static final int COLUMNS_MARGIN_LEFT = 1, COLUMNS_SPACING = 10;
    private static final int OUT_OF_STOCK_COLUMN_OFFSET = -1;
    private static final int LABEL_BUTTON_BORDER_WIDTH = 1;
    private static final int LABEL_BUTTON_MARGIN_WIDTH = 1;

    /**
     * Lower bound on a link's width in the grid, so a short or empty link text still leaves a
     * clickable area.
     */
    private static final int MIN_LINK_WIDTH = 50;

    private static final int DESCRIPTION_LABEL_INDENT = 0;

    /**
     * Given to the description label as its estimation text; the tooltip check in DescriptionField
     * compares the label's real height with the estimate for its current width.
     */
    private static final String DESCRIPTION_ESTIMATION_TEXT = "\n\n\n\n";

    /**
     * Registry of link arrangements, keyed by the set of link IDs each one places. The keys are
     * the layouts' own keySet views, and lookups with a HashSet still match because Set equality
     * compares elements. This field is declared before ourEstimationLayout, whose construction
     * already registers into it during static initialization, so it must not be moved below it.
     */
    private final static Map<Set<String>, LinkLayout> ourLinkLayouts = new HashMap<Set<String>, LinkLayout>();
    /**
     * Used by setLinkLayout whenever the set of visible links has no registered entry.
     */
    private static final LinkLayout ourDefaultLayout;
    /**
     * Applied by setEstimationLayout. It also registers under the key {Variants, Options}, so
     * updateFieldsPanelLayout picks it too when exactly those two links are visible.
     */
    private static final LinkLayout ourEstimationLayout = new LinkLayout()
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected void createDatas()
        {
            put("Variants", new LinkLayoutData(true, 2));
            put("Options", new LinkLayoutData(true, 3));
        };
    };

    // every layout registers itself in ourLinkLayouts on construction
    static
    {
        // Each layout maps a link ID to LinkLayoutData(starts a row, span in label-and-link
        // pairs). For example, Options with span 2 gives its link 2 * 2 - 1 = 3 grid cells.
        // Constructing the layout is enough to register it.
        new LinkLayout()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createDatas()
            {
                put("Variants", new LinkLayoutData(true, 2));
                put("Options", new LinkLayoutData(true, 2));
                put("Classes", new LinkLayoutData(false, 1));
            }
        };
        new LinkLayout()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createDatas()
            {
                put("Variants", new LinkLayoutData(true, 2));
                put("Options", new LinkLayoutData(true, 2));
                put("Codes", new LinkLayoutData(false, 1));
            }
        };
        new LinkLayout()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createDatas()
            {
                put("Variants", new LinkLayoutData(true, 2));
                put("Options", new LinkLayoutData(true, 1));
                put("Classes", new LinkLayoutData(false, 1));
                put("Codes", new LinkLayoutData(false, 1));
            }
        };
        new LinkLayout()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createDatas()
            {
                put("Variants", new LinkLayoutData(true, 1));
                put("Ingredients", new LinkLayoutData(false, 1));
                put("Options", new LinkLayoutData(true, 1));
                put("Toppings", new LinkLayoutData(false, 2));
            }
        };
        new LinkLayout()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createDatas()
            {
                put("Variants", new LinkLayoutData(true, 1));
                put("Ingredients", new LinkLayoutData(false, 1));
                put("Options", new LinkLayoutData(true, 1));
                put("Toppings", new LinkLayoutData(false, 1));
                put("Classes", new LinkLayoutData(false, 1));
            }
        };
        new LinkLayout()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createDatas()
            {
                put("Variants", new LinkLayoutData(true, 1));
                put("Ingredients", new LinkLayoutData(false, 1));
                put("Options", new LinkLayoutData(true, 1));
                put("Toppings", new LinkLayoutData(false, 1));
                put("Codes", new LinkLayoutData(false, 1));
            }
        };
        new LinkLayout()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createDatas()
            {
                put("Variants", new LinkLayoutData(true, 1));
                put("Ingredients", new LinkLayoutData(false, 1));
                put("Options", new LinkLayoutData(true, 1));
                put("Toppings", new LinkLayoutData(false, 1));
                put("Classes", new LinkLayoutData(false, 1));
                put("Codes", new LinkLayoutData(true, 3));
            }
        };
        // This is the only layout that names every key, and it is kept both as the fallback and as
        // a registered entry.
        ourDefaultLayout = new LinkLayout()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createDatas()
            {
                put("Variants", new LinkLayoutData(true, 1));
                put("Ingredients", new LinkLayoutData(false, 1));
                put("Options", new LinkLayoutData(true, 1));
                put("Toppings", new LinkLayoutData(false, 1));
                put("Classes", new LinkLayoutData(false, 1));
                put("Codes", new LinkLayoutData(true, 1));
                put("PackageElements", new LinkLayoutData(true, 1));
            }
        };
    }

    /**
     * Pairs a caption label with a link button in the fields panel for one link ID. It shows the
     * link text from its LinkSupport for the current item and forwards presses to the owner
     * through onLinkPressed.
     */
    private abstract class LinkContainer
    {
        private ManualDrawnLabel myLabel;
        private ShortenLinkButton myLink;

        public LinkContainer(String labelText)
        {
            // The label and the link are created here, one right after the other. GridLayout
            // places children in creation order, so the container's cells follow every control
            // created before it.
            myLabel = createFixedText(myFieldsPanel, labelText);
            myLabel.setLayoutData(createLabelGridData());
            myLink = createLink();
            myLink.setButtonListener(new ButtonListener()
            {
                @Override
                public void buttonPressed()
                {
                	// The listener is told before the owner's edit action runs.
                	getRowEditorListener().beforeEditAction();
                	onLinkPressed();
                }
            });
        }

        public void updateLink()
        {
            updateLink(true);
        }

        /**
         * Hiding a control also sets exclude, so the grid gives no space to a hidden link row; the
         * caller still has to lay out the panel.
         */
        public void setVisible(boolean visible)
        {
            myLabel.setVisible(visible);
            getLabelGridData().exclude = !visible;
            myLink.setVisible(visible);
            getLinkGridData().exclude = !visible;
        }

        /**
         * Visibility comes from showLink. Link text is only refreshed while the link is visible,
         * and it stays empty when there is no model.
         */
        public void updateLink(boolean doLayout)
        {
            boolean visible = showLink();
            setVisible(visible);
            if (visible)
                myLink.setStyledText(getModelAsItem() == null ? ""
                        : getLinkSupport().getLinkText(getModelAsItem()));
            // updateFieldsPanelLayout calls back into this method with doLayout false, which keeps
            // the refresh from re-entering itself.
            if (doLayout)
                updateFieldsPanelLayout(this);
        }

        public Point getLinkLocation()
        {
            return myLink.getLocation();
        }

        public GridData getLabelGridData()
        {
            return (GridData) myLabel.getLayoutData();
        }

        public GridData getLinkGridData()
        {
            return (GridData) myLink.getLayoutData();
        }

        /**
         * No indent is set here; LinkLayoutData.updateLinkContainer sets it whenever a layout is
         * applied.
         */
        protected GridData createLabelGridData()
        {
            return new GridData(SWT.FILL, SWT.CENTER, false, false);
        }

        /**
         * Shown unless a container overrides this method; Ingredients, Toppings and Codes override
         * it with their own conditions.
         */
        public boolean showLink()
        {
            return true;
        }

        protected abstract void onLinkPressed();
        protected abstract LinkSupport getLinkSupport();
    }

    /**
     * Placement of one link in a layout: whether its label starts a row and how many
     * label-and-link column pairs it covers.
     */
    private static class LinkLayoutData
    {
        private final boolean myIsFirstColumn;
        private final int myColumnSpan;

        public LinkLayoutData(boolean firstColumn, int columnSpan)
        {
            myIsFirstColumn = firstColumn;
            myColumnSpan = columnSpan;
        }

        public void updateLinkContainer(LinkContainer linkContainer)
        {
            // A link that starts a row gets no label indent. Any other link gets COLUMNS_SPACING,
            // which separates it from the previous pair on the same row.
            linkContainer.getLabelGridData().horizontalIndent = myIsFirstColumn ? 0 : COLUMNS_SPACING;
            // The link also absorbs the label cells of the pairs it spans: 1 pair gives 1 cell, 2
            // pairs give 3 cells, 3 pairs give 5 cells.
            linkContainer.getLinkGridData().horizontalSpan = myColumnSpan * 2 - 1;
        }
    }

    /**
     * Link arrangement keyed by link ID. The constructor runs the subclass's createDatas and then
     * registers the map under its own key set, so a later layout with the same set of IDs replaces
     * an earlier one.
     */
    private static abstract class LinkLayout extends HashMap<String, LinkLayoutData>
    {
        public LinkLayout()
        {
            createDatas();
			ourLinkLayouts.put(keySet(), this);
        }

        protected abstract void createDatas();
    }

    private final EnumAttributesLinkSupport myAttributesLinkSupport;
    private final OptionsLinkSupport myOptionsLinkSupport;
    private final IngredientsLinkSupport myIngredientsLinkSupport;
    private final ToppingsLinkSupport myToppingsLinkSupport;
    private final ClassesLinkSupport myClassesLinkSupport;
    private final CodesLinkSupport myCodesLinkSupport;
    private final RowEditorBehaviorWithModel myBehavior;
    private final Composite myOuterComposite;
    private final Point myFoldedContentMargins;
    private ManualDrawnLabel myTitleLabel;
    /**
     * Owners in the order they were set; the last one is the active owner and the others serve as
     * fallbacks after unsetOwner.
     */
    private LinkedList<ItemUniqueEditorOwner> myOwners = new LinkedList<ItemUniqueEditorOwner>();
    /**
     * Keyed by the same link IDs that LinkLayout uses, so a layout's keys select the containers it
     * places.
     */
    private Map<String, LinkContainer> myLinkContainers;
    private Composite myFieldsPanel;
    private ArrayList<Field> myFields;
    private ManualDrawnCheck myOutOfStockCheck;
    /**
     * Lets doNotifyOnBeforeLeft tell whether focus is moving to the out-of-stock check.
     */
    private ControlActivationChecker myOutOfStockActivationChecker;
    /**
     * Its horizontalIndent is set through addIndentedControl and is added into getContentMargins.
     */
    private GridData myFieldsPanelGridData;
    private Composite myTitlePanel;
    private Composite myContentPanel;
    /**
     * The layout applied last. setLinkLayout compares it by identity to skip reapplying grid data.
     */
    private LinkLayout myLinkLayout;
	/**
	 * Read by showLink of the Ingredients and Toppings containers.
	 */
	private boolean myAdditionalIngredientLinksVisible = true;

    public UnfoldedItemEditor(Composite parent,
                              AmsterdamConfig config,
                              RowFoldAdaptor foldAdaptor,
                              RowDefinition rowDefinition,
                              EnumAttributesLinkSupport attributesLinkSupport,
                              OptionsLinkSupport optionsLinkSupport,
                              ToppingsLinkSupport toppingsLinkSupport,
                              IngredientsLinkSupport ingredientsLinkSupport,
                              ClassesLinkSupport classesLinkSupport,
                              CodesLinkSupport codesLinkSupport,
                              Point foldedContentMargins)
    {
        // The read-only flag is passed to the base row editor, the behavior and the image editor
        // alike, so every editing path follows the same mode.
        super(parent, config, foldAdaptor, new ItemImageAdaptor(), rowDefinition, null, null, ModeManager.getInstance().isProductTabReadOnly());
        myOuterComposite = parent;
        myAttributesLinkSupport = attributesLinkSupport;
        myOptionsLinkSupport = optionsLinkSupport;
        myToppingsLinkSupport = toppingsLinkSupport;
        myIngredientsLinkSupport = ingredientsLinkSupport;
        myClassesLinkSupport = classesLinkSupport;
        myCodesLinkSupport = codesLinkSupport;
        myFoldedContentMargins = foldedContentMargins;
        // The behavior keeps the editing state: which column editor is active, how a click chooses
        // one and what saving does.
        myBehavior = new RowEditorBehaviorWithModel(ModeManager.getInstance().isProductTabReadOnly())
        {
            // True while the fields are in edit mode, that is, while some column editor has been
            // entered.
            private boolean myAreFieldsEdited = false;

            @Override
            protected RowEditorListener getRowEditorListener()
            {
                return UnfoldedItemEditor.this.getRowEditorListener();
            }

            @Override
            protected void enterEditor(IColumnEditor columnEditor, boolean setCaretAtBegin)
            {
                // A null editor means leaving edit mode. Only a switch between editing and not
                // editing updates every column editor; while editing continues, only the new
                // editor is activated.
                boolean newAreFieldsEdited = columnEditor != null;
                if (newAreFieldsEdited != myAreFieldsEdited)
                {
                    myAreFieldsEdited = newAreFieldsEdited;
                    for (IColumnEditor iColumnEditor : getColumnEditors())
                        iColumnEditor.setEditing(myAreFieldsEdited, iColumnEditor == columnEditor, setCaretAtBegin);
                }
                else if (myAreFieldsEdited)
                    columnEditor.activateEditor(setCaretAtBegin);
            }

            @Override
            protected void leaveEditor(IColumnEditor columnEditor)
            {
            }

            // Chooses the editor for a click: the closest field when the click is over the fields
            // panel, otherwise the Description column, otherwise the first column editor.
            @Override
            protected IColumnEditor getNearestEditor(Event event)
            {
                Point pointAtFieldsPanel = new Point(0, 0);
                if (isOverFieldsPanel(event, pointAtFieldsPanel))
                {
                    // calculate nearest field editor and activate it - as mouse pointer is over fields panel
                    int minDistance = 0;
                    IColumnEditor result = null;
                    for (IColumnEditor columnEditor : getColumnEditors())
                    {
                        int currentDistance = columnEditor.getDistanceTo(pointAtFieldsPanel);
                        if (result == null || currentDistance < minDistance)
                        {
                            result = columnEditor;
                            minDistance = currentDistance;
                        }
                    }
                    return result;
                }
                else
                {
                    // activate description field editor - as mouse pointer is not over fields panel
                    for (IColumnEditor columnEditor : getColumnEditors())
                        if ("Description".equals(columnEditor.getDefinition().getName()))
                            return columnEditor;
                }
                // With no column editors at all, next() would throw NoSuchElementException.
                return getColumnEditors().iterator().next();
            }

            @Override
            protected boolean save()
            {
                // The title is refreshed after every save, since a saved field can change what
                // getTitle returns.
                boolean result = super.save();
                updateTitle();
                return result;
            }
        };
        // myFields and myFieldsPanel are only assigned in createContentPanel, so that method must
        // have run by the time the super constructor returns; otherwise this loop throws
        // NullPointerException.
        for (Field field : myFields)
            myBehavior.addColumnEditor(field.getColumnEditor());

        // Six columns hold three label-and-editor pairs per row, which is what the span formulas
        // in Field and LinkLayoutData count in.
        GridLayout gridLayout = new GridLayout(6, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = FIELDS_MARGIN_HEIGHT;
        gridLayout.horizontalSpacing = FIELDS_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = FIELDS_VERTICAL_SPACING;
        myFieldsPanel.setLayout(gridLayout);
    }

    /**
     * Nothing is refreshed here; the new value takes effect at the next updateLink or setModel.
     */
    public void setAdditionalIngredientLinksVisible(boolean additionalIngredientLinksVisible)
	{
    	myAdditionalIngredientLinksVisible = additionalIngredientLinksVisible;
	}

	/**
	 * The x margin adds the fields panel's indent to the folded margins, so content lines up with
	 * its folded form.
	 */
	@Override
    public Point getContentMargins()
    {
        return new Point(myFoldedContentMargins.x + myFieldsPanelGridData.horizontalIndent,
                myFoldedContentMargins.y);
    }

    /**
     * Description editors and the out-of-stock check handle their own mouse input, so the generic
     * row mouse handling leaves them out.
     */
    @Override
    protected boolean useControlInMouseBehavior(Control control)
    {
        return super.useControlInMouseBehavior(control)
               && !(control instanceof InnerDescriptionEditor)
               && !(control instanceof ManualDrawnCheck);
    }

    /**
     * While editing, the click is consumed (false): over the upper fields area it moves editing to
     * the nearest field, anywhere else it ends editing. When not editing it returns true.
     */
    public boolean beforeMouseDownDispatched(Event event)
    {
        if (isEditing())
        {
        	if (isOverFieldsPanel(event, null))
        		myBehavior.setCurrentEditor(event);
        	else
        		myBehavior.finishEditing(true);
        	return false;
        }
        else
            return true;
    }

    /**
     * Returns true only if the event's widget is the fields panel or lies inside it, and the point
     * lies above the top of the out-of-stock check. When pointAtFieldsPanel is given, it also
     * receives the point in fields-panel coordinates.
     */
    private boolean isOverFieldsPanel(Event event, Point pointAtFieldsPanel)
    {
        Control control = (Control) event.widget;
        // The walk stops at this editor or at the fields panel, so the event widget is expected to
        // lie within this editor.
        while (control != this && control != myFieldsPanel)
            control = control.getParent();

        // The event coordinates are relative to the clicked widget. Mapping them into the fields
        // panel makes distances and the check's y comparable.
        Point actionPoint = Display.getCurrent().map((Control) event.widget, myFieldsPanel,
                event.x, event.y);
        if (pointAtFieldsPanel != null)
        {
            pointAtFieldsPanel.x = actionPoint.x;
            pointAtFieldsPanel.y = actionPoint.y;
        }
        // Rows at or below the check's top, such as the later link rows, do not count as the
        // fields area.
        if (control == myFieldsPanel && actionPoint.y < myOutOfStockCheck.getLocation().y)
            return true;
        else
            return false;
    }

    /**
     * Builds the whole body: a title panel of fixed height over a content panel that holds the
     * fields panel and the image editor. It returns the fields panel as the content panel.
     */
    @Override
    protected Composite createContentPanel(Composite parent, boolean hasFoldButton,
                                           boolean hasImageEditor, Object contentData)
    {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        parent.setLayout(gridLayout);

        myTitlePanel = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL, SWT.TOP, true, false);
        gridData.heightHint = TITLE_HEIGHT;
        myTitlePanel.setLayoutData(gridData);
        myTitlePanel.setBackground(getConfig().getColors().get("product.unfolded.title-background"));

        // One column for the title label, plus one more for the fold button when there is one.
        gridLayout = new GridLayout((hasFoldButton ? 1 : 0) + 1, false);
        gridLayout.marginWidth = TITLE_MARGIN_WIDTH;
        gridLayout.marginLeft = hasFoldButton ? HAS_FOLD_BUTTON_TITLE_MARGIN_LEFT : HAS_NOT_FOLD_BUTTON_TITLE_MARGIN_LEFT;
        gridLayout.marginHeight = TITLE_MARGIN_HEIGHT;
        gridLayout.horizontalSpacing = TITLE_SPACING;
        myTitlePanel.setLayout(gridLayout);

        if (hasFoldButton)
        {
            createFoldButton(myTitlePanel);
            addIndentedControl(getFoldButton(), new GridData(SWT.LEFT, SWT.CENTER, false, true));
        }

        myTitleLabel = new ManualDrawnLabel(myTitlePanel);
        myTitleLabel.setFont(getTitleFont());
        myTitleLabel.setForeground(getConfig().getColors().get("product.roweditor.text.darker"));
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        // With a fold button, only the fold button goes through addIndentedControl; without one,
        // the title label does.
        if (hasFoldButton)
        {
            myTitleLabel.setLayoutData(gridData);
        }
        else
            addIndentedControl(myTitleLabel, gridData);

        myContentPanel = new Composite(parent, SWT.NONE);
        myContentPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // fields panel on the left, image editor on the right
        gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = HORIZONTAL_SPACING;
        myContentPanel.setLayout(gridLayout);

        // Created before the image editor, so it takes the left column of the two.
        myFieldsPanel = new Composite(myContentPanel, SWT.NONE);
        myFieldsPanelGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        addIndentedControl(myFieldsPanel, myFieldsPanelGridData);

        myFields = new ArrayList<Field>();
        // myFields must exist first, because each Field constructor adds itself to it.
        createFields();

        createImageEditor(myContentPanel);
        // The image editor spans two rows of the content grid and is centred vertically.
        getImageEditor().asControl().setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 2));

        // From here on, creation order fixes the grid order: Variants, Ingredients, the
        // out-of-stock check, Options, Toppings, Classes, then Codes, all after the fields.
        myLinkContainers = new HashMap<String, LinkContainer>();
        myLinkContainers.put("Variants", new LinkContainer(Messages
                .getString("UnfoldedItemEditor.attributes")) //$NON-NLS-1$
        {
            @Override
            protected CollectionLinkSupport getLinkSupport()
            {
                return myAttributesLinkSupport;
            }

            @Override
            protected void onLinkPressed()
            {
                getOwner().editAttributes();
            }
        });
        myLinkContainers.put("Ingredients", new LinkContainer(Messages
                .getString("UnfoldedItemEditor.base_ingredients")) //$NON-NLS-1$
        {
            @Override
            protected LinkSupport getLinkSupport()
            {
                return myIngredientsLinkSupport;
            }

            @Override
            protected void onLinkPressed()
            {
                getOwner().editIngredients();
            }

			@Override
			public boolean showLink()
			{
				return myAdditionalIngredientLinksVisible;
			}
        });
        // The check sits in the grid between the Ingredients and Options rows, spans two cells and
        // is indented by 9. Its top edge also marks the lower bound of the fields area in
        // isOverFieldsPanel.
        myOutOfStockCheck = new ManualDrawnCheck(myFieldsPanel, getConfig(), false, SWT.CENTER,
                                                 SWT.RIGHT);
        applyFixedTextStyle(myOutOfStockCheck);
        myOutOfStockCheck.setText(Messages.getString("UnfoldedItemEditor.out_of_stock")); //$NON-NLS-1$
        gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gridData.horizontalIndent = 9;
        myOutOfStockCheck.setLayoutData(gridData);

        myOutOfStockCheck.setListener(new ButtonListener()
        {
            @Override
            public void buttonPressed()
            {
            	getRowEditorListener().beforeEditAction();

            	// The model is changed first, so the owner sees the new value. If the owner clears
            	// doIt, both the model and the check go back to the old value.
            	boolean oldValue = getModelAsItem().isOutOfStock();
                getModelAsItem().setOutOfStock(myOutOfStockCheck.getChecked());

                PerformCheck check = new PerformCheck();
                getOwner().editOutOfStock(check);
                if (!check.doIt)
                {
                    getModelAsItem().setOutOfStock(oldValue);
                    myOutOfStockCheck.setChecked(oldValue);
                }
            }
        });

		// In read-only mode the check is disabled but still shows the model's value.
		if (ModeManager.getInstance().isProductTabReadOnly())
			myOutOfStockCheck.setEnabled(false);

        myOutOfStockActivationChecker = new ControlActivationChecker(myOutOfStockCheck);

        // The tooltip requestor is registered with the shared provider once, when the panel is
        // built.
        ToolTipRequestorAlways outOfStockToolTipRequestor = new ToolTipRequestorDefaultDelayed(
                myOutOfStockCheck)
        {
            @Override
            public boolean apply2hierarchy()
            {
                return true;
            }
        };
        outOfStockToolTipRequestor.setText(Messages
                .getString("UnfoldedItemEditor.out_of_stock_tooltip"));
        ToolTipProvider.getInstance().addRequestor(outOfStockToolTipRequestor);

        myLinkContainers.put("Options", new LinkContainer(Messages
                .getString("UnfoldedItemEditor.options")) //$NON-NLS-1$
        {
            @Override
            protected LinkSupport getLinkSupport()
            {
                return myOptionsLinkSupport;
            }

            @Override
            protected void onLinkPressed()
            {
                getOwner().editOptions();
            }
        });

        myLinkContainers.put("Toppings", new LinkContainer(Messages
                .getString("UnfoldedItemEditor.extra_toppings")) //$NON-NLS-1$
        {
            @Override
            protected LinkSupport getLinkSupport()
            {
                return myToppingsLinkSupport;
            }

            @Override
            protected void onLinkPressed()
            {
                getOwner().editToppings();
            }

			@Override
			public boolean showLink()
			{
				return myAdditionalIngredientLinksVisible;
			}
        });

        myLinkContainers.put("Classes", new LinkContainer(Messages
                .getString("UnfoldedItemEditor.sizes")) //$NON-NLS-1$
        {
            @Override
            protected LinkSupport getLinkSupport()
            {
                return myClassesLinkSupport;
            }

            @Override
            protected void onLinkPressed()
            {
                getOwner().editClasses();
            }

            // Same result as the inherited showLink, so the Classes link is shown in every state.
            @Override
            public boolean showLink()
            {
                return true;
            }
        });
        myLinkContainers.put("Codes", new LinkContainer(Messages
                .getString("UnfoldedItemEditor.codes")) //$NON-NLS-1$
        {
            @Override
            protected LinkSupport getLinkSupport()
            {
                return myCodesLinkSupport;
            }

            @Override
            protected void onLinkPressed()
            {
                getOwner().editCodes();
            }

            @Override
            public boolean showLink()
            {
                return showCodesLink();
            }
        });

        // The base row editor receives the fields panel as the content panel, while the title and
        // image stay outside it.
        return myFieldsPanel;
    }

    /**
     * Refreshes every link without relayout, collects the IDs whose showLink is true and applies
     * the layout registered for that exact set. For example, with Ingredients, Toppings and Codes
     * hidden, the set {Variants, Options, Classes} selects the first layout in the static block.
     */
    private void updateFieldsPanelLayout(LinkContainer excludeLinkUpdate)
    {
        for (LinkContainer linkContainer : myLinkContainers.values())
            linkContainer.updateLink(false);
        Set<String> visibleLinks = new HashSet<String>();
        for (Map.Entry<String, LinkContainer> id2container : myLinkContainers.entrySet())
            if (id2container.getValue().showLink())
                visibleLinks.add(id2container.getKey());
        // An unregistered set is logged and falls through to ourDefaultLayout inside
        // setLinkLayout.
        if (!ourLinkLayouts.containsKey(visibleLinks))
            LogUtil.error("Default layout is used for links set: " + visibleLinks);
        setLinkLayout(ourLinkLayouts.get(visibleLinks));
    }

    /**
     * A null argument falls back to the default layout. Grid data is reapplied only when the
     * layout object changes.
     */
    private void setLinkLayout(LinkLayout linkLayout)
    {
        if (linkLayout == null)
            linkLayout = ourDefaultLayout;

        if (myLinkLayout != linkLayout)
        {
            myLinkLayout = linkLayout;
            for (String linkEnumID : myLinkLayout.keySet())
                myLinkLayout.get(linkEnumID).updateLinkContainer(myLinkContainers.get(linkEnumID));
        }
        // The panel is laid out on every call, because visibility may have changed even when the
        // layout is the same.
        myFieldsPanel.layout();
    }

    /**
     * Shows exactly the links named in ourEstimationLayout, hides the rest and applies that
     * layout; link texts are not refreshed.
     */
    public void setEstimationLayout()
    {
        for (Map.Entry<String, LinkContainer> id2container : myLinkContainers.entrySet())
        {
            id2container.getValue().setVisible(ourEstimationLayout.keySet().contains(id2container.getKey()));
        }
        setLinkLayout(ourEstimationLayout);
    }

    /**
     * Creates a link in the fields panel that grabs spare width but never gets less than
     * MIN_LINK_WIDTH, in small text with basic and hover colours and its own tooltip.
     */
    private ShortenLinkButton createLink()
    {
        ShortenLinkButton result = new ShortenLinkButton(myFieldsPanel, getConfig(), true, false);
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gridData.minimumWidth = MIN_LINK_WIDTH;
        result.setLayoutData(gridData);

        result.setFont(getConfig().getFonts().get("amsterdam.fonts.smallText"));
        result.setForeground("state.basic", getConfig().getColors().get("common.link.basic"));
        result.setForeground("state.hover", getConfig().getColors().get("common.link.hover"));

        result.createTooltip();
        return result;
    }

    /**
     * The caption is passed through the fixed_text message pattern and right-aligned, so labels
     * sit flush against the control that follows them.
     */
    protected final ManualDrawnLabel createFixedText(Composite parent, String caption)
    {
        ManualDrawnLabel result = new ManualDrawnLabel(parent);
        applyFixedTextStyle(result);
        result.setText(Messages.getString("UnfoldedItemEditor.fixed_text", caption));
        result.setAlignment(SWT.RIGHT);
        return result;
    }

    private void applyFixedTextStyle(Control control)
    {
        control.setFont(getFixedTextFont());
        control.setForeground(getFixedTextColor());
    }

    protected final Font getFixedTextFont()
    {
        return getConfig().getFonts().getBold("amsterdam.fonts.smallText");
    }

    protected final Color getFixedTextColor()
    {
        return getConfig().getColors().get("product.unfolded.fixed-text");
    }

    /**
     * linkEnumID must be one of the six container keys; any other ID finds no container.
     */
    public void updateLink(String linkEnumID)
    {
        myLinkContainers.get(linkEnumID).updateLink();
    }

    public void updateOutOfStock()
    {
        // Without a model the check is shown unchecked.
        myOutOfStockCheck.setChecked(getModelAsItem() == null ? false : getModelAsItem().isOutOfStock());
    }

    /**
     * Runs the full setModel refresh again with the current model.
     */
    public void updateAll()
    {
        setModel(getModel());
    }

    @Override
    protected void fillContentPanel(Composite parent, Object contentData)
    {
        // no-op: do nothing: content panel is filled in createContentPanel method (with fields panel)
    }

    protected abstract void createFields();
    protected abstract Font getTitleFont();
    protected abstract String getTitle();

	protected abstract boolean showPackageElementsLink();
	protected abstract boolean showCodesLink();

    @Override
    protected ImageEditor createImageEditorControl(Composite parent)
    {
        // Replaces the default image editor with the wider variant defined below.
        return new ImageBigEditor(parent, getConfig());
    }

    /**
     * Image editor IMAGE_WIDTH pixels wide, with the load and clear buttons stacked on the right.
     */
    public class ImageBigEditor extends ImageEditor
    {
        public static final int IMAGE_WIDTH = 80;
        public static final int SPACING = 2;
        public static final int MARGIN_RIGHT = 2;

        public ImageBigEditor(Composite parent, AmsterdamConfig config)
        {
            super(parent, config, IMAGE_WIDTH, ModeManager.getInstance().isProductTabReadOnly());
        }

        @Override
        protected void createContent()
        {
            GridLayout gridLayout = new GridLayout(1, false);
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
            gridLayout.marginRight = MARGIN_RIGHT;
            gridLayout.verticalSpacing = SPACING;
            setLayout(gridLayout);

            createLoadButton();
            getLoadButton().setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
            createClearButton();
            getClearButton().setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        }
    }

    @Override
    public boolean isEditing()
    {
        return myBehavior.isEditing();
    }

    @Override
    protected boolean onKeyPressed(KeyEvent event)
    {
        return myBehavior.onKeyPressed(event);
    }

    @Override
    public void setSiblingSelected(boolean isSiblingSelected)
    {
        // no-op
    }

    @Override
    public boolean startColumnEditing(String columnName, String columnValue, boolean force)
    {
        return myBehavior.startColumnEditing(columnName, columnValue, force);
    }

    @Override
    public boolean startEditing(String columnName, Event event)
    {
        return myBehavior.startEditing(columnName, event);
    }

    @Override
    public void finishEditing(boolean force)
    {
        myBehavior.finishEditing(!force);
    }

    /**
     * Removing the owner first keeps it from appearing twice and moves it to the end, where it
     * becomes the active owner.
     */
    public void setOwner(ItemUniqueEditorOwner owner)
    {
        myOwners.remove(owner);
        myOwners.add(owner);
        updateVisibility();
    }

    /**
     * If the removed owner was the last one, the previous owner becomes active again.
     */
    public void unsetOwner(ItemUniqueEditorOwner owner)
    {
        myOwners.remove(owner);
        updateVisibility();
    }

    /**
     * Visible only when there is an owner and that owner reports the editor as visible.
     * beforeVisibilityChanged runs only on a real change, just before it is applied.
     */
    public void updateVisibility()
    {
        boolean newVisible = !myOwners.isEmpty() && getOwner().isItemUniqueEditorVisible();
        if (newVisible == getVisible())
            return;

        beforeVisibilityChanged(newVisible);

        setVisible(newVisible);
    }

    protected void beforeVisibilityChanged(boolean visible)
    {
		// no-op
	}

    public ItemUniqueEditorOwner getOwner()
    {
        // Returns null when no owner is set.
        return myOwners.peekLast();
    }

    @Override
    public void setModel(Object model)
    {
        // The base model is stored first, because the title, the links and the out-of-stock check
        // below all read it back through getModel. The behavior gets the model last.
        super.setModel(model);

        updateTitle();

        updateFieldsPanelLayout(null);
        updateOutOfStock();

        myBehavior.setModel(model);
    }

    private void updateTitle()
    {
        myTitleLabel.setText(getTitle());
    }

    protected final Item getModelAsItem()
    {
        // The model is expected to be an Item or null; any other type fails this cast.
        return (Item) getModel();
    }

    public void setStyleButtonPanel(StyleButtonPanel styleButtonPanel)
    {
        // Only description fields get the style button panel.
        for (Field field : myFields)
            if (field instanceof DescriptionField)
                ((DescriptionField) field).setStyleButtonPanel(styleButtonPanel);
    }

    protected final Composite getContentPanel()
    {
        return myContentPanel;
    }

    protected final RowEditorBehavior getRowEditorBehavior()
    {
        return myBehavior;
    }

    /**
     * Forwards the before-leave check to the behavior, which can block leaving the current column.
     */
    protected final void doNotifyOnBeforeLeft(PerformCheck check)
    {
        // leaving towards the out-of-stock check is not reported
        if (myOutOfStockActivationChecker.isActive())
            return;
        myBehavior.beforeColumnLeft(check);
    }

    /**
     * Multi-line description field: its label fills the cell and can show styled text, and its
     * editor grows vertically.
     */
    protected class DescriptionField extends Field
    {
        private StyledEditor myStyleEditor;

        public DescriptionField(ColumnDefinition definition, int columnSpan)
        {
            super(definition, columnSpan, 1);
        }

        @Override
        protected IManualDrawnLabel overrideLabel(Composite parent)
        {
            // A safe label is used here instead of the default label inside LabelEditButton.
            ManualDrawnSafeLabel result = new ManualDrawnSafeLabel(parent, true, true);
            result.setEstimationText(DESCRIPTION_ESTIMATION_TEXT);
            result.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            return result;
        }

        @Override
        protected TextEditorToolTipRequestorLabel overrideToolTipRequestor(
                IManualDrawnLabel labelToolTipAdaptor, IManualDrawnLabel label)
        {
            // The cast holds because overrideLabel above returns a ManualDrawnSafeLabel, and that
            // label is what LabelEditButton passes on.
            final ManualDrawnSafeLabel safeLabel = (ManualDrawnSafeLabel) label;
            return new TextEditorToolTipRequestorLabel(labelToolTipAdaptor)
            {
                @Override
                public boolean show()
                {
                    Point size = safeLabel.getSize();
                    // The tooltip is shown only when the text needs more height at the current
                    // width than the label has, meaning the text is cut off.
                    if (size.y < safeLabel.estimateSize(size.x, SWT.DEFAULT).y)
                        return true;
                    else
                        return false;
                }
            };
        }

        @Override
        protected TextEditor createEditor(TextEditorModel model)
        {
            InnerDescriptionEditor result = new InnerDescriptionEditor(model);
            // myStyleEditor is only set when this runs, and setStyleButtonPanel relies on it
            // having run.
            myStyleEditor = result.getStyledEditor();
            return result;
        }

        @Override
        protected GridData createLabelGridData()
        {
            GridData result = super.createLabelGridData();
            // The caption aligns with the top of the multi-line editor instead of its centre.
            result.verticalAlignment = SWT.TOP;
            result.verticalIndent = DESCRIPTION_LABEL_INDENT;
            return result;
        }

        @Override
        protected GridData createEditorGridData()
        {
            GridData result = super.createEditorGridData();
            // The editor fills and grabs vertical space, so the description takes the extra height
            // of the fields panel.
            result.verticalAlignment = SWT.FILL;
            result.grabExcessVerticalSpace = true;
            return result;
        }

        public void setStyleButtonPanel(StyleButtonPanel styleButtonPanel)
        {
            myStyleEditor.setButtonPanel(styleButtonPanel);
        }
    }

    /**
     * One labelled column of the item: a caption label and a LabelColumnEditor in the fields
     * panel, plus moving values between the editor and the model through the ColumnDefinition.
     */
    protected abstract class Field
    {
        private final ColumnDefinition myDefinition;
        private final int myColumnSpan;
        private final int myColumnIndex;
        private final ManualDrawnLabel myLabel;
        private final ColumnEditor myEditor;
        private boolean myExcluded = false;

        public Field(ColumnDefinition definition, int columnSpan, int columnIndex)
        {
            myDefinition = definition;
            myColumnSpan = columnSpan;
            myColumnIndex = columnIndex;

            // The label is created before the editor, so it takes the grid cell just left of it.
            myLabel = createFixedText(myFieldsPanel, myDefinition.getCaption());
            myLabel.setLayoutData(createLabelGridData());

            // The column editor shows its value in a button-wrapped label. A click on it starts
            // editing this column, and edit notifications are routed to the row listener and the
            // behavior.
            myEditor = new LabelColumnEditor(myFieldsPanel, getConfig(), myDefinition, false,
                    createColumnAppearance(), myOuterComposite)
            {
                private IManualDrawnLabel myLabelToolTipAdaptor;

                @Override
                protected IManualDrawnLabel createLabel(Composite parent)
                {
                    // Clicking the label button starts editing this column by name, just as a
                    // direct startEditing call would.
                    final LabelEditButton button = new LabelEditButton(parent);
                    button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                    button.setButtonListener(new ButtonListener()
                    {
                        @Override
                        public void buttonPressed()
                        {
                            UnfoldedItemEditor.this.startEditing(getDefinition().getName(), null);
                        }
                    });

					if (ModeManager.getInstance().isProductTabReadOnly())
						button.setEnabled(false);

                    // Lets the tooltip requestor treat the whole button as the control while
                    // reading and writing the inner label's text.
                    myLabelToolTipAdaptor = new IManualDrawnLabel()
                    {
						@Override
						public Control asControl()
						{
							return button;
						}

						@Override
						public String getText()
						{
							return button.getLabel().getText();
						}

						@Override
						public void setAlignment(int alignment)
						{
							button.getLabel().setAlignment(alignment);
						}

						@Override
						public void setText(String text)
						{
							button.getLabel().setText(text);
						}
					};
                    // The base editor gets the inner label, not the button, as its display label.
                    return button.getLabel();
                }

                @Override
                protected TextEditorToolTipRequestorLabel createToolTipRequestor(
                        IManualDrawnLabel label)
                {
                    // A field-specific requestor wins; otherwise the default one is built on the
                    // button adaptor, so hovering over the button triggers the tooltip.
                    TextEditorToolTipRequestorLabel overridedToolTipRequestor = overrideToolTipRequestor(myLabelToolTipAdaptor, label);
                    return overridedToolTipRequestor == null ? super.createToolTipRequestor(myLabelToolTipAdaptor) : overridedToolTipRequestor;
                }

                @Override
                protected TextEditor createTextEditor(TextEditorModel model)
                {
                    return Field.this.createEditor(model);
                }

                @Override
                protected void notifyOnEditStarted()
                {
                    // GTK sends no FocusOut while the window lacks the keyboard focus, so a field
                    // typed in before may still hold its change: it reports it first, or its value
                    // would be recorded for this field and its own edit would keep no value.
                    for (Field field : myFields)
                        if (field != Field.this)
                            field.getColumnEditor().notifyFieldEditFinished();
                    // The editor's current value is reported as the field's starting value.
                    getRowEditorListener().fieldEditStarted(myDefinition.getName(), myDefinition, myEditor.getValue());
                }

                @Override
                protected void notifyOnEditFinished(String value)
                {
                    getRowEditorListener().fieldEditFinished(value);
                }

                @Override
                protected void notifyOnBeforeLeft(PerformCheck check)
                {
                    doNotifyOnBeforeLeft(check);
                }

                @Override
                protected void notifyOnAfterEntered()
                {
                    myBehavior.columnEntered(this);
                }

                @Override
                public Event createEditSameColumnEvent(boolean forward)
                {
                    Event result = new Event();
                    // The event carries this row's definition and the reversed forward flag for
                    // whoever handles editing the same column.
                    result.data = new EditSameColumnEventData(getRowDefinition(), !forward);
                    return result;
                }

                // Gives LabelEditButton access to the base label factory, because the inner class
                // cannot call super.createLabel itself.
                private IManualDrawnLabel superCreateLabel(Composite parent)
                {
                    return super.createLabel(parent);
                }

                // Widens the editor bounds leftwards to include the label. For example, a label at
                // x=10 and editor bounds (60, 5, 100, 20) give (10, 5, 150, 20).
                @Override
                protected Rectangle getFullBounds()
                {
                    Point labelLocation = myLabel.getLocation();
                    Rectangle editorBounds = super.getFullBounds();
                    return new Rectangle(labelLocation.x, editorBounds.y, editorBounds.width
                            + (editorBounds.x - labelLocation.x), editorBounds.height);
                }

                @Override
                protected void afterActivate()
                {
                }

                // Button around the field's display label that draws nothing at rest or when
                // disabled, and only a border on hover or press.
                class LabelEditButton extends ManualDrawnButton
                {
                    private IManualDrawnLabel myLabel;

                    public LabelEditButton(Composite parent)
                    {
                        super(parent, SWT.PUSH, UnfoldedItemEditor.this.getConfig());

                        GridLayout gridLayout = new GridLayout(1, false);
                        // The inset leaves room for the one-pixel border plus one pixel of margin,
                        // 2 pixels on each side.
                        gridLayout.marginWidth = LABEL_BUTTON_BORDER_WIDTH + LABEL_BUTTON_MARGIN_WIDTH;
                        gridLayout.marginHeight = LABEL_BUTTON_BORDER_WIDTH + LABEL_BUTTON_MARGIN_WIDTH;
                        setLayout(gridLayout);

                        IManualDrawnLabel overridedLabel = overrideLabel(this);
                        myLabel = overridedLabel == null ? superCreateLabel(this) : overridedLabel;
                        // The inner label is disabled so it takes no input of its own, which
                        // leaves the button to handle clicks.
                        myLabel.asControl().setEnabled(false);
                    }

                    public IManualDrawnLabel getLabel()
                    {
                        return myLabel;
                    }

                    @Override
                    protected void paintBasic(PaintEvent e)
                    {
                        // No drawing
                    }

                    @Override
                    protected void paintDisabled(PaintEvent e)
                    {
                        // No drawing
                    }

                    @Override
                    protected void paintHover(PaintEvent e)
                    {
                        paintActive(e);
                    }

                    @Override
                    protected void paintPressed(PaintEvent e)
                    {
                        paintActive(e);
                    }

                    private void paintActive(PaintEvent e)
                    {
                        e.gc.setForeground(getConfig().getColors().get("common.border"));
                        Point size = getSize();
                        // GC.drawRectangle covers width + 1 pixels, so subtracting the border
                        // width keeps the outline inside the button: at 100x20 it draws (0, 0, 99,
                        // 19).
                        e.gc.drawRectangle(0, 0, size.x - LABEL_BUTTON_BORDER_WIDTH, size.y - LABEL_BUTTON_BORDER_WIDTH);
                    }
                }
            };
            myEditor.setLayoutData(createEditorGridData());

            // Registering at the end of the constructor means subclasses only construct fields in
            // createFields; the behavior picks them up from myFields.
            myFields.add(this);
        }

        public void loadValue(Item model)
        {
            myEditor.setValue(myDefinition.getValue(model));
        }

        public void saveValue(Item model)
        {
            myDefinition.setValue(model, myEditor.getValue());
        }

        public ColumnEditor getColumnEditor()
        {
            return myEditor;
        }

        /**
         * Hides the label and editor and drops them from the grid. Repeated calls with the same
         * value do nothing, and the panel is not laid out here.
         */
        public void setExcluded(boolean excluded)
        {
            if (myExcluded == excluded)
                return;

            myExcluded = excluded;

            myLabel.setVisible(!myExcluded);
            ((GridData) myLabel.getLayoutData()).exclude = myExcluded;

            myEditor.setVisible(!myExcluded);
            ((GridData) myEditor.getLayoutData()).exclude = myExcluded;
        }

        protected GridData createLabelGridData()
        {
            GridData result = new GridData(SWT.FILL, SWT.CENTER, false, false);
            // Column index 1 means the field starts the row and gets only the small left margin.
            result.horizontalIndent = myColumnIndex == 1 ? COLUMNS_MARGIN_LEFT : COLUMNS_SPACING;
            return result;
        }

        protected GridData createEditorGridData()
        {
            // A field spanning n pairs covers 1 + (n - 1) * 2 cells: span 2 gives 3 cells and span
            // 3 gives 5, so it reaches past the next pairs' label cells.
            return new GridData(SWT.FILL, SWT.CENTER, true, false, 1 + (myColumnSpan - 1) * 2, 1);
        }

        protected ColumnAppearance createColumnAppearance()
        {
            return new DefaultColumnAppearance();
        }

        /**
         * Returning null keeps the base editor's default label; DescriptionField overrides this.
         */
        protected IManualDrawnLabel overrideLabel(Composite parent)
        {
            return null;
        }

        /**
         * Returning null makes the editor use its default requestor on the button adaptor.
         */
        protected TextEditorToolTipRequestorLabel overrideToolTipRequestor(IManualDrawnLabel labelToolTipAdaptor, IManualDrawnLabel label)
        {
            return null;
        }

        /**
         * Called when the column editor asks for its text editor; DescriptionField also keeps a
         * reference to the styled editor it creates.
         */
        protected abstract TextEditor createEditor(TextEditorModel model);
    }
}
