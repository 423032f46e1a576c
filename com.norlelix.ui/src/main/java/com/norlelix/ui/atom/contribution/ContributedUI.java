/*
 * Builds an SWT form from an ordered sequence of UIContribution descriptions. Input kinds become a
 * caption label plus an editor wrapped in a ContributionControl, and separators, titles and help
 * text become decoration. Field controls are kept in myFieldControls in contribution order. save()
 * walks that list, validating each field and collecting name-to-value pairs, and stops at the
 * first warning. Enter moves focus to the next field, or past the last field saves and calls
 * finished. Every mode except BUILT_IN adds margins plus save and Cancel buttons.
 */
package com.norlelix.ui.atom.contribution;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.StyledEditor;
import com.norlelix.ui.atom.TimeEditorAdaptor;
import com.norlelix.ui.atom.button.DefaultButton;
import com.norlelix.ui.atom.dialog.DialogUI;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.util.MoneyUtil;
import com.norlelix.ui.util.TextValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ContributedUI extends DialogUI implements AmsterdamColors.CommonConfig {
	
	private static final int MARGIN_WIDTH = 8;
	private static final int SPACING = 6;
	private static final int REQUIRED_MARK_SPACING = 4;
	private static final int DEFAULT_FIELD_WIDTH = 200;
	private static final int BUTTON_PANEL_MARGIN_TOP = 4;
	private static final int BUTTON_PANEL_MARGIN_WIDTH = BUTTON_PANEL_MARGIN_TOP;
	private static final int CREATE_BUTTON_WIDTH = 115;
	private static final int CANCEL_BUTTON_WIDTH = 87;
	private static final int SEPARATOR_HEIGHT = 1;
	/**
	 * Most lines a MULTILINE field may hold; the verify listener refuses edits that would exceed
	 * it, and the Enter handler treats a field at exactly this count as full.
	 */
	private static final int MULTI_LINE_LIMIT = 2;
	private static final int CURRENCY_SIGN_SPACING = REQUIRED_MARK_SPACING;
	
	
	private final ContributedUIMode myMode;
	/**
	 * True for CREATE, UPDATE and OK; it controls margins, the buttons panel and whether Enter on
	 * the last field saves before finishing.
	 */
	private final boolean myIsStandalone;
	private final boolean myIsMarkRequired;
	private final boolean myIsCreateRequired;
	private final boolean myHasWarningLabel;
	private final int myFieldWidth;
	private final boolean mySkipOptional;
	
	
	private Label myWarningLabel;
	private ArrayList<ContributionControl> myFieldControls;
	/**
	 * Replaced on every save(); null until the first call, and after a failed save it holds only
	 * the fields checked before the failing one.
	 */
	private Map<String, String> myFieldValues;

	
	/**
	 * Always creates the required legend (when fields were marked) and the warning label, and uses
	 * DEFAULT_FIELD_WIDTH.
	 */
	public ContributedUI(Composite parent, AmsterdamConfig config, Iterable<UIContribution> contributions, ContributedUIMode mode, boolean markRequired, boolean skipOptional) {
		this(parent, config, contributions, mode, markRequired, true, true, skipOptional, DEFAULT_FIELD_WIDTH);
	}
	
	public ContributedUI(Composite parent, AmsterdamConfig config, Iterable<UIContribution> contributions, ContributedUIMode mode, boolean markRequired, boolean createRequired, boolean hasWarningLabel, boolean skipOptional, int fieldWidth) {
		super(parent, config);
		myMode = mode;
		myIsStandalone = mode != ContributedUIMode.BUILT_IN;
		myIsMarkRequired = markRequired;
		myIsCreateRequired = createRequired;
		myHasWarningLabel = hasWarningLabel;
		mySkipOptional = skipOptional;
		myFieldWidth = fieldWidth;
		// Runs last so that every mode flag read while building widgets is already set.
		createContents(this, contributions);
	}
	
	private void createContents(Composite parent, Iterable<UIContribution> contributions) {
		parent.setBackground(getConfig().getColors().get("common.background"));
		// INHERIT_FORCE makes every child, including the nested panels, take this background.
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout;
		// Outer grid: fieldsPanel spans both columns, and the row below holds the required legend
		// and the buttons panel.
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = myIsStandalone ? MARGIN_WIDTH : 0;
		gridLayout.marginHeight = myIsStandalone ? MARGIN_WIDTH : 0;
		gridLayout.horizontalSpacing = SPACING;
		gridLayout.verticalSpacing = SPACING;
		parent.setLayout(gridLayout);
		
		Composite fieldsPanel = new Composite(parent, SWT.NONE);
		fieldsPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Label column plus value column; each row must fill exactly two cells, which is why help
		// and warning rows add an empty spacer and separators and titles span 2.
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = SPACING;
		gridLayout.verticalSpacing = SPACING;
		fieldsPanel.setLayout(gridLayout);
		
		myFieldControls = new ArrayList<ContributedUI.ContributionControl>();
		boolean hasRequiredMarks = false;
		for (final UIContribution contribution : contributions) {
			// The eight input kinds; the trailing false only closes the chain of ||. SEPARATOR,
			// TITLE and HELP are handled below, and any other type adds nothing.
			if(
					contribution.getType() == UIContributionType.TEXT ||
					contribution.getType() == UIContributionType.MULTILINE ||
					contribution.getType() == UIContributionType.DIGITS ||
					contribution.getType() == UIContributionType.PRICE ||
					contribution.getType() == UIContributionType.LIST ||
					contribution.getType() == UIContributionType.STYLED ||
					contribution.getType() == UIContributionType.PASSWORD ||
					contribution.getType() == UIContributionType.TIME ||
					false)
			{
				Composite labelParent;
				// A required field gets a nested two-column composite in the label cell, so the
				// mark sits right after the caption instead of taking a grid cell of its own.
				if(contribution.isRequired()) {
					labelParent = new Composite(fieldsPanel, SWT.NONE);
					labelParent.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
					gridLayout = new GridLayout(2, false);
					gridLayout.marginWidth = 0;
					gridLayout.marginHeight = 0;
					gridLayout.horizontalSpacing = REQUIRED_MARK_SPACING;
					labelParent.setLayout(gridLayout);
				} else {
					labelParent = fieldsPanel;
				}
					
				Label nameLabel = new Label(labelParent, SWT.NONE);
				nameLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
				nameLabel.setFont(getDefaultFont());
				nameLabel.setForeground(getConfig().getColors().get("common.text"));
				nameLabel.setText(Messages.getString("ContributedUI.field_label", contribution.getCaption())); 
				
				if(contribution.isRequired() && myIsMarkRequired) {
					Label markLabel = new Label(labelParent, SWT.NONE);
					markLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
					markLabel.setFont(getDefaultFont());
					markLabel.setForeground(getConfig().getColors().get("common.mark"));
					markLabel.setText(Messages.getString("ContributedUI.mark_required"));
					hasRequiredMarks = true;
				}
				
				// One GridData per field: it goes on the value control, or on the wrapping
				// composite for PRICE.
				final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
				gridData.widthHint = myFieldWidth;
				
				final Control valueControl;
				if(contribution.getType() == UIContributionType.LIST) {
					Combo combo = new Combo(fieldsPanel, SWT.BORDER | SWT.READ_ONLY);
					combo.setLayoutData(gridData);
					for(String possibleValue : contribution.getPossibleValues())
						combo.add(possibleValue);
					
					myFieldControls.add(new ContributionControl<Combo>(contribution, combo) {
						
						@Override
						public String getValue() {
							return innerGetControl().getText();
						}
						
						@Override
						public void setValue(String value) {
							innerGetControl().setText(value);
						}
						
					});
					
					valueControl = combo;
				} else if(contribution.getType() == UIContributionType.STYLED) {
					final StyledEditor styledEditor = new StyledEditor(fieldsPanel, getConfig(), false, false, false);
					// The editor is measured while holding four newlines (five lines), then
					// emptied, so it keeps that height while blank.
					styledEditor.setText(STYLED_ESTIMATION_TEXT);
					gridData.heightHint = styledEditor.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y;
					styledEditor.setText("");
					styledEditor.setLayoutData(gridData);
					
					myFieldControls.add(new ContributionControl<StyledText>(contribution, styledEditor.getEditor()) {
						
						@Override
						public String getValue() {
							return styledEditor.getText();
						}
						
						@Override
						public void setValue(String value) {
							styledEditor.setText(value);
						}
						
					});
					
					valueControl = styledEditor.getEditor();
					// For a required field the label cell is labelParent, so its layout data is
					// the one changed; the caption is top-aligned and pushed down by the editor's
					// buttons panel height.
					GridData nameLabelGridData = (GridData) (contribution.isRequired() ? labelParent : nameLabel).getLayoutData();
					nameLabelGridData.verticalAlignment = SWT.TOP;
					nameLabelGridData.verticalIndent = styledEditor.getButtonsPanelHeight();
				} else {
					Composite textParent;
					// PRICE puts the text and a currency label filled by MoneyUtil side by side in
					// a nested composite, which takes the field's GridData.
					if(contribution.getType() == UIContributionType.PRICE) {
						textParent = new Composite(fieldsPanel, SWT.NONE);
						textParent.setLayoutData(gridData);
						gridLayout = new GridLayout(2, false);
						gridLayout.marginWidth = 0;
						gridLayout.marginHeight = 0;
						gridLayout.horizontalSpacing = CURRENCY_SIGN_SPACING;
						textParent.setLayout(gridLayout);
					} else {
						textParent = fieldsPanel;
					}
					
					final Text text = new Text(textParent, SWT.BORDER | (contribution.getType() == UIContributionType.MULTILINE ? SWT.MULTI : SWT.SINGLE) | (contribution.getType() == UIContributionType.PASSWORD ? SWT.PASSWORD : 0));
					if(contribution.getType() == UIContributionType.PRICE) {
						text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

						Label label = new Label(textParent, SWT.NONE);
						label.setLayoutData(new GridData(0, SWT.CENTER, false, true));
						label.setFont(getDefaultFont());
						label.setForeground(getConfig().getColors().get("common.text"));
						MoneyUtil.getInstance().fillLabelIntoGrid(label);
					} else {
						text.setLayoutData(gridData);
					}
					
					if(contribution.getType() == UIContributionType.DIGITS) {
						text.addVerifyListener(new VerifyListener() {
							
							@Override
							public void verifyText(VerifyEvent e) {
								// \d* also matches the empty string, so deletions pass; a paste
								// such as "12a" is refused whole.
								if(!DIGITS_PATTERN.matcher(e.text).matches())
									e.doit = false;
							}
						});
					}
					if(contribution.getType() == UIContributionType.MULTILINE) {
						text.addVerifyListener(new VerifyListener() {
							
							@Override
							public void verifyText(VerifyEvent e) {
								// The tab character is discarded; the KeyDown handler below moves
								// focus instead.
								if(e.character == '\t') {
									e.doit = false;
									return; // disable tab in editor
								}
								
								// Line count after the edit is current lines plus inserted
								// newlines minus newlines in the replaced range; typing Enter with
								// no selection in "a\nb" gives 2 + 1 - 0 = 3, above
								// MULTI_LINE_LIMIT, so it is refused. Only '\n' is counted, so a
								// "\r\n" delimiter counts once.
								int lineCount = text.getLineCount();
								for(char ch : e.text.toCharArray())
									if(ch == '\n')
										++lineCount;
								for(char ch : text.getText(e.start, e.end - 1).toCharArray())
									if(ch == '\n')
										--lineCount;
								if(lineCount > MULTI_LINE_LIMIT)
									e.doit = false;
							}
						});
						// Measuring one newline (two lines) sets the minimum height to the full
						// limit before the text is cleared.
						text.setText("\n");
						gridData.minimumHeight = text.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
						text.setText("");
					}
					
					// PRICE and TIME differ from plain text only in validation, and TIME also in
					// how it reads its value.
					final ContributionControl<Text> contributionControl;
					if(contribution.getType() == UIContributionType.PRICE) {
						contributionControl = new ContributionPriceControl(contribution, text);
					} else if(contribution.getType() == UIContributionType.TIME) {
						contributionControl = new ContributionTimeControl(contribution, text);
					} else {
						contributionControl = new ContributionTextControl(contribution, text);
					}
					myFieldControls.add(contributionControl);
					
					valueControl = text;
				}
		
                valueControl.setFont(getDefaultFont());
                valueControl.setBackground(getConfig().getColors().get("common.editor.background"));
                valueControl.setForeground(getConfig().getColors().get("common.text"));
                
                valueControl.addListener(SWT.KeyDown, new Listener() {
					
					@Override
					public void handleEvent(Event event) {
						// Enter acts as "next field" except where the editor needs it for itself.
						if(event.character == SWT.CR) {
							if(contribution.getType() == UIContributionType.MULTILINE) {
								Text text = ((Text) valueControl);
								if(text.getSelectionCount() > 0)
									return;
								// With fewer than MULTI_LINE_LIMIT lines, Enter just inserts a
								// newline. At the limit, the caret moves to the start of the
								// following line if there is one; on the last line, Enter falls
								// through to field navigation.
								if(text.getLineCount() != MULTI_LINE_LIMIT)
									return;
								
								final int nextNewLineIndex = text.getText().indexOf('\n', text.getSelection().x);
								if(nextNewLineIndex != -1) {
									text.setSelection(nextNewLineIndex + 1);
									return;
								}
							} else if(contribution.getType() == UIContributionType.STYLED) {
								return;
							}
							
							// Advances the iterator just past this field; this depends on each
							// value control being the exact object registered in myFieldControls,
							// which is why the styled branch registers getEditor().
							Iterator<ContributionControl> itControl = myFieldControls.iterator();
							while(itControl.next().getControl() != valueControl) {}
							
							final Control control2focus;
							// With mySkipOptional the jump goes to the next required field,
							// otherwise to the next field of any kind; null means none is left.
							if(mySkipOptional) {
								ContributionControl control;
								for(;;)
									if(!itControl.hasNext()) {
										control2focus = null;
										break;
									} else if((control = itControl.next()).getContribution().isRequired()) {
										control2focus = control.getControl();
										break;
									}
							} else {
								control2focus = itControl.hasNext() ? itControl.next().getControl() : null;
							}
							
							// Past the last field, BUILT_IN finishes with OK without saving, while
							// standalone modes finish only if save() returns no warning.
							if(control2focus == null) {
								if(!myIsStandalone || save() == null)
									ContributedUI.this.finished(SWT.OK);
							} else {
								control2focus.setFocus();
							}
						} else if(event.character == SWT.TAB && contribution.getType() == UIContributionType.MULTILINE) {
							((Text)valueControl).traverse(SWT.TRAVERSE_TAB_NEXT);
						}
					}
				});
			} else if(contribution.getType() == UIContributionType.SEPARATOR) {
				Separator separator = new Separator(fieldsPanel);
				GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
				gridData.heightHint = SEPARATOR_HEIGHT;
				separator.setLayoutData(gridData);
			} else if(contribution.getType() == UIContributionType.TITLE) {
				Label title = new Label(fieldsPanel, SWT.NONE);
				title.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
				title.setForeground(getConfig().getColors().get("common.text"));
				title.setFont(getConfig().getFonts().getBold("amsterdam.fonts.large"));
				title.setText(contribution.getCaption());
			} else if(contribution.getType() == UIContributionType.HELP) {
				// An empty zero-size spacer fills the label column so the help text sits under the
				// value column.
				Composite spacer = new Composite(fieldsPanel, SWT.NONE);
				spacer.setLayoutData(new GridData(0, 0));
				
				Label help = new Label(fieldsPanel, SWT.WRAP);
				final GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
				gridData.widthHint = myFieldWidth;
				help.setLayoutData(gridData);
				help.setForeground(getConfig().getColors().get("common.text.light"));
				help.setFont(getConfig().getFonts().get("amsterdam.fonts.tiny"));
				help.setText(contribution.getCaption());
			}
		}
		
		
		// Same spacer trick, so the warning label lines up with the values; the spacer is added
		// even when there is no warning label.
		Composite spacer = new Composite(fieldsPanel, SWT.NONE);
		spacer.setLayoutData(new GridData(0, 0));

		if(myHasWarningLabel) {
			myWarningLabel = new Label(fieldsPanel, SWT.NONE);
			myWarningLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
			myWarningLabel.setFont(getDefaultFont());
			myWarningLabel.setForeground(getConfig().getColors().get("common.text.error"));
		}
		
		// The legend appears only when at least one field actually showed a mark and
		// createRequired was asked for.
		final boolean hasRequiredLabel = hasRequiredMarks && myIsCreateRequired;
		if(hasRequiredLabel) {
			// Standalone, the legend shares the row with the buttons (one column each); BUILT_IN
			// has no buttons, so it spans both columns.
			createRequiredLabel(parent, new GridData(SWT.LEFT, SWT.TOP, false, false, myIsStandalone ? 1 : 2, 1));
		}
		
		if(myIsStandalone) {
			Composite buttonsPanel = new Composite(parent, SWT.NONE);
			buttonsPanel.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false, hasRequiredLabel ? 1 : 2, 1));
			gridLayout = new GridLayout(2, false);
			gridLayout.marginWidth = BUTTON_PANEL_MARGIN_WIDTH;
			gridLayout.marginHeight = 0;
			gridLayout.marginTop = BUTTON_PANEL_MARGIN_TOP;
			gridLayout.horizontalSpacing = SPACING;
			buttonsPanel.setLayout(gridLayout);
	
			DefaultButton saveButton = new DefaultButton(buttonsPanel, getConfig(), CREATE_BUTTON_WIDTH);
			saveButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
			// CREATE, UPDATE and OK each pick their own caption; BUILT_IN never reaches this code.
			saveButton.setCaption(Messages.getString(
					myMode == ContributedUIMode.CREATE ?
						"ContributedUI.button_create" :
						myMode == ContributedUIMode.UPDATE ?
								"ContributedUI.button_update" :
								"ContributedUI.button_ok"
			));
			saveButton.setButtonListener(new ButtonListener() {
				
				@Override
				public void buttonPressed() {
					if(save() == null)
						ContributedUI.this.finished(SWT.OK);
				}
			});
			
			DefaultButton cancelButton = new DefaultButton(buttonsPanel, getConfig(), CANCEL_BUTTON_WIDTH);
			cancelButton.setForeground(getConfig().getColors().get("common.text.active.dark"));
			cancelButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
			cancelButton.setCaption(Messages.getString("ContributedUI.button_cancel"));
			cancelButton.setButtonListener(new ButtonListener() {
				
				@Override
				public void buttonPressed() {
					ContributedUI.this.finished(SWT.CANCEL);
				}
			});
		}
	}

	/**
	 * Adds the required-fields legend under any parent with the given layout data; does nothing
	 * when marking is off.
	 */
	public void createRequiredLabel(Composite parent, Object layoutData) {
		if(!myIsMarkRequired)
			return;
		
		Label requiredLabel = new Label(parent, SWT.NONE);
		requiredLabel.setLayoutData(layoutData);
		requiredLabel.setFont(getDefaultFont());
		requiredLabel.setForeground(getConfig().getColors().get("common.mark"));
		requiredLabel.setText(Messages.getString("ContributedUI.label_required"));
	}
	
	/**
	 * Validates fields in contribution order and returns the first warning, or null on success. On
	 * failure it shows the warning (when there is a label), relays out the panel, focuses the
	 * failing control and stops, so later fields are neither checked nor collected.
	 */
	public String save() {
		myFieldValues = new HashMap<String, String>();
		for(ContributionControl contributionControl : myFieldControls) {
			String warning;
			if((warning = contributionControl.validate()) != null) {
				if(myHasWarningLabel) {
					myWarningLabel.setText(warning);
					myWarningLabel.getParent().layout();
				}
				contributionControl.getControl().setFocus();
				return warning;
			} else {
				String value = contributionControl.getValue();
				if(contributionControl.getContribution().getType() == UIContributionType.MULTILINE)
					value = value.replace(Text.DELIMITER, "\n");
				myFieldValues.put(contributionControl.getContribution().getName(), value);
			}
		}
		
		if(myHasWarningLabel)
			myWarningLabel.setText("");
		return null;
	}

	private Font getDefaultFont() {
		return getConfig().getFonts().get("amsterdam.fonts.smallText");
	}
	
	/**
	 * The map from the latest save(); null before any save.
	 */
	public Map<String, String> getFieldsValues() {
		return myFieldValues;
	}

	/**
	 * Fields whose name is missing from the map, or mapped to null, keep their current value; keys
	 * with no matching field are ignored.
	 */
	public void setFieldValues(Map<String, String> fieldValues) {
		for(ContributionControl contributionControl : myFieldControls) {
			String fieldValue = fieldValues.get(contributionControl.getContribution().getName());
			if(fieldValue != null)
				contributionControl.setValue(fieldValue);
		}
	}

	@Override
	public boolean setFocus() {
		// Focuses the first input field in contribution order.
		return myFieldControls.get(0).getControl().setFocus();
	}
	
	
	private final static Pattern DIGITS_PATTERN;
	
	private static final String STYLED_ESTIMATION_TEXT = "\n\n\n\n";
	
	static {
		// \d* accepts any run of ASCII digits, including none.
		DIGITS_PATTERN = Pattern.compile("\\d*");
	}

	
	/**
	 * Pairs a contribution with its widget. getControl serves focus and identity checks,
	 * innerGetControl gives subclasses the typed widget, and validate combines the validator with
	 * the contribution's own rule.
	 */
	private abstract class ContributionControl<C extends Control> {
		
		private final UIContribution myContribution;
		private final C myControl;
		private final Validator myValidator;
		
		protected ContributionControl(UIContribution contribution, C control) {
			myContribution = contribution;
			myControl = control;
			// Called during the super constructor, before any subclass field initialisers run;
			// ContributionTimeControl relies on this by creating its adaptor inside
			// createValidator.
			myValidator = createValidator();
		}
		
		public UIContribution getContribution() {
			return myContribution;
		}
		
		public Control getControl() {
			return myControl;
		}
		
		protected final C innerGetControl() {
			return myControl;
		}
		
		public abstract String getValue();
		
		public abstract void setValue(String value);
		
		/**
		 * The format or required check runs first; only if it passes is the contribution's own
		 * validate asked about the value, and the first non-null warning is returned.
		 */
		public String validate() {
			String warning;
			if((warning = myValidator.validate()) == null) {
				warning = getContribution().validate(getValue());
			}
			return warning;
		}
		
		protected ContributionControl<C>.Validator createValidator() {
			return new DefaultValidator();
		}
		
		protected abstract class Validator {
			
			public abstract String validate();
			
			protected final String createValidationMessage(String warningId) {
				// A null id selects the generic "input needed" message; either message gets the
				// contribution's validation caption as its argument.
				return Messages.getString(warningId == null ? "ContributedUI.input_needed" : warningId, getContribution().getValidationCaption());
			}
		}
		
		protected class DefaultValidator extends Validator {
			
			@Override
			public String validate() {
				// Only a required field with no content fails here; empty optional fields pass.
				return (getContribution().isRequired() && !TextValidator.hasContent(getValue())
						? createValidationMessage(null)
						: null);
			}
		}
		
		protected abstract class FormatValidator extends Validator {
			
			@Override
			public String validate() {
				// Empty input fails only when required; non-empty input must fully parse, e.g. a
				// price of "12x" makes parseInput return null and yields price_needed.
				if(isEmpty()) {
					return (getContribution().isRequired() ? createValidationMessage(null) : null);
				} else {
					return (isFilled() ? null : createValidationMessage(getWarningId()));
				}
			}
			
			protected abstract boolean isEmpty();
			
			protected abstract boolean isFilled();
			
			protected abstract String getWarningId();
		}
	}
	

	private class ContributionTextControl extends ContributionControl<Text> {
		
		public ContributionTextControl(UIContribution contribution, Text control) {
			super(contribution, control);
		}

		@Override
		public String getValue() {
			return innerGetControl().getText();
		}
		
		@Override
		public void setValue(String value) {
			innerGetControl().setText(value);
			// Puts the caret back at the start after the text is replaced.
			innerGetControl().setSelection(0);
		}

	}
	
	private class ContributionPriceControl extends ContributionTextControl {
		
		public ContributionPriceControl(UIContribution contribution, Text control) {
			super(contribution, control);
		}

		protected Validator createValidator() {
			return new FormatValidator() {
				
				@Override
				public boolean isEmpty() {
					return !TextValidator.hasContent(getValue());
				}
				
				@Override
				public boolean isFilled() {
					return MoneyUtil.getInstance().parseInput(getValue()) != null;
				}
				
				@Override
				public String getWarningId() {
					return "ContributedUI.price_needed";
				}
			};
		}
	}
	

	private class ContributionTimeControl extends ContributionTextControl {
		
		private TimeEditorAdaptor myTimeEditorAdaptor;

		public ContributionTimeControl(UIContribution contribution, Text control) {
			super(contribution, control);
		}

		protected Validator createValidator() {
			// Assigned while the super constructor is still running; the field has no initialiser,
			// so the value survives once construction finishes.
			myTimeEditorAdaptor = new TimeEditorAdaptor(innerGetControl());
			return new FormatValidator() {
				
				@Override
				public boolean isEmpty() {
					return myTimeEditorAdaptor.isEmpty();
				}
				
				@Override
				public boolean isFilled() {
					return myTimeEditorAdaptor.isFilled();
				}
				
				@Override
				public String getWarningId() {
					return "ContributedUI.time_needed";
				}
			};
		}
		
		@Override
		public String getValue() {
			// Reads through the adaptor instead of the raw Text content.
			return myTimeEditorAdaptor.getText();
		}
	}
	
	
	private class Separator extends Canvas {

		public Separator(Composite parent) {
			super(parent, SWT.DOUBLE_BUFFERED);
			addListener(SWT.Paint, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					onPaint(event.gc);
				}
			});
		}
		
		private void onPaint(GC gc) {
			gc.setForeground(getConfig().getColors().get("common.border"));
			// One pixel row at the top, spanning the full current width.
			gc.drawLine(0, 0, getSize().x - 1, 0);
		}
	}
}
