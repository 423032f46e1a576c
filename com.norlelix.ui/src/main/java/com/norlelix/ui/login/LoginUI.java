/*
 * Builds an SWT login screen that switches between two panels stacked in one centered composite:
 * an input panel with login and password fields, a remember check, a remind-password link and a
 * connect button, and a process panel with an animated logo, a status label, a progress bar and a
 * cancel link. The overridden hooks of LoginUIBase build the content, pick the visible panel per
 * state, show status messages and read or write the credentials. Status messages appear in a
 * rounded bubble positioned by hand over the input panel and are also copied into the process
 * label. An inner progress monitor drives that same label and the progress bar while work runs.
 */
package com.norlelix.ui.login;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.Animator;
import com.norlelix.ui.atom.FrameSequence;
import com.norlelix.ui.atom.ImageControl;
import com.norlelix.ui.atom.ManualDrawnCheck;
import com.norlelix.ui.atom.ManualDrawnProgress;
import com.norlelix.ui.atom.RoundedPanel;
import com.norlelix.ui.atom.button.DefaultButton;
import com.norlelix.ui.atom.button.LinkButton;
import com.norlelix.ui.atom.rowedit.Escaper;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.ui.login.model.LoginModel;
import com.norlelix.ui.util.IWebBrowserSupport;
import com.norlelix.ui.util.ListenersSupport;
import com.norlelix.ui.util.ScaledImageBackground;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class LoginUI extends LoginUIBase implements AmsterdamImages.Login, AmsterdamColors.LoginConfig {
	
	/**
	 * Used both as the gap between caption and field columns and as extra width added to the login
	 * field width when sizing the status bubble.
	 */
	private static final int SPACING = 10;
	/**
	 * Vertical indent of the login row; it also feeds the status bubble offset, so changing it
	 * moves the bubble with the row.
	 */
	private static final int LOGIN_INDENT = 13;
	private static final int PASSWORD_INDENT = 17;
	private static final int TEXT_WIDTH = 200;
	private static final int REMIND_INDENT = 3;
	private static final int REMEMBER_INDENT = 14;
	private static final int BUTTON_INDENT = 25;
	private static final int BUTTON_WIDTH = 132;
	private static final int BUTTON_HEIGHT = 47;
	
	private static final int MARGIN_WIDTH = 5;
	/**
	 * Distance between the bottom of the status bubble and the top of the login row, subtracted
	 * when computing myStatusOffset.
	 */
	private static final int INPUT_STATUS_INDENT = 16;
	private static final int INPUT_STATUS_BORDER_WIDTH = 1;
	private static final int INPUT_STATUS_SPACING = 7;
	private static final int INPUT_STATUS_MARGIN_WIDTH = 5;
	private static final int CORNERS = 10;
	
	private static final int ANIMATION_DELAY = 80;
	/**
	 * Image keys of the logo animation, played in this order; the first one is also the still
	 * image shown before the animator starts.
	 */
	private static final String[] ANIMATION_FRAMES = new String[] {
		"login.logo.animated.1",
		"login.logo.animated.2",
		"login.logo.animated.3",
		"login.logo.animated.4",
		"login.logo.animated.5",
		"login.logo.animated.6",
		"login.logo.animated.7",
		"login.logo.animated.8",
		"login.logo.animated.9",
		"login.logo.animated.10",
	};
	private static final int PROCESS_STATUS_INDENT = 11;
	private static final int PROGRESS_WIDTH = 150;
	private static final int PROGRESS_HEIGHT = 16;
	private static final int PROGRESS_INDENT = 11;
	private static final int PROGRESS_MARGIN_WIDTH = 3;
	private static final int CANCEL_INDENT = 8;
	
	private final IWebBrowserSupport myWebBrowserSupport;
	/**
	 * Created lazily by getProgressMonitor and then reused for every later call.
	 */
	private IProgressMonitor myProgressMonitor;
	
	private Composite myCentralPanel;
	/**
	 * Its topControl decides which panel is shown: the input panel, the process panel, or null
	 * once logged in.
	 */
	private StackLayout myStackLayout;
	
	private Composite myInputPanel;
	private Composite myProcessPanel;
	
	private Text myLoginText;
	private Text myPasswordText;
	private ManualDrawnCheck myRememberCheck;
	
	// Input panel
	private int myStatusOffset;
	private Label myInputStatusIcon;
	private StyledText myInputStatusText;
	private RoundedPanel myInputStatusPanel;
	
	// Process panel
	private Animator myLogoAnimator;
	private LinkButton myCancelLink;
	private Label myProcessStatusLabel;
	private ManualDrawnProgress myProgress;
	
	/**
	 * True only while setLogin writes the login field, so the Modify listener can tell program
	 * input from user typing.
	 */
	private boolean myIsSettingLogin = false;
	
	public LoginUI(Composite parent, AmsterdamConfig config, LoginModel model, IWebBrowserSupport webBrowserSupport) {
		super(parent, config, model);
		myWebBrowserSupport = webBrowserSupport;
	}
	
	@Override
	protected void fillContentPanel(Composite parent) {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		parent.setLayout(gridLayout);
		// Children that keep their default background inherit the parent's, so the scaled
		// background image shows through labels and panels.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		// The instance is not kept; it works on the parent it was given.
		new ScaledImageBackground(parent) {
			@Override
			protected Image getSourceImage() {
				return LoginUI.this.getConfig().getImages().get("login.background");
			}
		};
		
		myCentralPanel = new Composite(parent, SWT.NONE);
		// Grabbing both directions with center alignment keeps the stacked panels in the middle of
		// the window at any size.
		myCentralPanel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		myStackLayout = new StackLayout();
		myCentralPanel.setLayout(myStackLayout);
		
		// Both panels are created here but neither is shown until setState sets the stack layout's
		// topControl.
		myInputPanel = createInputPanel(myCentralPanel);
		myProcessPanel = createProcessPanel(myCentralPanel);
	}
	
	private Composite createInputPanel(Composite parent) {
		// A Canvas is used because the status bubble is placed on it by absolute coordinates over
		// the grid-laid children; double buffering avoids flicker while it moves.
		final Canvas inputPanel = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = MARGIN_WIDTH;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		inputPanel.setLayout(gridLayout);
		
		Label logoImage = new Label(inputPanel, SWT.NONE);
		logoImage.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		logoImage.setImage(getConfig().getImages().get("login.logo.static"));
		
		// Y coordinate of the bubble's bottom edge. With a logo 100 pixels high the login row
		// starts at 100 + 13 = 113, so the offset is 113 - 16 = 97, leaving 16 pixels between
		// bubble and field.
		myStatusOffset = logoImage.getImage().getBounds().height + LOGIN_INDENT - INPUT_STATUS_INDENT;
		
		myInputStatusPanel = new RoundedPanel(inputPanel, getConfig(), CORNERS) {
			
			@Override
			protected void fillContentPanel(Composite contentPanel) {
				GridLayout gridLayout = new GridLayout(2, false);
				gridLayout.marginHeight = INPUT_STATUS_MARGIN_WIDTH;
				gridLayout.marginWidth = INPUT_STATUS_MARGIN_WIDTH;
				gridLayout.horizontalSpacing = INPUT_STATUS_SPACING;
				contentPanel.setLayout(gridLayout);
				
				myInputStatusIcon = new Label(contentPanel, SWT.NONE);
				myInputStatusIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
				
				myInputStatusText = new StyledText(contentPanel, SWT.WRAP);
				myInputStatusText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
				myInputStatusText.setFont(LoginUI.this.getConfig().getFonts().get("amsterdam.fonts.large"));
				// Disabled so the message text is display only and cannot take focus or be edited.
				myInputStatusText.setEnabled(false);
				myInputStatusText.setAlignment(SWT.LEFT);
			}
			
			@Override
			protected void setContentVisible(boolean aVisible) {
			}
			
			@Override
			protected int getShadowWidth() {
				return 0;
			}
			
			@Override
			protected int getBorderPixelWidth() {
				return INPUT_STATUS_BORDER_WIDTH;
			}
			
			@Override
			protected Color getBackgroundColor() {
				return LoginUI.this.getConfig().getColors().get("common.background");
			}
			
			@Override
			protected Color getBorderColor() {
				return LoginUI.this.getConfig().getColors().get("login.border");
			}
			
			@Override
			protected int getMaxInnerMarginWidth() {
				return 0;
			}
			
			@Override
			protected Color getShadowColor() {
				return null;
			}
		};
		
		GridData gridData = new GridData();
		// Excluded from the grid so the bubble takes no row; layoutStatusPanel sets its size and
		// location instead, and it stays hidden until a message arrives.
		gridData.exclude = true;
		myInputStatusPanel.setLayoutData(gridData);
		myInputStatusPanel.setVisible(false);
		// The bubble is right-aligned to the panel, so any resize of the panel must recompute its
		// location.
		inputPanel.addListener(SWT.Resize, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				layoutStatusPanel();
			}
		});
		
		Composite bottomPanel = new Composite(inputPanel, SWT.NONE);
		bottomPanel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = SPACING;
		bottomPanel.setLayout(gridLayout);
		
		myLoginText = createLabeledTextEditor(bottomPanel, Messages.getString("LoginUI.shop_login_label"), LOGIN_INDENT);
		myPasswordText = createLabeledTextEditor(bottomPanel, Messages.getString("LoginUI.password_label"), PASSWORD_INDENT, true);
		// The bubble width is derived from the login field width, so a change in that width must
		// resize the bubble too.
		myLoginText.addListener(SWT.Resize, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				layoutStatusPanel();
			}
		});
		// Clears the password whenever the login text changes, except during setLogin, where a
		// stored login must not wipe the password set with it.
		myLoginText.addListener(SWT.Modify, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				if (myIsSettingLogin) {
					return;
				}
				// A login typed by the user invalidates the entered password
				myPasswordText.setText("");
			}
		});
		
		// An empty cell spanning three rows in the first column, so the remind link, remember
		// check and connect button all fall into the second column under the fields.
		final Composite spacer = new Composite(bottomPanel, SWT.NONE);
		gridData = new GridData(GridData.FILL, SWT.FILL, false, false, 1, 3);
		gridData.widthHint = 0;
		gridData.heightHint = 0;
		spacer.setLayoutData(gridData);
		
		LinkButton remindLink = createLink(bottomPanel, Messages.getString("LoginUI.remind_password_link"));
		// END alignment puts the link at the right edge, just under the password field.
		gridData = new GridData(SWT.END, SWT.TOP, false, false);
		gridData.verticalIndent = REMIND_INDENT;
		remindLink.setLayoutData(gridData);
		remindLink.setButtonListener(new ButtonListener() {
			
			@Override
			public void buttonPressed() {
				// The link opens only when the browser support reports itself available; otherwise
				// the press does nothing.
				if (myWebBrowserSupport.isAvailable(true)) {
					myWebBrowserSupport.openRemindPasswordLink();
				}
			}
		});
		
		myRememberCheck = new ManualDrawnCheck(bottomPanel, getConfig(), true, SWT.TOP);
		gridData = new GridData(GridData.FILL, SWT.TOP, true, false);
		gridData.verticalIndent = REMEMBER_INDENT;
		gridData.widthHint = TEXT_WIDTH;
		myRememberCheck.setLayoutData(gridData);
		myRememberCheck.setFont(getConfig().getFonts().get("amsterdam.fonts.large"));
		myRememberCheck.setText(Messages.getString("LoginUI.remember_label"));
		myRememberCheck.setForeground(getLabelColor());
		
		DefaultButton loginButton = new DefaultButton(bottomPanel, getConfig(), BUTTON_WIDTH, BUTTON_HEIGHT, false) {
			
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				return super.computeSize(wHint, hHint, changed);
			}
		};
		loginButton.setForeground(getConfig().getColors().get("login.button-text"));
		gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gridData.verticalIndent = BUTTON_INDENT;
		loginButton.setLayoutData(gridData);
		loginButton.setCaption(Messages.getString("LoginUI.connect_me"));
		loginButton.setFont(getConfig().getFonts().getBold("amsterdam.fonts.fat"));
		loginButton.setButtonListener(new ButtonListener() {
			
			@Override
			public void buttonPressed() {
				doLogin();
			}
		});
		
		// The listener is added to every control in the panel, so Enter in any field starts a
		// login; the topControl check stops Enter from starting another login while the process
		// panel is shown.
		ListenersSupport.addListenerForHierarchy(inputPanel, SWT.KeyDown, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				if ((event.character == '\n' || event.character == '\r')
					&& myStackLayout.topControl == myInputPanel) {
					doLogin();
				}
			}
		});
		
		return inputPanel;
	}
	
	private Color getLabelColor() {
		return getConfig().getColors().get("login.label-text");
	}
	
	/**
	 * Convenience form for a plain text field without password masking.
	 */
	private Text createLabeledTextEditor(Composite parent, String caption, int verticalIndent) {
		return createLabeledTextEditor(parent, caption, verticalIndent, false);
	}
	
	/**
	 * Adds a right-aligned bold caption in the first column and its field in the second, both with
	 * the same vertical indent so they stay on one row.
	 */
	private Text createLabeledTextEditor(Composite parent, String caption, int verticalIndent, boolean isPassword) {
		Label captionLabel = new Label(parent, SWT.RIGHT);
		GridData gridData = new GridData(GridData.FILL, SWT.CENTER, false, true);
		gridData.verticalIndent = verticalIndent;
		captionLabel.setLayoutData(gridData);
		captionLabel.setFont(getConfig().getFonts().getBold("amsterdam.fonts.large"));
		captionLabel.setForeground(getLabelColor());
		captionLabel.setText(caption);
		
		Text result = new Text(parent, SWT.BORDER | (isPassword ? SWT.PASSWORD : 0));
		gridData = new GridData(GridData.FILL, SWT.CENTER, false, true);
		gridData.verticalIndent = verticalIndent;
		gridData.widthHint = TEXT_WIDTH;
		result.setLayoutData(gridData);
		result.setFont(getConfig().getFonts().get("amsterdam.fonts.large"));
		result.setForeground(getConfig().getColors().get("common.text"));
		result.setBackground(getConfig().getColors().get("common.editor.background"));
		return result;
	}
	
	private LinkButton createLink(Composite parent, String text) {
		LinkButton result = new LinkButton(parent, getConfig());
		result.setFont(getConfig().getFonts().get("amsterdam.fonts.smallText"));
		result.setText(text);
		result.setForeground(getLabelColor());
		// The label color is the normal state; the link color is used only on hover.
		result.setForeground("state.hover", getConfig().getColors().get("login.link"));
		return result;
	}
	
	private Composite createProcessPanel(Composite parent) {
		Composite processPanel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		processPanel.setLayout(gridLayout);
		
		final ImageControl logoImage = new ImageControl(processPanel);
		logoImage.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		logoImage.setImage(getConfig().getImages().get(ANIMATION_FRAMES[0]));
		
		final FrameSequence logoFrameSequence = new FrameSequence(ANIMATION_FRAMES);
		myLogoAnimator = new Animator(ANIMATION_DELAY) {
			
			@Override
			protected void nextFrame() {
				// The animator may still fire after the screen is disposed; it stops itself then
				// instead of touching a disposed widget.
				if (logoImage.isDisposed()) {
					myLogoAnimator.stop();
					return;
				}
				// Each tick advances the sequence and shows its current frame, resolved through
				// the config images.
				logoFrameSequence.nextFrame();
				logoImage.setImage(logoFrameSequence.getCurrentFrame(LoginUI.this.getConfig()));
			}
		};
		
		myProcessStatusLabel = new Label(processPanel, SWT.CENTER | SWT.WRAP);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		gridData.verticalIndent = PROCESS_STATUS_INDENT;
		myProcessStatusLabel.setLayoutData(gridData);
		myProcessStatusLabel.setFont(getConfig().getFonts().getBold("amsterdam.fonts.extra-large"));
		myProcessStatusLabel.setForeground(getConfig().getColors().get("login.process-text"));
		
		myProgress = new ManualDrawnProgress(processPanel, getConfig().getImages().get("login.progress-pattern"), PROGRESS_MARGIN_WIDTH) {
			
			// Besides hiding the bar, the override excludes it from the grid and relays the
			// parent, so a hidden bar leaves no empty gap above the cancel link.
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				((GridData) getLayoutData()).exclude = !visible;
				getParent().layout();
			}
		};
		gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
		gridData.widthHint = PROGRESS_WIDTH;
		gridData.heightHint = PROGRESS_HEIGHT;
		gridData.verticalIndent = PROGRESS_INDENT;
		myProgress.setLayoutData(gridData);
		myProgress.setBackground(getConfig().getColors().get("login.progress-background"));
		// Kept hidden until beginTask reports a known, positive amount of work.
		myProgress.setVisible(false);
		
		myCancelLink = createLink(processPanel, Messages.getString("LoginUI.cancel"));
		gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
		gridData.verticalIndent = CANCEL_INDENT;
		myCancelLink.setLayoutData(gridData);
		myCancelLink.setButtonListener(new ButtonListener() {
			
			@Override
			public void buttonPressed() {
				// Hidden before interrupting so the cancel cannot be pressed twice; setState shows
				// it again on the next LOGIN state.
				myCancelLink.setVisible(false);
				doInterrupt();
			}
		});
		
		return processPanel;
	}
	
	@Override
	protected void setState(LoginUIState state) {
		// State changes can arrive after the screen is closed; without this guard the layout calls
		// would hit disposed widgets.
		if (isDisposed()) {
			return;
		}
		
		// INPUT shows the input panel, LOGGED shows nothing, and every other state shows the
		// process panel.
		myStackLayout.topControl = (state == LoginUIState.INPUT ? myInputPanel : (state == LoginUIState.LOGGED ? null : myProcessPanel));
		myCentralPanel.layout();
		// Forces pending paints right away so the switched panel is visible before any following
		// work.
		update();
		if (myStackLayout.topControl != null) {
			myStackLayout.topControl.setFocus();
		}
		
		if (myStackLayout.topControl == myProcessPanel) {
			// Within the process panel the cancel link is offered only in the LOGIN state; other
			// process states hide it.
			myCancelLink.setVisible(state == LoginUIState.LOGIN);
			myLogoAnimator.start();
		}
		else {
			// The animation runs only while the process panel is on top, so it is stopped for
			// input and logged states.
			myLogoAnimator.stop();
		}
	}
	
	@Override
	protected void setStatusMessage(String message, boolean isError) {
		// Hidden first, so a null message clears any earlier bubble and leaves it hidden.
		myInputStatusPanel.setVisible(false);
		if (message != null) {
			myInputStatusIcon.setImage(getConfig().getImages().get(isError ? "login.status.error"
					: "login.status.info"));
			// The message is inserted into a localized error or warning template, and the result
			// is parsed as HTML into styled text.
			Escaper.getInstance().fillStyledTextWithHtml(myInputStatusText,
					Messages.getString(isError ? "LoginUI.status_error" : "LoginUI.status_warning",
							message));
			myInputStatusText.setForeground(getConfig().getColors().get(isError ? "login.status.error-text"
					: "login.status.info-text"));
			// Size and location are set before showing, so the bubble never appears at its old
			// place or size.
			layoutStatusPanel();
			myInputStatusPanel.setVisible(true);
			// Raises the bubble above its siblings so it draws over the fields instead of behind
			// them.
			myInputStatusPanel.moveAbove(null);
		}
		// Always mirrored to the process label, so a null message also clears that label.
		setProcessStatusMessage(message);
	}
	
	private void layoutStatusPanel() {
		// Width hint is the login field width plus the column gap: a field 204 pixels wide gives a
		// bubble 214 pixels wide, with height computed for that width.
		Point statusSize = myInputStatusPanel.computeSize(myLoginText.getSize().x + SPACING, SWT.DEFAULT, true);
		myInputStatusPanel.setSize(statusSize);
		Point parentSize = myInputPanel.getSize();
		// Right edge meets the panel's right edge and bottom edge sits at myStatusOffset: a 400
		// pixel panel, a 214 x 40 bubble and offset 97 give location (186, 57).
		myInputStatusPanel.setLocation(parentSize.x - statusSize.x, myStatusOffset - statusSize.y);
	}
	
	private void setProcessStatusMessage(String message) {
		// Null becomes an empty label; the relayout lets the wrapping label take the height the
		// new text needs.
		myProcessStatusLabel.setText(message == null ? "" : message);
		myProcessPanel.layout();
	}
	
	@Override
	protected IProgressMonitor getProgressMonitor() {
		if (myProgressMonitor == null) {
			myProgressMonitor = new ProgressMonitor();
		}
		return myProgressMonitor;
	}
	
	@Override
	protected String getLogin() {
		return myLoginText.getText();
	}
	
	@Override
	protected String getPassword() {
		return myPasswordText.getText();
	}
	
	@Override
	protected boolean getRemember() {
		return myRememberCheck.getChecked();
	}
	
	@Override
	protected void setLogin(String login) {
		// The finally resets the flag even if setText throws, so later user edits still clear the
		// password.
		myIsSettingLogin = true;
		try {
			myLoginText.setText(login);
		}
		finally {
			myIsSettingLogin = false;
		}
	}
	
	@Override
	protected void setPassword(String password) {
		myPasswordText.setText(password);
	}
	
	@Override
	protected void setRemember(boolean remember) {
		myRememberCheck.setChecked(remember);
	}
	
	/**
	 * Adapts progress calls to the process panel: task names go to the status label and worked
	 * units to the progress bar. isCanceled returns false in every case, and internalWorked
	 * ignores its argument.
	 */
	private class ProgressMonitor implements IProgressMonitor {
		
		/**
		 * Stays UNKNOWN until beginTask; while unknown the bar is hidden and worked has no effect.
		 */
		private int myTotalWork = IProgressMonitor.UNKNOWN;
		private int myWorkDone = 0;
		private String myCurrentTaskName = "";
		
		@Override
		public void beginTask(String name, int totalWork) {
			myTotalWork = totalWork;
			myWorkDone = 0;
			setTaskName(name);
			myProcessStatusLabel.setText(myCurrentTaskName);
			myProgress.setProgress(0);
			// A call like beginTask("Sync", 0) or one with UNKNOWN leaves the bar hidden;
			// beginTask("Sync", 200) shows it at zero.
			myProgress.setVisible(myTotalWork != IProgressMonitor.UNKNOWN && myTotalWork > 0);
		}
		
		@Override
		public void done() {
			// The bar is filled to the end before it is hidden.
			myProgress.setProgress(1);
			setTaskName("");
			myProgress.setVisible(false);
		}
		
		@Override
		public void internalWorked(double work) {
		}
		
		@Override
		public boolean isCanceled() {
			return false;
		}
		
		@Override
		public void setCanceled(boolean value) {
			// Only a true value changes anything, clearing the task name and hiding the bar; false
			// is ignored.
			if (value) {
				setTaskName("");
				myProgress.setVisible(false);
			}
		}
		
		@Override
		public void setTaskName(String name) {
			myCurrentTaskName = name;
			setProcessStatusMessage(myCurrentTaskName);
		}
		
		@Override
		public void subTask(String name) {
			// Combines the current task and the subtask through a localized template; the stored
			// task name itself is left unchanged.
			setProcessStatusMessage(Messages.getString("LoginUI.task_with_subtask", myCurrentTaskName, name));
		}
		
		@Override
		public void worked(int work) {
			if (myProgress.getVisible()) {
				// The accumulated work is divided by the total: with a total of 200, two calls of
				// worked(50) set the progress to 0.5. Nothing changes while the bar is hidden, so a
				// zero total never reaches this division.
				myWorkDone += work;
				myProgress.setProgress((double) myWorkDone / (double) myTotalWork);
			}
		}
	}
}
