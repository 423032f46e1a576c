/*
 * Base panel with a wrapped caption across the top and, below it, a subclass-made input control
 * and an add button. Pressing the button runs doAdd, which asks the subclass whether adding is
 * allowed and whether input exists, then reports itemAdded or emptyAdded to the listener.
 * Subclasses supply the input control, its emptiness test and its clearing, and can use the
 * appearance helpers to take fonts and colours from the config.
 */
package com.norlelix.ui.atom;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.button.DefaultButton;
import com.norlelix.ui.atom.rowedit.Escaper;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class ItemAdderPanel extends Composite implements AmsterdamColors.CommonConfig {
	
	private static final int BUTTON_WIDTH = 65;
	private static final int HORIZONTAL_SPACING = 12;
	private static final int VERTICAL_SPACING = 5;
	
	private final AmsterdamConfig myConfig;
	private StyledText myLabel;
	private Control myInputControl;
	private DefaultButton myButton;
	/**
	 * Never null, because setListener swaps null for the no-op NULL, so doAdd can call it without
	 * checks.
	 */
	private ItemAdderListener myListener = ItemAdderListener.NULL;
	
	public ItemAdderPanel(Composite parent, AmsterdamConfig config) {
		super(parent, SWT.NONE);
		myConfig = config;
		createContents(this);
	}
	
	public void setListener(ItemAdderListener listener) {
		myListener = listener!=null?listener:ItemAdderListener.NULL;
	}
	
	private void createContents(Composite parent) {
		GridLayout gridLayout;
		GridData gridData;
		
		// Two columns: the caption spans both, then the input and the button share the second row.
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		// TODO правильно базировать в значениях из конфига - на отступ от края и от группы, иначе не меняются в зависимости от настройки
		gridLayout.horizontalSpacing = HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = VERTICAL_SPACING;
		setLayout(gridLayout);
		
		myLabel = new StyledText(parent, SWT.WRAP);
		gridData = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
		myLabel.setLayoutData(gridData);
		// Disabled so the caption is display-only and cannot be edited or focused.
		myLabel.setEnabled(false);
		myLabel.setAlignment(SWT.LEFT);
		applyLabelAppearance(myLabel);
		
		// Called during this constructor, before subclass field initialisers run, so the override
		// must not rely on its own initialised fields.
		myInputControl = createInputPanel(parent);
		myInputControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
		
		// The button is created with a fixed width of 65 pixels.
		myButton = new DefaultButton(parent, myConfig, BUTTON_WIDTH);
		myButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		myButton.setCaption(Messages.getString("Buttons.add"));

		myButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				doAdd();
			}
		});
	}
	
	protected final void doAdd() {
		// Focus moves to the button even when isAllowed then refuses the add.
		myButton.forceFocus();
		
		// A refusal ends silently and neither listener callback fires.
		if (!isAllowed()) {
			return;
		} 
		
		// Empty input still notifies through emptyAdded, so the listener decides what an empty add
		// means.
		if (hasInput()) {
			myListener.itemAdded();
		} else {
			myListener.emptyAdded();
		}
	}
	
	protected final void setButtonEnabled(boolean enabled) {
		myButton.setEnabled(enabled);
	}
	
	public boolean isButtonEnabled() {
		return myButton.isEnabled();
	}
	
	private Font getDefaultFont() {
		return myConfig.getFonts().get("amsterdam.fonts.smallText");
	}
	
	public void setCaption(String text) {
		// The caption goes through Escaper's HTML fill and is then re-laid out, because the
		// wrapped caption's height may change.
		Escaper.getInstance().fillStyledTextWithHtml(myLabel, text);
		layout();
	}
	
	public boolean setFocus() {
		// Focus requests go straight to the input control.
		return myInputControl.setFocus();
	}
	
	protected final void applyLabelAppearance(Control label) {
		label.setFont(getDefaultFont());
		label.setForeground(myConfig.getColors().get("common.text"));
	}
	
	protected final void applyEditorAppearance(Control editor) {
		editor.setFont(getDefaultFont());
		editor.setBackground(myConfig.getColors().get("common.editor.background"));
		editor.setForeground(myConfig.getColors().get("common.text"));
	}
	
	/**
	 * @return <code>true</code> если можно построить действие, определяемое субклассом,
	 * потому что правильно заполнен инпут в субклассе
	 */
	protected boolean isAllowed() {
		// Default allows every add; override it to block doAdd until the input is valid.
		return true;
	}
	
	public abstract void clearInput();
	
	/**
	 * Call applyEditorAppearance to enforce standard Amsterdam appearance.
	 * As it is considered to be "good practice".
	 * @param parent
	 * @return control which accepts user input!
	 */
	protected abstract Control createInputPanel(Composite parent);
	
	/**
	 * @return <code>true</code> если пользователь уже ввел нужную информаци
	 * <code>false</code> иначе
	 */
	protected abstract boolean hasInput();
}
