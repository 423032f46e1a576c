/*
 * Hosts a wrapping StyledText with bold, italic and underline toggle buttons, and can lay itself
 * over a "dock" control inside its parent. Text comes in and goes out as markup through Escaper;
 * getText also checks the markup as XML. Typing fires a Verify event, which marks the editor
 * changed and suspends redraw. The ExtendedModify event that follows styles the new text from the
 * toggled buttons, repositions the editor and resumes redraw. Selection changes drive one
 * StyleProcessor per style, which keeps its button in step. Paste reads the RTF clipboard flavor
 * and rebuilds bold, italic and underline runs from it.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.button.ManualDrawnButton;
import com.norlelix.ui.atom.button.TextToggleButton;
import com.norlelix.ui.atom.rowedit.Escaper;
import com.norlelix.ui.atom.rowedit.StyleRangeChecker;
import com.norlelix.ui.atom.rowedit.StyleRangeCheckerFactory;
import com.norlelix.ui.atom.rowedit.TextEditorKeyActions;
import com.norlelix.ui.atom.rowedit.TextStyles;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.util.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.rtf.RTFEditorKit;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StyledEditor extends Composite implements AmsterdamColors.CommonConfig {

  /**
   * Insertion order sets the order of the StyleProcessors and so of the buttons: bold, italic,
   * underline; each value is the button caption.
   */
  public final static Map<TextStyles, String> TEXT_STYLE_2_LETTER = new LinkedHashMap<>();

  static{
    TEXT_STYLE_2_LETTER.put(TextStyles.BOLD, Messages.getString("StyledEditor.styleBold"));
    TEXT_STYLE_2_LETTER.put(TextStyles.ITALIC, Messages.getString("StyledEditor.styleItalic"));
    TEXT_STYLE_2_LETTER.put(TextStyles.UNDERLINE, Messages.getString("StyledEditor.styleUnderline"));
  }

  /**
   * Lower bound on the width hint when the editor is docked.
   */
  private static final int MIN_WIDTH = 200;
  /**
   * Horizontal and vertical gap between style buttons.
   */
  private static final int MARGIN_WIDTH = 1;
  private final static int BUTTON_SIZE = 16;

  private StyledText myEditor;
  private Composite myParent;
  private Composite myEditorPanel;
  /**
   * Set on the first user edit and cleared only by clearChanged; editStarted fires on each
   * false-to-true transition.
   */
  private boolean myChanged;
  /**
   * True only while setText fills the editor, so the verify and modify listeners ignore that fill.
   */
  private boolean myIsSettingText = false;
  /**
   * True from the Verify event that suspended redraw until the ExtendedModify event that resumes
   * it; also blocks selection-driven button updates in that window.
   */
  private boolean myIsUpdatingText = false;
  /**
   * Rebuilt on every verified key; getAllowedKeyActions and invokeAction read the most recent set.
   */
  private Set<TextEditorKeyActions> myAllowedKeyActions;
  private final AmsterdamConfig myConfig;
  private LinkedList<StyleProcessor> myStyleProcessors;

  /**
   * Control the editor overlays; while null, updateBounds does nothing and the panel uses its
   * normal size.
   */
  private Control myDock;

  private StyledEditorListener myListener = StyledEditorListener.NULL;

  /**
   * Measured when the internal buttons are built; stays 0 when buttonsLocation is SWT.NONE.
   */
  private int myButtonsPanelHeight;

  /**
   * External panel whose buttons take over the style processors on focus in.
   */
  private StyleButtonPanel myButtonPanel;

  /**
   * SWT.TOP is not a case in the location switch, so it falls to the default: a three-column
   * button row above the text.
   */
  public StyledEditor(Composite parent, AmsterdamConfig config, boolean hasButtonsBorder, boolean lockCR,
          boolean lockTraverse) {
    this(parent,config,hasButtonsBorder,lockCR,lockTraverse,SWT.TOP);
  }

  /**
   * buttonsLocation SWT.LEFT stacks the buttons in one column to the left, SWT.NONE creates no
   * buttons, any other value lays them in a row above. lockCR and lockTraverse control Enter and
   * focus traversal inside the editor.
   */
  public StyledEditor(Composite parent, AmsterdamConfig config, boolean hasButtonsBorder, boolean lockCR,
          boolean lockTraverse, int buttonsLocation) {
    super(parent, SWT.NONE);
    myParent = parent;
    myConfig = config;

    // Repositions over the dock when the parent resizes, unless this editor is hidden or the
    // listener clears PerformCheck.doIt.
    final Listener parentResizeListener = new Listener() {
      
      @Override
      public void handleEvent(Event event) {
        if(! getContentPanel().getVisible())
          return;
        
        PerformCheck performCheck = new PerformCheck();
        myListener.beforeLayoutOnParentResize(performCheck);
        if(performCheck.doIt)
          updateBounds();
      }
    };
    myParent.addListener(SWT.Resize, parentResizeListener);
    // The parent can outlive this composite, so the resize listener must be detached from it here.
    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        if(!myParent.isDisposed())
          myParent.removeListener(SWT.Resize, parentResizeListener);
      }
    });
    
    // The processors must exist before createButtonsPanel, which assigns each one its button.
    myStyleProcessors = new LinkedList<StyleProcessor>();
    for(TextStyles textStyle : StyledEditor.TEXT_STYLE_2_LETTER.keySet())
      myStyleProcessors.add(new StyleProcessor(textStyle));

    final GridLayout contentLayout;
    final GridData buttonsLayoutData;
    final GridLayout buttonsLayout;
    switch(buttonsLocation) {
      case SWT.LEFT: 
        contentLayout = new GridLayout(2, false);
        buttonsLayoutData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        buttonsLayout = new GridLayout(1, false);
        break;
      case SWT.NONE: 
        contentLayout = new GridLayout(1, false);
        buttonsLayoutData = null;
        buttonsLayout = null;
        break;
      default:
        contentLayout = new GridLayout(1, false);
        buttonsLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
        buttonsLayout = new GridLayout(3, false);
        break;
    }
    
    contentLayout.marginWidth = 0;
    contentLayout.marginHeight = 0;
    // With borders, a spacing of -1 overlaps the button and editor borders into a single line.
    contentLayout.verticalSpacing = hasButtonsBorder?-1:0;
    contentLayout.horizontalSpacing = hasButtonsBorder?-1:0;
    getContentPanel().setLayout(contentLayout);
    
    getContentPanel().setBackground(myConfig.getColors().get("common.background"));

    if(buttonsLocation != SWT.NONE)
      createButtonsPanel(getContentPanel(),hasButtonsBorder,buttonsLayoutData, buttonsLayout);
    
    // When docked, the width hint is the larger of MIN_WIDTH and the dock width, and the height is
    // at least the dock height. Example: a 150x20 dock gives a width hint of 200 and a height of
    // max(computed, 20).
    myEditorPanel = new Composite(getContentPanel(), SWT.NONE) {
      @Override
      public Point computeSize(int wHint, int hHint, boolean changed) {
        if(myDock == null)
          return super.computeSize(wHint, hHint, changed);

        Point dockSize = myDock.getSize();
        Point result = super.computeSize(Math.max(MIN_WIDTH,dockSize.x),SWT.DEFAULT,true);
        result.y = Math.max(result.y,dockSize.y);
        return result;
      }
    
    };
    myEditorPanel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
    GridLayout layout = new GridLayout(1,false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    myEditorPanel.setLayout(layout);
    
    // SWT.WRAP makes long lines wrap visually, which is why invokeAction has to handle caret
    // positions on wrapped lines.
    myEditor = new HackedStyledText(myEditorPanel, SWT.WRAP | SWT.BORDER);
    myEditor.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
    
    // Cancels every traversal, so Tab and similar keys stay inside the editor.
    if(lockTraverse)
      myEditor.addTraverseListener(new TraverseListener() {
        
        @Override
        public void keyTraversed(TraverseEvent e) {
          e.doit = false;
        }
      });

    // Works out which moves may leave the editor for the caller, from the caret and selection.
    // Example: in "abc" with everything selected and the caret at 3, NEXT_COLUMN, PREVIOUS_COLUMN
    // and NEXT_ROW are allowed. Empty text counts as all selected with the caret at both ends, so
    // all four moves are allowed.
    myEditor.addVerifyKeyListener(new VerifyKeyListener() {

      @Override
      public void verifyKey(VerifyEvent event) {
        myAllowedKeyActions = new HashSet<TextEditorKeyActions>();
        boolean allSelected = myEditor.getSelectionCount() == myEditor.getCharCount();
        if(allSelected || myEditor.getCaretOffset() == myEditor.getCharCount())
          myAllowedKeyActions.add(TextEditorKeyActions.NEXT_COLUMN);
        if(allSelected || myEditor.getCaretOffset() == 0)
          myAllowedKeyActions.add(TextEditorKeyActions.PREVIOUS_COLUMN);
        if(allSelected && myEditor.getCaretOffset() == myEditor.getCharCount())
          myAllowedKeyActions.add(TextEditorKeyActions.NEXT_ROW);
        if(allSelected && myEditor.getCaretOffset() == 0)
          myAllowedKeyActions.add(TextEditorKeyActions.PREVIOUS_ROW);
        if(lockCR)
          myAllowedKeyActions.add(TextEditorKeyActions.ENTER);
        
        // Only Alt, Shift and Ctrl are kept, so "!= SWT.CTRL" below means "anything other than
        // Ctrl alone".
        final int modifiers = event.stateMask & (SWT.ALT | SWT.SHIFT | SWT.CTRL);
        
        // With traversal unlocked, Tab moves focus instead of inserting a tab.
        if(!lockTraverse && event.keyCode == SWT.TAB) {
          event.doit = false;
          myEditor.traverse(SWT.TRAVERSE_TAB_NEXT);
        } else if(   (lockCR &&  event.character == '\r' && modifiers != SWT.CTRL)
                  || (event.keyCode == SWT.TAB && modifiers != SWT.CTRL)
                 ) {
          // Swallows Enter when lockCR is set, and Tab (reached only when traversal is locked). In
          // both cases Ctrl alone still lets the key through.
          event.doit = false;
          return;
        }
      }
    });
    // Suspend redrawing while the text is being modified; re-enabled in the extended modify listener
    myEditor.addListener(SWT.Verify, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // A programmatic fill is not a user edit and needs no redraw suspension.
        if (myIsSettingText) {
          return;
        }
        // Runs before the visibility check, so edits in a hidden editor still count as changes.
        setChanged();
        
        if( ! getContentPanel().getVisible())
          return;
        
        // Suspends redraw only once per modification, so the modify listener restores it exactly
        // once.
        if(!myIsUpdatingText) {
          myEditor.setRedraw(false);
          myIsUpdatingText = true;
        }
      }
    });

    myEditor.addExtendedModifyListener(new ExtendedModifyListener() {

      @Override
      public void modifyText(final ExtendedModifyEvent event) {
        // Each processor whose button is toggled adds its style to an empty range over the
        // inserted text. Example: with bold toggled, typing "x" at offset 5 applies a bold range
        // with start 5 and length 1.
        if(!myIsSettingText && event.length > 0) {
          StyleRange styledRange = new StyleRange();
          styledRange.start = event.start;
          styledRange.length = event.length;          
          for(StyleProcessor styleProcessor : myStyleProcessors)
            styleProcessor.onNewText(styledRange);
          myEditor.setStyleRange(styledRange);
        }

        if(! getContentPanel().getVisible())
          return;

        // New text can change the preferred size, so the position over the dock is recomputed.
        updateBounds();

        if(myIsUpdatingText) {
          myEditor.setRedraw(true);
          myIsUpdatingText = false;
        }
      }
    });
    
    
    myEditor.addListener(SWT.Selection, new Listener() {
      
      @Override
      public void handleEvent(Event event) {
        
        // For SWT.Selection events from StyledText, x and y carry the selection start and end.
        onSelectionChanged(event.x, event.y);
      }
    });
    
    myEditor.addListener(SWT.FocusOut, new Listener() {
      
      @Override
      public void handleEvent(Event event) {
        if(myButtonPanel == null) return;

        // Hides the shared external button panel while this editor has no focus.
        myButtonPanel.setVisible(false);
      }
    });
    
    myEditor.addListener(SWT.FocusIn, new Listener() {
      
      @Override
      public void handleEvent(Event event) {
        if(myButtonPanel == null) return;
        
        // Binds every processor to the external panel's matching button, so those buttons act on
        // this editor, then syncs their toggles with the current selection.
        myButtonPanel.setVisible(true);
        
        for(StyleProcessor styleProcessor : myStyleProcessors)
          styleProcessor.setButton(myButtonPanel.getStyleButton(styleProcessor.getStyle()));
        
        Point selection = myEditor.getSelection();
        onSelectionChanged(selection.x,selection.y);
      }
    });
  }

  /**
   * Takes effect at the next focus-in, when the processors are rebound.
   */
  public void setButtonPanel(StyleButtonPanel buttonPanel) {
    myButtonPanel = buttonPanel;
  }

  public StyledText getEditor() {
    return myEditor;
  }

  /**
   * The content panel is this composite itself.
   */
  private Composite getContentPanel() {
    return this;
  }
  
  /**
   * Repositions at once so the editor lines up with the new dock.
   */
  public void setDock(Control dock) {
    myDock = dock;
    updateBounds();
  }
  
  private void onSelectionChanged(int start, int end) {
    // Style ranges can be mid-change during a modification, so button state is not refreshed then.
    if(myIsUpdatingText) return;
    
    for(StyleProcessor styleProcessor : myStyleProcessors)
      styleProcessor.onSelectionChanged(start, end);
  }

  private void createButtonsPanel(Composite parent, boolean hasButtonsBorder, final GridData buttonsLayoutData, final GridLayout buttonsLayout) {
    Composite buttonsPanel = new Composite(getContentPanel(), hasButtonsBorder ? SWT.BORDER : SWT.NONE);
    buttonsPanel.setLayoutData(buttonsLayoutData);
    buttonsLayout.marginWidth = 0;
    buttonsLayout.marginHeight = 0;
    buttonsLayout.horizontalSpacing = MARGIN_WIDTH;
    buttonsLayout.verticalSpacing = MARGIN_WIDTH;
    buttonsPanel.setLayout(buttonsLayout);

    for(StyleProcessor styleProcessor : myStyleProcessors)
      styleProcessor.setButton(new StyleButton(buttonsPanel, styleProcessor.getStyle()));

    // Stored for getButtonsPanelHeight; measured once, after the buttons exist.
    myButtonsPanelHeight = buttonsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y;
  }

  /**
   * Places this composite so the editor's top-left sits on the dock's origin in parent
   * coordinates, then keeps it inside the parent. Example: dock at (300,50), editor offset (0,18)
   * under a top button row, size 220x60, parent 400x300: location (300,32), x clamped to
   * 400-220=180, y stays 32. The height is also capped to the parent height.
   */
  private void updateBounds() {
    if(myDock == null) return; 

    Point size = getContentPanel().computeSize(SWT.DEFAULT,SWT.DEFAULT);
    size.y = Math.min(size.y,myParent.getSize().y);
    
    Point location = Geometry.subtract(
        Display.getCurrent().map(myDock, myParent, 0,0),
        Display.getCurrent().map(myEditor,getContentPanel(),0,0)
      );
    location.x = Math.min(location.x, myParent.getSize().x-size.x);
    location.y = Math.max(Math.min(location.y, myParent.getSize().y-size.y),0);

    getContentPanel().setBounds(location.x,location.y,size.x,size.y);
  }

  public boolean isChanged() {
    return myChanged;
  }

  public void clearChanged() {
    myChanged = false;
  }

  /**
   * Notifies the listener only on the first edit after construction or clearChanged.
   */
  private void setChanged() {
    if(!myChanged) {
      myListener.editStarted();
      myChanged = true;
    }
  }

  public void setListener(StyledEditorListener listener) {
    this.myListener = listener;
  }

  /**
   * Encodes the plain text and its style ranges as markup, wraps it in a root element only for the
   * well-formedness check, and returns the unwrapped markup, or "" when the check fails.
   */
  public String getText() {
    final String result = Escaper.getInstance().encodeHtml(myEditor.getText(), myEditor.getStyleRanges());
    final String xml = "<?xml version=\"1.0\" encoding=\"UTF-16\"?>\n<root>\n" + result + "\n</root>";
    return verifyXml( xml ) ? result : ""; 
  }
  
  /**
   * Any parser setup, parse or read failure is logged with the whole document and reported as
   * false.
   */
  private boolean verifyXml( final String xml ) {
    try
    {
      final DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      parser.parse( new InputSource( new StringReader( xml ) ) );
      return true;
    }
    catch( ParserConfigurationException ex )
    {
      LogUtil.error( "Verify XML error: " + xml, ex );
    }
    catch( SAXException ex )
    {
      LogUtil.error( "Verify XML error: " + xml, ex );
    }
    catch( IOException ex )
    {
      LogUtil.error( "Verify XML error: " + xml, ex );
    }
    return false;
  }

  public void setText(final String text) {
    // The flag keeps the fill from marking the editor changed or restyling the inserted text.
    myIsSettingText = true;
    Escaper.getInstance().fillStyledTextWithHtml(myEditor, text);
    myIsSettingText = false;
  }

  /**
   * Selecting from the end back to 0 puts the caret at offset 0 with all text selected; otherwise
   * the caret ends at the end.
   */
  public void selectAll(boolean setCaretAtBegin) {
    if(setCaretAtBegin)
      myEditor.setSelection(myEditor.getCharCount(),0);
    else
      myEditor.setSelection(0,myEditor.getCharCount());
  }

  /**
   * Returns null for events from other widgets; the set reflects the last key verified in this
   * editor.
   */
  public Set<TextEditorKeyActions> getAllowedKeyActions(KeyEvent event) {
    if(event.widget != myEditor)
      return null;
    
    return myAllowedKeyActions;
  }
  
  /**
   * A 16x16 toggle whose caption comes from TEXT_STYLE_2_LETTER and whose font is styled in its
   * own style.
   */
  private class StyleButton extends TextToggleButton {


    public StyleButton(Composite parent, TextStyles textStyle) {
      super(parent, StyledEditor.this.myConfig); 
      setPreferredSize(BUTTON_SIZE,BUTTON_SIZE);
      setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
      setFont("amsterdam.fonts.large",textStyle);
      setCaption(TEXT_STYLE_2_LETTER.get(textStyle));
    }

  }

  /**
   * Links one TextStyles value to its StyleRangeChecker and current button. The button's toggle
   * state follows the selection, and pressing it applies or removes the style on the selection.
   */
  private class StyleProcessor {
    private final TextStyles myStyle;
    private final StyleRangeChecker myChecker;
    private ManualDrawnButton myButton;
    
    public StyleProcessor(TextStyles style) {
      myStyle = style;
      myChecker = StyleRangeCheckerFactory.getStyleRangeChecker(style);
    }
    
    public TextStyles getStyle() {
      return myStyle;
    }
    
    /**
     * Can be called again on focus-in with an external button; the processor then reacts to and
     * updates the most recently bound button.
     */
    public void setButton(ManualDrawnButton button) {
      myButton = button;
      myButton.setButtonListener(new ButtonListener() {
        
        @Override
        public void buttonPressed() {
          onButtonPressed();
        }
      });
    }

    private boolean hasButton() {
      if(myButton!=null) return true;
      return false;
    }
    
    /**
     * Does nothing without a selection. Turning a style on first covers the whole selection with a
     * range carrying only this style, which replaces the existing styles there. It then reapplies
     * each range captured beforehand with this style added. Example: in "abcd" with "ab" italic,
     * bolding everything yields "ab" bold italic and "cd" bold. Turning a style off rewrites only
     * the ranges that have it.
     */
    private void onButtonPressed() {
      if(myEditor.getSelectionCount() == 0)
        return; 

      final Point selectionRange = myEditor.getSelectionRange();
      StyleRange[] selectionStyleRanges = myEditor.getStyleRanges(selectionRange.x,selectionRange.y);
      if(hasButton() && myButton.isToggled()) {
        StyleRange styledRange = new StyleRange();
        styledRange.start = selectionRange.x;
        styledRange.length = selectionRange.y;
        myChecker.setRangeStyled(styledRange,true);
        if (checkRange(styledRange, "when myButton.isToggled() == true, length received from getSelectionRange().y"))
          myEditor.setStyleRange(styledRange);
        for(StyleRange selectionStyleRange:selectionStyleRanges) {
          myChecker.setRangeStyled(selectionStyleRange,true);
          if (checkRange(selectionStyleRange, "when myButton.isToggled() == true"))
            myEditor.setStyleRange(selectionStyleRange);
        }
      }
      else
        for(StyleRange styledRange:selectionStyleRanges)
          if(myChecker.isRangeStyled(styledRange)) {
            myChecker.setRangeStyled(styledRange,false);
            if (checkRange(styledRange, "when myButton.isToggled() == false"))
              myEditor.setStyleRange(styledRange);
          }
      
      // Styling can change the text's size, so the change flag and the position are both updated.
      setChanged();
      updateBounds();
    }
    
    //Guards against negative-length ranges by logging debug dump info instead of applying them
    private boolean checkRange(StyleRange styledRange, String s) {
      if(styledRange.length < 0)  {
          LogUtil.error("M1245.2 is reproduced, styledRange == " + styledRange.length + ", " + s, new RuntimeException());
          return false;
      }
      
      return true;
    }
    
    /**
     * Adds this style to the range built for newly inserted text while the button is toggled.
     */
    public void onNewText(StyleRange styledRange) {
      if(hasButton() && myButton.isToggled())
        myChecker.setRangeStyled(styledRange,true);
      
    }

    /**
     * A selection counts as styled when the ranges from its start carry this style without a break
     * and their lengths add up to the selection length. Unstyled gaps or an unstyled range make
     * the sum fall short. Example: selection 0..5 with bold ranges of length 3 and 2 gives 5, so
     * the button is toggled.
     */
    public void onSelectionChanged(int start, int end) {

      boolean isStyled = false;
      if(start != end) {
        // Identify whole range
        isStyled = true;
        
        final int totalSelectionLength = end-start;
        int totalStyleLength = 0;
        for(final StyleRange styleRange : myEditor.getStyleRanges(start, totalSelectionLength)) {
          if( ! myChecker.isRangeStyled(styleRange)) {
            break;
          }
          totalStyleLength += styleRange.length;
        }
        // Whole range selected ?
        if (totalSelectionLength != totalStyleLength) {
          isStyled = false;
        }
      }
      else { // start == end
        // Identify caret point
        isStyled = false;
        // Empty text has no style to read, so the button is untoggled.
        if(myEditor.getCharCount() == 0)
          // DO NOTHING
          ;
        else {
          // Correct index before determining style
          final int currentLine = myEditor.getLineAtOffset(start);
          // Reads the style of the character before the caret, except at offset 0 or at the start
          // of a line short of the end of text, where it reads the character at the caret.
          // Example: caret 5 mid-line reads offset 4; caret 10 at a line start reads offset 10.
          final StyleRange styleRange = 
              myEditor.getStyleRangeAtOffset((
                  ((myEditor.getOffsetAtLine(currentLine) == start) 
                      && (start != myEditor.getCharCount())) 
                  || (start == 0)) ? start : start - 1);
          isStyled = (styleRange != null) && myChecker.isRangeStyled(styleRange);
        }
      }
      
      if(hasButton())
        myButton.setToggled(isStyled);
    }
  }
  
  /**
   * StyledText subclass that propagates its background, restricts arrow navigation, syncs buttons
   * and pastes RTF with styles.
   */
  @SuppressWarnings("unused")
  private class HackedStyledText extends StyledText {
    
    /**
     * Owned by this widget and disposed with it.
     */
    private final Clipboard myClipboard = new Clipboard(Display.getCurrent());
    private final RTFEditorKit myRtfKit = new RTFEditorKit();

    public HackedStyledText(Composite parent, int style) {
      super(parent, style);

      addDisposeListener(new DisposeListener() {
        
        @Override
        public void widgetDisposed(DisposeEvent e) {
          myClipboard.dispose();
        }
      });
    }

    @Override
    public void setBackground(Color color) {
      // Gives the editor panel the same color so no differently colored border shows around the
      // text.
      super.setBackground(color);
      getParent().setBackground(color);
    }

    @Override
    public Accessible getAccessible() {
      // myEditor is still null while the superclass constructor runs. Without a selection, button
      // toggles are refreshed from the caret each time the accessibility object is requested.
      if(myEditor != null)
        if(getSelectionCount() == 0)
          onSelectionChanged(getCaretOffset(),getCaretOffset());
      return super.getAccessible();
    }
    
    
    @Override
    public void invokeAction (int action) {
      // need4hack is true when the caret is at x 0 on a different visual row than its line's first
      // row, i.e. at the start of a wrapped continuation row.
      final int caretOffsetBefore = getCaretOffset();
      final int lineY = getLocationAtOffset(getOffsetAtLine(getLineAtOffset(caretOffsetBefore))).y;
      final Point caretLocation = getCaret().getLocation();
      final boolean need4hack = lineY != caretLocation.y && caretLocation.x == 0; 

      switch (action) {
        case ST.LINE_UP:
        // When PREVIOUS_ROW is allowed the action is dropped, leaving the move to the caller.
        // Otherwise Up at offset 0 selects everything with the caret at 0, which allows
        // PREVIOUS_ROW on the next key. Up on the first row, where the caret does not move, jumps
        // to offset 0.
        if(!myAllowedKeyActions.contains(TextEditorKeyActions.PREVIOUS_ROW)) {
          if(getCaretOffset() == 0)
            setSelection(getCharCount(),0);
          else {
            if(need4hack) {
              // From a wrapped row's start, steps back one column onto the previous row, then goes
              // to that row's start.
              super.invokeAction(ST.COLUMN_PREVIOUS);
              super.invokeAction(ST.LINE_START);
            } else
              super.invokeAction(ST.LINE_UP);
            if(getCaretOffset() == caretOffsetBefore)
              setCaretOffset(0);
          }
        }
        return;
        
        case ST.LINE_DOWN:
        // Mirror of LINE_UP. Down at the end selects everything, and Down on the last row, where
        // the caret does not move, jumps to the end.
        if(!myAllowedKeyActions.contains(TextEditorKeyActions.NEXT_ROW)) {
          if(getCaretOffset() == getCharCount()) 
            setSelection(0,getCharCount());
          else {
            if(need4hack) {
              // Steps one column forward before moving down and to the line start, so the move is
              // computed from inside the wrapped row.
              super.invokeAction(ST.COLUMN_NEXT);
              super.invokeAction(ST.LINE_DOWN);
              super.invokeAction(ST.LINE_START);
            } else
              super.invokeAction(ST.LINE_DOWN);
            if(getCaretOffset() == caretOffsetBefore)
              setCaretOffset(getCharCount());
          }
        }
        return;

        case ST.LINE_START:
        // At a wrapped row's start the caret is already at the start of the row it shows on, so
        // the action is skipped.
        if(!need4hack)
          super.invokeAction(ST.LINE_START);
        return;

        case ST.LINE_END:
        if(need4hack) {
          // Steps one column forward so the end is found for the row the caret is shown on.
          super.invokeAction(ST.COLUMN_NEXT);
          super.invokeAction(ST.LINE_END);
        }else
          super.invokeAction(ST.LINE_END);
        return;
        
        case ST.PASTE:
          // Prefers the RTF flavor: with plain text also present, the plain characters are kept
          // and styled from the RTF. If RTF is absent or its paste fails, the default paste runs.
          boolean rtfPasted = false;
          final String rtfData = (String)myClipboard.getContents(RTFTransfer.getInstance());
          if (rtfData != null)
          {
            final String textData = (String)myClipboard.getContents(TextTransfer.getInstance());
            if (textData == null)
              rtfPasted = pasteRtf(rtfData);
            else
              rtfPasted = pastePlainWithRtfStyles(rtfData, textData);
          }
          if (!rtfPasted)
            super.invokeAction(ST.PASTE);
        return;

      default:
        super.invokeAction(action);
        return;
      }
    }
    
    /**
     * Builds the pasted text from the RTF text, replacing each non-whitespace character in order
     * with the next non-whitespace character of the plain text. This keeps the RTF whitespace, so
     * RTF offsets still index the styles. Example: RTF "a b" with plain "a\tb" gives "a b" with
     * plain characters. Differing counts return null and fall back to pasteRtf.
     */
    private boolean pastePlainWithRtfStyles(final String rtfData, final String plainData )
    {
      final RtfPaster rtfPaster = new RtfPaster()
      {
        @Override
        protected String getText2Paste() throws BadLocationException
        {
          if (getNonWSCharCount(plainData) != getNonWSCharCount(getRtfPlainText()))
            return null;
          
          final char[] plainDataChars = plainData.toCharArray();
          final char[] chars = getRtfPlainText().toCharArray();
          for (int index = 0, rtfIndex = 0; rtfIndex < chars.length; rtfIndex++)
            if (! WS_CHARS.contains(chars[rtfIndex]))
            {
              while (WS_CHARS.contains(plainDataChars[index]))
                index++;
              chars[rtfIndex] = plainDataChars[index++];
            }
          return String.valueOf(chars);
        }
        
        @Override
        protected boolean simplifiedPaste()
        {
          return pasteRtf(rtfData);
        }
      };
      return rtfPaster.paste(rtfData);
    }
    
    /**
     * Counts characters outside WS_CHARS; used to check that the RTF and plain text can be paired
     * character by character.
     */
    private int getNonWSCharCount(final String text)
    {
      int result = 0;
      for (final char ch : text.toCharArray())
        if (! WS_CHARS.contains(ch))
          result++;
      return result;
    }
    
    /**
     * Pastes the RTF document's own text, so the RTF character indices match the pasted text one
     * to one.
     */
    private boolean pasteRtf(final String rtfData)
    {
      final RtfPaster rtfPaster = new RtfPaster()
      {
        @Override
        protected String getText2Paste() throws BadLocationException
        {
          return getRtfDocument().getText(0, getRtfDocument().getLength());
        }
        
        @Override
        protected boolean simplifiedPaste()
        {
          return false;
        }
      };
      return rtfPaster.paste(rtfData);
    }
    
    /**
     * Maps a style flag to a cube index, so a bold, italic and underline combination selects one
     * shared StyleRange.
     */
    private int boolean2index(final boolean b) {return b?1:0;}
    private boolean index2boolean(final int i) {return i!=0;}

    /**
     * Parses the RTF, asks the subclass for the text, replaces the selection and styles the pasted
     * span from each RTF character's attributes. collectStyles assumes the pasted text has the RTF
     * document's length. A new instance is created for each paste.
     */
    private abstract class RtfPaster
    {
      private String myRtfPlainText;
      private DefaultStyledDocument myDocument;
      private Point mySelection;
      /**
       * Eight shared StyleRange instances, so runs can be compared by identity when deciding
       * whether a character continues the current run.
       */
      private StyleRange[][][] myStylesCube;
      private ArrayList<Integer> myRanges;
      private ArrayList<StyleRange> myStyles;
      private StyleRange myCurrentRangeStyle;
      private int myCurrentRangeStart;
      private int myCurrentRangeLength;
      
      public boolean paste(final String rtfData)
      {
        try
        {
          final StyleContext context = new StyleContext();
          myDocument = new DefaultStyledDocument(context);
          myRtfKit.read(new StringReader(rtfData), myDocument, 0);
          myRtfPlainText = myDocument.getText(0, myDocument.getLength());
          
          mySelection = myEditor.getSelection();
          
          final String text2paste = getText2Paste();
          if (text2paste == null)
            return simplifiedPaste();
          
          // The selection point holds start and end, so y - x is the length replaced.
          myEditor.replaceTextRange(mySelection.x, mySelection.y - mySelection.x, text2paste);
  
          if (text2paste.length() > 0)
          {
            myStylesCube = new StyleRange[2][2][2];
            for (int b = 0; b <= 1; b++)
              for (int i = 0; i <= 1; i++)
                for (int u = 0; u <= 1; u++)
                {
                  final StyleRange style = new StyleRange();
                  if (index2boolean(b))
                    style.fontStyle |= SWT.BOLD;
                  if (index2boolean(i))
                    style.fontStyle |= SWT.ITALIC;
                  style.underline = index2boolean(u);
                  myStylesCube[b][i][u] = style;
                }
            
            myRanges = new ArrayList<Integer>();
            myStyles = new ArrayList<StyleRange>();
            // The first run starts at the selection with length 0 and plain style, and the last
            // run is flushed after collection. Example: "ab" with only 'a' bold gives ranges [x,0,
            // x,1, x+1,1] with styles plain, bold, plain.
            myCurrentRangeStart = mySelection.x;
            myCurrentRangeLength = 0;
            myCurrentRangeStyle = myStylesCube[0][0][0];
            collectStyles();
            myRanges.add(myCurrentRangeStart);
            myRanges.add(myCurrentRangeLength);
            myStyles.add(myCurrentRangeStyle);
            final int[] rangesAsArray = new int[myRanges.size()];
            for (int iRange = 0; iRange < myRanges.size(); iRange++)
              rangesAsArray[iRange] = myRanges.get(iRange);
            
            // Replaces every style in the pasted span with the collected runs; rangesAsArray holds
            // flattened start/length pairs, one pair per style.
            myEditor.setStyleRanges(
              mySelection.x, 
              text2paste.length(), 
              rangesAsArray, 
              myStyles.toArray(new StyleRange[0]));
          }
          return true;
        } catch (final IOException e)
        {
          LogUtil.error("IOException while pasting RTF: ", e);
          return false;
        } catch (final BadLocationException e)
        {
          LogUtil.error("BadLocationException while pasting RTF: ", e);
          return false;
        }
      }
      
      /**
       * Extends the current run when the character's style combination is the same cube entry;
       * otherwise stores the run and starts a new one-character run at the pasted text's offset.
       */
      private void appendRtfCharStyle(final int rtfCharIndex, final int textIndex)
      {
        final AttributeSet charAttributes = myDocument.getCharacterElement(rtfCharIndex).getAttributes();
        final StyleRange currentCharStyle = 
          myStylesCube[
            boolean2index(StyleConstants.isBold(charAttributes))][
              boolean2index(StyleConstants.isItalic(charAttributes))][
                boolean2index(StyleConstants.isUnderline(charAttributes))];
        if (currentCharStyle == myCurrentRangeStyle)
          increaseCurrentRange();
        else
        {
          myRanges.add(myCurrentRangeStart);
          myRanges.add(myCurrentRangeLength);
          myStyles.add(myCurrentRangeStyle);
          myCurrentRangeStart = mySelection.x + textIndex;
          myCurrentRangeLength = 1;
          myCurrentRangeStyle = currentCharStyle;
        }
      }
      
      private void increaseCurrentRange()
      {
        myCurrentRangeLength++;
      }
      
      private void collectStyles()
      {
        // Index i of the RTF document maps to offset i of the pasted text, so both indices passed
        // are the same.
        for (int rtfIndex = 0; rtfIndex < getRtfDocument().getLength(); rtfIndex++)
          appendRtfCharStyle(rtfIndex, rtfIndex); 
      }

      protected DefaultStyledDocument getRtfDocument()
      {
        return myDocument;
      }

      protected String getRtfPlainText()
      {
        return myRtfPlainText;
      }

      protected abstract String getText2Paste() throws BadLocationException;
      protected abstract boolean simplifiedPaste();
    }
    
    @Override
    public void setSelectionRange(int selectionStart, int selectionLength) {
      // Swaps negative lengths so begin is never after end, then refreshes the buttons. Example:
      // (10, -4) reports 6..10.
      super.setSelectionRange(selectionStart, selectionLength);

      final int begin;
      final int end;
      if (selectionLength > 0)
      {
        begin = selectionStart;
        end = selectionStart + selectionLength;
      }
      else
      {
        begin = selectionStart + selectionLength;
        end = selectionStart;
      }
      onSelectionChanged(begin, end);
    }

  }

  /**
   * Space, newline, carriage return and tab; skipped when pairing plain and RTF characters during
   * paste.
   */
  private static final HashSet<Character> WS_CHARS;
  static
  {
    WS_CHARS = new HashSet<Character>();
    WS_CHARS.add(' ');
    WS_CHARS.add('\n');
    WS_CHARS.add('\r');
    WS_CHARS.add('\t');    
  }

  /**
   * Returns 0 when no internal button panel was built.
   */
  public int getButtonsPanelHeight() {
    return myButtonsPanelHeight;
  }
}
