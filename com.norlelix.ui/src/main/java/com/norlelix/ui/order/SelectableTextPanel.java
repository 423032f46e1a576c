/*
 * Shows a read-only, wrapping StyledText assembled from ordered contributions, each on its own
 * line, where bold and link styles become StyleRanges. updateText rebuilds the text and fills
 * three parallel lists for links: the contribution, its StyleRange and its pixel bounds, all
 * sharing one index. Mouse moves test those bounds to set the hovered link. updateCursor then
 * derives the hover highlight and the hand cursor from that index plus the press state. A press
 * that starts on a link and is released over a link fires onLinkActivated of the link under the
 * cursor; a resize measures the bounds again.
 */
package com.norlelix.ui.order;

import com.norlelix.ui.MouseSelectionListener;
import com.norlelix.ui.atom.MouseSelectionBehavior;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Компонент для многострочного текста, примерно, как StyledText, но
 *  - поддерживает ссылки.
 * 
 */
public class SelectableTextPanel extends Composite implements AmsterdamColors.CommonConfig {
    
    /** Конфигурация. */
    private final AmsterdamConfig myConfig;
    
    /** Виджет, по сути. */
    private StyledText myStyledText;

    /** Вклады в текст. */
    private ArrayList<SelectableTextContribution> myContributions = new ArrayList<SelectableTextContribution>();
    
    /** Список всех SelectableTextContribution-гiв, которые могут показаться ссылками (LINK). */
    private ArrayList<SelectableTextContribution> myLinksContributions = new ArrayList<SelectableTextContribution>();
    /** Список стилей ссылок, соответствует myLinksContributions. */
    private ArrayList<StyleRange> myLinksStyleRanges = new ArrayList<StyleRange>();
    /** Список границ ссылок, соответствует myLinksContributions. */
    private ArrayList<Rectangle> myLinksBounds = new ArrayList<Rectangle>();
    
    /** Какой ссылке соответствует курсор мыши. -1, если ни одной. */
    private int myCursorLinkIndex = -1;
    /** Какой ссылке соответствует заданный стиль  (Style Range) ссылки. -1, если ни одной. */
    private int myStyleLinkIndex = -1;
    /** Обозначает, что у myStyledText сейчас установлен курсор соответствующий ссылке. */
    private boolean myIsLinkCursor = false;
    /** Ссылка захвачена курсором мыши. */
    private boolean myIsLinkSelected = false;
    
    /** Поведение по выделению мышью. */
    private MouseSelectionBehavior myMouseSelectionBehavior;
    
    /**
     * 
     * @param marginWidth горизонтальный отступ
     * @param marginHeight вертикальный отступ
     */
    public SelectableTextPanel(Composite parent,
                               AmsterdamConfig config,
                               int marginWidth,
                               int marginHeight) {
        super(parent, SWT.NONE);
        myConfig = config;
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = marginWidth;
        gridLayout.marginHeight = marginHeight;
        setLayout(gridLayout);

        myStyledText = new StyledText(this, SWT.READ_ONLY | SWT.WRAP);
        myStyledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        MouseSelectionListener mouseSelectionListener = new MouseSelectionListener() {
            @Override
            public void mouseDown(Event event) {
                // A press counts as a link press only when it starts over a link, so drags that
                // start elsewhere never activate one.
                myIsLinkSelected = myCursorLinkIndex != -1;
            }
            @Override
            public void mouseUp(boolean mouseExit) {
                // Activation uses the link under the cursor at release, and only when the release
                // is not reported as a mouse exit.
                if (!mouseExit &&  myIsLinkSelected && myCursorLinkIndex != -1)
                    myLinksContributions.get(myCursorLinkIndex).onLinkActivated();
                myIsLinkSelected = false;
                // The press state is cleared first so that updateCursor falls back to plain hover
                // styling.
                updateCursor();
            }
            @Override
            public void dragStarted(Event event) {
            }
            @Override
            public void dragPositionChanged(Event event) {
            }
            @Override
            public void dragFinished() {
            }
        }; 
        
        myMouseSelectionBehavior = new MouseSelectionBehavior() {
            // The behavior attaches its mouse listeners to the StyledText and reports to
            // mouseSelectionListener; updateCursor reads its isMouseDown.
            protected void addMouseListener(int mouseEventType, Listener listener) {
                myStyledText.addListener(mouseEventType, listener);
            }
            protected MouseSelectionListener getListener() {
                return mouseSelectionListener;
            }
            protected boolean notifyDownOnly() {
                return false;
            }
        };
        
        myStyledText.addListener(SWT.MouseMove, new Listener() {
            public void handleEvent(Event event) {
                // Links are tested in list order and the first whose bounds contain the point
                // wins; no hit sets -1. Every move calls updateCursor, which touches the widget
                // only when the computed state differs.
                for(int i = 0; i < myLinksContributions.size(); ++ i) {
                    Rectangle bounds = myLinksBounds.get(i);
                    if (bounds.contains(event.x, event.y)) {
                        myCursorLinkIndex = i;
                        updateCursor();
                        return;
                    }
                }
                myCursorLinkIndex = -1;
                updateCursor();
            }
        });
        // The text rewraps to the new width, so the link bounds are measured again.
        myStyledText.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {
                for(int i = 0; i < myLinksStyleRanges.size(); ++ i) {
                    StyleRange styleRange = myLinksStyleRanges.get(i);
                    // Replacing by index keeps myLinksBounds aligned with myLinksStyleRanges;
                    // updateText leaves both lists the same size.
                    myLinksBounds.set(i, myStyledText.getTextBounds(styleRange.start,
                                                                    styleRange.start + styleRange.length - 1));
                }
            }
        });
    }

    private void updateCursor() {
        // Reads as: highlight the hovered link when no press is in progress, or when the current
        // press began on a link; otherwise highlight none. Pressing on plain text and dragging
        // over a link leaves the link unhighlighted, because isMouseDown is true and
        // myIsLinkSelected is false.
        int newStyledLinkIndex = myCursorLinkIndex != -1 && 
                                    ((!myIsLinkSelected && !myMouseSelectionBehavior.isMouseDown()) ||
                                    myIsLinkSelected) ? myCursorLinkIndex : -1;
        // Only the changed ranges are restyled: the previous link goes back to the basic color and
        // the new one gets the hover color.
        if (newStyledLinkIndex != myStyleLinkIndex) {
            if (myStyleLinkIndex != -1) {
                StyleRange oldRange = myLinksStyleRanges.get(myStyleLinkIndex);
                myStyledText.setStyleRange(createLinkStyleRange(oldRange.start, oldRange.length, false));
            }
            myStyleLinkIndex = newStyledLinkIndex;
            if (myStyleLinkIndex != -1) {
                StyleRange newRange = myLinksStyleRanges.get(myStyleLinkIndex);
                myStyledText.setStyleRange(createLinkStyleRange(newRange.start, newRange.length, true));
            }
        }
        // && binds tighter than ||, so the hand shows while hovering a link with no press, and for
        // the whole of a link press, even after the pointer leaves the link.
        boolean newIsLinkCursor =   myCursorLinkIndex != -1 && !myIsLinkSelected && !myMouseSelectionBehavior.isMouseDown() ||
                        myIsLinkSelected;
        if (newIsLinkCursor != myIsLinkCursor) {
            myIsLinkCursor = newIsLinkCursor;
            // Passing null restores the StyledText's default cursor.
            myStyledText.setCursor(myIsLinkCursor ? Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND) : null);
        }
    }

    /**
     * Добавляет новый вклад в текст.
     * @param contribution
     */
    public void addContribution(SelectableTextContribution contribution) {
        // Nothing is shown until updateText runs; the order of addition is the display order.
        myContributions.add(contribution);
    }
    
    /**
     * Обновляет текст, проверяя на видимость все вклады и учитывая их последовательность.
     */
    public void updateText() {
        StringBuffer text = new StringBuffer();
        ArrayList<StyleRange> styleRanges = new ArrayList<StyleRange>();
        
        myLinksContributions.clear();
        myLinksStyleRanges.clear();
        myLinksBounds.clear();
        // The old link indexes point into the cleared lists, and setStyleRanges below drops the
        // old highlight.
        myCursorLinkIndex = -1;
        myStyleLinkIndex = -1;
        
        for(SelectableTextContribution contribution : myContributions) {
            if (!contribution.isVisible())
                continue;
            // The separator is added before the empty-text check, so a visible empty contribution
            // after earlier text gives a blank line: visible "a", "" and "c" give "a\n\nc", while
            // a leading empty one adds nothing.
            if (text.length() > 0)
                text.append("\n"); //$NON-NLS-1$
            
            String contributionText = contribution.getText();
            if (contributionText.length() == 0)
                continue;
            
            // Each range starts at the current buffer length, which is the offset where this text
            // is appended next.
            if (contribution.getStyle() == SelectableTextContributionStyle.BOLD) 
                styleRanges.add(new StyleRange(text.length(), contributionText.length(), null, null, SWT.BOLD));
            else if (contribution.getStyle() == SelectableTextContributionStyle.LINK) {
                // A link starts in its basic, non-hover style, and the same StyleRange object is
                // kept so the link can be found later for restyling and measuring.
                StyleRange styleRange = createLinkStyleRange(text.length(), contributionText.length(), false);
                styleRanges.add(styleRange);
                myLinksContributions.add(contribution);
                myLinksStyleRanges.add(styleRange);
            }
            text.append(contributionText);
        }
        // The text is set first because setStyleRanges applies to the current content.
        myStyledText.setText(text.toString());
        myStyledText.setStyleRanges(styleRanges.toArray(new StyleRange[0]));
        
        for(Iterator iterator = myLinksStyleRanges.iterator(); iterator.hasNext(); ) {
            StyleRange styleRange = (StyleRange) iterator.next();
            // getTextBounds takes an inclusive end, hence the -1. It gives one rectangle enclosing
            // the whole range, measured against the layout as it is now; a resize measures again.
            myLinksBounds.add(myStyledText.getTextBounds(styleRange.start, 
                                                         styleRange.start + styleRange.length - 1));
        }
    }

    /**
     * Link styling is an underline and a config color chosen by hover state, with no background.
     */
    private StyleRange createLinkStyleRange(int start, int length, boolean isOver) {
        StyleRange result = new StyleRange(start, length, myConfig.getColors().get(
                isOver ? "common.link.hover" : "common.link.basic"), null);
        result.underline = true;
        return result;
    }
    
    @Override
    public void setFont(Font font) {
        // Font and foreground go to the StyledText, which paints the text, instead of to the
        // surrounding composite.
        myStyledText.setFont(font);
    }
    
    @Override
    public void setForeground(Color color) {
        myStyledText.setForeground(color);
    }
}
