/*
 * Draws a strip of column captions above a row editor and lets the user resize columns by dragging
 * the thin resizer strip at the left of each caption. A ColumnsRowAdaptor is registered with the
 * RowLayout for the current editor's row definition, and it builds one LabelPanel per column,
 * taking panels from a free pool before creating new ones. The labels panel is lined up with the
 * editor's content area through FormLayout offsets. A drawn background image supplies the
 * gradient, the borders and the highlight of the edited column. Moves and resizes of the labels
 * panel, drags, double-clicks and edited-column changes rebuild that image, and clicks on captions
 * are passed to a RulerListener.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.atom.ManualDrawnLabel;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.ColumnsRowAdaptor;
import com.norlelix.ui.atom.rowedit.IRowEditor;
import com.norlelix.ui.atom.rowedit.RowLayout;
import com.norlelix.ui.atom.rowedit.RowLayoutProvider;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.DrawnBackgroundSupport;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Single-row caption bar: its preferred height is fixed at construction, and its width follows the
 * hint it is given.
 */
public class Ruler
        extends Canvas
        implements AmsterdamColors.ProductConfig.RulerConfig{

    /**
     * One-pixel border: the gradient is inset by it at top and bottom, each resizer draws its line
     * at this x, and each label panel keeps it as its right margin.
     */
    private static final int BORDER_WIDTH=1;

    private static final int LABEL_INDENT=4;

    /**
     * Vertical padding added above and below the caption text, both for the ruler height and for
     * the resizer height.
     */
    private static final int MARGIN_WIDTH=2;

    /**
     * Width of the draggable resizer strip at the left of each caption.
     */
    private static final int RESIZER_WIDTH=3;

    /**
     * The labels panel reaches one pixel beyond the editor content on each side, and the
     * edited-column highlight adds this pixel back to line up with the label.
     */
    private static final int LABELS_PANEL_OFFSET=1;

    private final AmsterdamConfig myConfig;

    /**
     * Measured once from a packed prototype label panel plus padding, and returned by computeSize
     * unchanged.
     */
    private final int myHeight;

    private Composite myLabelsPanel;

    private FormData myLabelsPanelFormData;

    /**
     * Panels bound to columns of the current row, in creation order. Only the first is created
     * non-draggable, and the last gets a highlight one pixel narrower.
     */
    private LinkedList<LabelPanel> myUsedLabels;

    /**
     * Hidden panels ready for reuse; innerCreateColumnControl pops from here before it creates a
     * new panel.
     */
    private LinkedList<LabelPanel> myFreeLabels;

    /**
     * Editor whose row layout the ruler follows. It is null until setRowEditor, and while it is
     * null layoutLabelsPanel does nothing.
     */
    private IRowEditor myRowEditor;

    /**
     * Left and right margins are used only when drawing the background image; they do not position
     * the labels panel.
     */
    private int myMarginLeft;

    private int myMarginRight;

    private final ColumnsRowAdaptor<LabelPanel> myColumnsRowAdaptor;

    private final RowLayoutProvider myRowLayoutProvider;

    private DrawnBackgroundSupport myBackground;

    /**
     * Panel currently drawn with the highlight and the edited text colour, or null.
     */
    private LabelPanel myEditedColumn;

    /**
     * Starts as the no-op listener, so the click handlers can call it without a null check.
     */
    private RulerListener myListener=RulerListener.NULL;

    @SuppressWarnings("boxing")
    public Ruler(final Composite parent,
                 final AmsterdamConfig config,
                 final RowLayoutProvider rowLayoutProvider){
        super(parent,SWT.DOUBLE_BUFFERED);
        this.myConfig=config;
        this.myRowLayoutProvider=rowLayoutProvider;
        setBackground(this.myConfig.getColors().get("common.background"));
        // INHERIT_FORCE makes child controls, including the caption panels, take this background.
        setBackgroundMode(SWT.INHERIT_FORCE);
        this.myBackground=new DrawnBackgroundSupport(this){
            @Override
            protected Image createBackgroundImage(final Display display,
                                                  final int imageWidth,
                                                  final int imageHeight){
                final Image result=new Image(display,imageWidth,imageHeight);
                final GC gc=new GC(result);
                // The gradient and the outer border span the image width minus both margins. For
                // example, an image 600 wide with margins 10 and 20 gives a 570-pixel band
                // starting at x 10.
                final int width=imageWidth-Ruler.this.myMarginRight-Ruler.this.myMarginLeft;
                gc.setForeground(Ruler.this.myConfig.getColors().get("product.ruler.background.top"));
                gc.setBackground(Ruler.this.myConfig.getColors().get("product.ruler.background.bottom"));
                // true makes the gradient vertical, from the top colour to the bottom colour, and
                // it is inset one pixel above and below for the border.
                gc.fillGradientRectangle(Ruler.this.myMarginLeft,BORDER_WIDTH,width,imageHeight-BORDER_WIDTH*2,true);
                gc.setForeground(Ruler.this.myConfig.getColors().get("product.ruler.border.outer"));
                gc.drawRectangle(Ruler.this.myMarginLeft,0,width-1,imageHeight-1);
                // The inner border line and the highlight are drawn only while the row has
                // columns.
                if(!Ruler.this.myUsedLabels.isEmpty()){
                    // The labels panel is a direct child of the ruler, so its x plus its width
                    // gives its right edge in ruler coordinates, which is where the inner border
                    // line goes.
                    final int labelsPanelRight=Ruler.this.myLabelsPanel.getLocation().x
                                               +Ruler.this.myLabelsPanel.getSize().x;
                    gc.setForeground(Ruler.this.myConfig.getColors().get("product.ruler.border.inner"));
                    gc.drawLine(labelsPanelRight,0,labelsPanelRight,imageHeight-1);
                    if(Ruler.this.myEditedColumn!=null){
                        gc.setBackground(getEditedBackgroundColor());
                        final Rectangle editedBounds=Ruler.this.myEditedColumn.getBounds();
                        // Label bounds are relative to the labels panel, so the panel's left
                        // offset is added, and the two extra pixels skip the panel offset and the
                        // resizer line. Example: offset 34 and a label at x 100 that is 80 wide
                        // put the resizer line at 135 and the fill at x 136, 79 wide, or 78 wide
                        // for the last column.
                        gc.fillRectangle(Ruler.this.myLabelsPanelFormData.left.offset+editedBounds.x+LABELS_PANEL_OFFSET
                                         +BORDER_WIDTH,0,
                                editedBounds.width-BORDER_WIDTH-(
                                        Ruler.this.myUsedLabels.getLast()==Ruler.this.myEditedColumn
                                                ?1
                                                :0),
                                imageHeight);
                    }
                }
                gc.dispose();
                return result;
            }
        };

        // FormLayout lets the labels panel be pinned with pixel offsets computed in
        // layoutLabelsPanel, and the top and bottom attachments stretch it to full height.
        setLayout(new FormLayout());
        this.myLabelsPanel=new Composite(this,SWT.NULL);
        this.myLabelsPanelFormData=new FormData();
        this.myLabelsPanelFormData.top=new FormAttachment(0,0);
        this.myLabelsPanelFormData.bottom=new FormAttachment(100,0);
        this.myLabelsPanel.setLayoutData(this.myLabelsPanelFormData);
        // The inner border and the highlight are drawn from the panel's bounds, so any move or
        // resize of the panel rebuilds the background.
        this.myLabelsPanel.addListener(SWT.Move,new Listener(){
            @Override
            public void handleEvent(final Event event){
                updateBackground();
            }
        });
        this.myLabelsPanel.addListener(SWT.Resize,new Listener(){
            @Override
            public void handleEvent(final Event event){
                updateBackground();
            }
        });

        this.myUsedLabels=new LinkedList<LabelPanel>();
        this.myFreeLabels=new LinkedList<LabelPanel>();
        // A prototype panel is packed only to measure the caption height for myHeight. It is then
        // hidden and pooled as the first free panel.
        final LabelPanel labelPanel=new LabelPanel(this.myLabelsPanel);
        labelPanel.pack();
        this.myHeight=labelPanel.getSize().y+MARGIN_WIDTH*2;
        labelPanel.setVisible(false);
        this.myFreeLabels.add(labelPanel);
        this.myColumnsRowAdaptor=new ColumnsRowAdaptor<Ruler.LabelPanel>(this.myLabelsPanel){
            @Override
            protected LabelPanel innerCreateColumnControl(final ColumnDefinition columnDef){
                // Reuses a pooled panel when one exists. The first panel taken after setRowEditor
                // is not draggable and each later one is, because setRowEditor empties the used
                // list before the new row is attached.
                final LabelPanel result=Ruler.this.myFreeLabels.isEmpty()
                                                                    ?new LabelPanel(asComposite())
                                                                    :Ruler.this.myFreeLabels.pop();
                result.setDragable(!Ruler.this.myUsedLabels.isEmpty());
                Ruler.this.myUsedLabels.add(result);
                result.setColumnDefinition(columnDef);
                result.setVisible(true);
                return result;
            }
        };

    }

    /**
     * @param listener
     *            the listener to set
     */
    public void setListener(final RulerListener listener){
        this.myListener=listener;
    }

    /**
     * Rebuilds the background image by calling its handler with no event, then flushes pending
     * paints so the change shows at once.
     */
    private void updateBackground(){
        this.myBackground.handleEvent(null);
        update();
    }

    /**
     * Returns null when there is no editor, when the editor is an UnfoldedItemEditor, or when it
     * has no row definition; callers take null to mean there are no column captions to manage.
     */
    private RowLayout getRowLayout(){
        return this.myRowEditor!=null
               &&!(this.myRowEditor instanceof UnfoldedItemEditor)
               &&this.myRowEditor.getRowDefinition()!=null
                                                          ?this.myRowLayoutProvider.getRowLayout(this.myRowEditor
                                                                  .getRowDefinition())
                                                          :null;
    }

    /**
     * Order matters here. The old row is detached while myRowEditor still names the old editor,
     * and every panel goes back to the free pool before the new row is attached, so column
     * creation can pop panels back out. Panels still in the pool afterwards are hidden, and redraw
     * is off during the swap.
     */
    public void setRowEditor(final IRowEditor rowEditor){
        if(getRowLayout()!=null){
            getRowLayout().removeRow(this.myColumnsRowAdaptor);
        }
        this.myRowEditor=rowEditor;
        this.myFreeLabels.addAll(this.myUsedLabels);
        this.myUsedLabels.clear();
        setRedraw(false);
        if(getRowLayout()!=null){
            getRowLayout().addRow(this.myColumnsRowAdaptor);
        }
        for(final LabelPanel label:this.myFreeLabels){
            label.setVisible(false);
        }
        setRedraw(true);
        layoutLabelsPanel();
    }

    /**
     * @param columnDef
     *            definition of the column to show as edited, or null
     */
    public void setEditedColumn(final ColumnDefinition columnDef){
        // The previous panel loses its edited colour, the new one is looked up through the
        // adaptor, and the background is rebuilt before the new caption is coloured.
        if(this.myEditedColumn!=null){
            this.myEditedColumn.setEdited(false);
        }
        this.myEditedColumn=columnDef==null
                                           ?null
                                           :this.myColumnsRowAdaptor.getColumnControl(columnDef);
        updateBackground();
        if(this.myEditedColumn!=null){
            this.myEditedColumn.setEdited(true);
        }
    }

    /**
     * With no editor yet, layoutLabelsPanel returns at once, so the new margins take effect at the
     * next background rebuild.
     */
    public void setHorizontalMargins(final int left,
                                     final int right){
        this.myMarginLeft=left;
        this.myMarginRight=right;
        layoutLabelsPanel();
    }

    /**
     * Aligns the labels panel with the editor's content. The editor's origin is mapped into ruler
     * coordinates, and getContentMargins gives the left inner margin in x and the right inner
     * margin in y.
     */
    private void layoutLabelsPanel(){
        if(this.myRowEditor==null){
            return;
        }
        setRedraw(false);
        final Point innerMargins=this.myRowEditor.getContentMargins();
        // Display.getCurrent() returns a display only on the UI thread, so this has to run there.
        final int outerLeftMargin=Display.getCurrent().map(this.myRowEditor.asControl(),this,0,0).x;
        this.myLabelsPanelFormData.left=new FormAttachment(0,
                outerLeftMargin+innerMargins.x-LABELS_PANEL_OFFSET);

        // Example: ruler 600 wide, editor 560 wide at x 30, inner margins 5 and 5. The left edge
        // is 34 and the right offset is -14, so the panel spans 34 to 586, one pixel beyond the
        // content on each side.
        this.myLabelsPanelFormData.right=new FormAttachment(100,-(getSize().x-this.myRowEditor.asControl().getSize().x
                                                                  +innerMargins.y-outerLeftMargin)
                                                                 +LABELS_PANEL_OFFSET);
        // The ruler is laid out first to apply the new attachments, then the panel to position the
        // captions, and only then is the background redrawn from their bounds.
        layout();
        this.myLabelsPanel.layout();
        updateBackground();
        setRedraw(true);
        update();
    }

    /**
     * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
     */
    @Override
    public Point computeSize(final int wHint,
                             final int hHint,
                             final boolean changed){
        // The width is whatever hint was passed, including SWT.DEFAULT; the height is always the
        // measured caption height.
        return new Point(wHint,this.myHeight);
    }

    /**
     * @return font for column captions
     */
    private Font getCaptionFont(){
        return this.myConfig.getFonts().getBold("amsterdam.fonts.smallText");
    }

    /**
     * @return color for column caption text
     */
    private Color getTextColor(){
        return this.myConfig.getColors().get("product.ruler.text");
    }

    /**
     * @return color for caption text in edited state
     */
    private Color getEditedTextColor(){
        return this.myConfig.getColors().get("product.ruler.edited.text");
    }

    /**
     * @return color for caption background in edited state
     */
    private Color getEditedBackgroundColor(){
        return this.myConfig.getColors().get("product.ruler.edited.background");
    }

    /**
     * One caption cell: a resizer strip followed by the caption label, laid out by a two-column
     * grid.
     */
    private class LabelPanel
            extends Canvas{
        private final ManualDrawnLabel myLabel;

        private final Canvas myResizer;

        private ColumnDefinition myColumnDef;

        /**
         * True from a left-button press on a draggable resizer until the button is released or the
         * resizer is deactivated.
         */
        private boolean myIsDrag=false;

        /**
         * False for the first column of a row; then a press starts no drag and a double-click does
         * nothing.
         */
        private boolean myIsDragable;

        public LabelPanel(final Composite parent){
            super(parent,SWT.NONE);
            // Zero margins and spacing keep the resizer at the cell's left edge, leaving only the
            // one-pixel right margin.
            final GridLayout gridLayout=new GridLayout(2,false);
            gridLayout.marginWidth=0;
            gridLayout.marginRight=BORDER_WIDTH;
            gridLayout.horizontalSpacing=0;
            gridLayout.marginHeight=0;
            setLayout(gridLayout);

            this.myResizer=new Canvas(this,SWT.NONE);
            this.myResizer.addListener(SWT.Paint,new Listener(){
                @Override
                public void handleEvent(final Event event){
                    onPaint(event.gc);
                }
            });
            // Deactivation ends a drag too, as does releasing the left button.
            this.myResizer.addListener(SWT.Deactivate,new Listener(){
                @Override
                public void handleEvent(final Event event){
                    finishDrag();
                }
            });
            this.myResizer.addMouseMoveListener(new MouseMoveListener(){
                @Override
                public void mouseMove(final MouseEvent e){
                    onResizerMouseMove(e);
                }
            });
            this.myResizer.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseDown(final MouseEvent e){
                    if(e.button==1){
                        onResizerMouseDown();
                    }
                }

                @Override
                public void mouseUp(final MouseEvent e){
                    if(e.button==1){
                        finishDrag();
                    }
                }

                @Override
                public void mouseDoubleClick(final MouseEvent e){
                    if(e.button==1){
                        onResizerMouseDoubleClick();
                    }
                }
            });
            this.myLabel=new ManualDrawnLabel(this);
            GridData gridData=new GridData(SWT.FILL,SWT.CENTER,true,true);
            gridData.horizontalIndent=LABEL_INDENT;
            this.myLabel.setLayoutData(gridData);
            this.myLabel.setFont(getCaptionFont());
            this.myLabel.setForeground(getTextColor());
            this.myLabel.pack();
            gridData=new GridData(SWT.LEFT,SWT.FILL,false,false);
            gridData.widthHint=RESIZER_WIDTH;
            // The resizer height is the caption height plus padding, the same sum used for the
            // ruler height.
            gridData.heightHint=this.myLabel.getSize().y+MARGIN_WIDTH*2;
            this.myResizer.setLayoutData(gridData);
            // Left clicks on the cell or on its text report the column to the ruler listener.
            // Clicks on the resizer do not, since only its own listeners are attached to it.
            final MouseListener labelAreaListener=new MouseAdapter(){
                @Override
                public void mouseDown(final MouseEvent e){
                    if(e.button==1){
                        Ruler.this.myListener.columnClicked(LabelPanel.this.myColumnDef);
                    }
                }

                @Override
                public void mouseDoubleClick(final MouseEvent e){
                    if(e.button==1){
                        Ruler.this.myListener.columnDoubleClicked(LabelPanel.this.myColumnDef);
                    }
                }
            };
            addMouseListener(labelAreaListener);
            this.myLabel.addMouseListener(labelAreaListener);
        }

        private void finishDrag(){
            this.myIsDrag=false;
        }

        /**
         * @param edited
         *            whether the caption is shown in edited state
         */
        public void setEdited(final boolean edited){
            this.myLabel.setForeground(edited
                                             ?getEditedTextColor()
                                             :getTextColor());
        }

        /**
         * @param dragable
         *            dragableis to set
         */
        public void setDragable(final boolean dragable){
            this.myIsDragable=dragable;
            // Shows the west-east resize cursor only while draggable; null restores the default
            // cursor.
            this.myResizer.setCursor(this.myIsDragable
                                                      ?Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEWE)
                                                      :null);
        }

        public void setColumnDefinition(final ColumnDefinition columnDef){
            this.myColumnDef=columnDef;
            // The definition must be non-null, because its caption is read at once.
            this.myLabel.setText(this.myColumnDef.getCaption());
        }

        @SuppressWarnings("boxing")
        private void onPaint(final GC gc){
            final Point size=this.myResizer.getSize();
            gc.setForeground(Ruler.this.myConfig.getColors().get("product.ruler.border.inner"));
            // Draws a vertical line at x 1 of the resizer over its full height, in the inner
            // border colour.
            gc.drawLine(BORDER_WIDTH,0,BORDER_WIDTH,size.y-1);
        }

        private void onResizerMouseMove(final MouseEvent e){
            if(this.myIsDrag){
                // While dragging, each move sets the border before this column to the pointer x
                // within the labels panel, passes the panel width with it, and then redraws the
                // background.
                getRowLayout().setBorderBefore(this.myColumnDef,
                        Ruler.this.myLabelsPanel.getSize().x,
                        normalizeX(e));
                updateBackground();
            }
        }

        private int normalizeX(final MouseEvent e){
            // Converts the event x from resizer coordinates to labels panel coordinates, the frame
            // that setBorderBefore receives.
            return Display.getCurrent().map(this.myResizer,Ruler.this.myLabelsPanel,e.x,0).x;
        }

        private void onResizerMouseDown(){
            if(this.myIsDragable){
                this.myIsDrag=true;
            }
        }

        private void onResizerMouseDoubleClick(){
            if(this.myIsDragable){
                // makeUnaffected takes no column, so a double-click acts on the whole row layout
                // rather than on this column.
                getRowLayout().makeUnaffected();
                updateBackground();
            }
        }
    }

}
