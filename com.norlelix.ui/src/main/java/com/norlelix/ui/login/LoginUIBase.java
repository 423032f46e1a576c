package com.norlelix.ui.login;

import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.login.model.LoginModel;
import com.norlelix.ui.login.model.LoginResult;
import com.norlelix.ui.login.model.UILoginCallback;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Drives a LoginModel from a login form: the subclass builds the form and shows the states, this
 * class runs the login and brings its outcome back to the UI thread.
 */
public abstract class LoginUIBase extends Composite {

	private static final int PROGRESS_TOTAL = 100;

	private final AmsterdamConfig myConfig;
	private final LoginModel myModel;
	/**
	 * The callback of the running login; outcomes of an earlier login are ignored.
	 */
	private Callback myCallback;

	public LoginUIBase(Composite parent, AmsterdamConfig config, LoginModel model) {
		super(parent, SWT.NONE);
		myConfig = config;
		myModel = model;
		fillContentPanel(this);
		setLogin(model.getLogin());
		setPassword(model.getPassword());
		setRemember(model.getRemember());
		setState(LoginUIState.INPUT);
	}

	public AmsterdamConfig getConfig() {
		return myConfig;
	}

	protected void doLogin() {
		myCallback = new Callback();
		setStatusMessage(null, false);
		setState(LoginUIState.LOGIN);
		getProgressMonitor().beginTask("", PROGRESS_TOTAL);
		myModel.login(getLogin(), getPassword(), getRemember(), myCallback);
	}

	protected void doInterrupt() {
		if (myCallback != null) {
			myModel.interrupt(myCallback);
		}
	}

	private void onLoginFinished(LoginResult result, boolean error, String message) {
		myCallback = null;
		getProgressMonitor().done();
		// An interrupted login ends with neither result nor error; its message is no error.
		setStatusMessage(message, error);
		setState(error || result == null ? LoginUIState.INPUT : LoginUIState.LOGGED);
	}

	/**
	 * Called on the login thread; every call is passed on to the UI thread.
	 */
	private class Callback implements UILoginCallback {

		/**
		 * Work already reported to the progress monitor; touched on the UI thread only.
		 */
		private int myWorked;

		@Override
		public void loginFinished(final LoginResult result, final boolean error, final String message) {
			inUIThread(new Runnable() {
				@Override
				public void run() {
					onLoginFinished(result, error, message);
				}
			});
		}

		@Override
		public void loginProgressed(final double share) {
			inUIThread(new Runnable() {
				@Override
				public void run() {
					int worked = (int) (share * PROGRESS_TOTAL);
					getProgressMonitor().worked(worked - myWorked);
					myWorked = worked;
				}
			});
		}

		private void inUIThread(final Runnable runnable) {
			if (isDisposed()) {
				return;
			}
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!isDisposed() && myCallback == Callback.this) {
						runnable.run();
					}
				}
			});
		}
	}

	protected abstract void fillContentPanel(Composite parent);

	protected abstract void setState(LoginUIState state);

	protected abstract void setStatusMessage(String message, boolean isError);

	protected abstract IProgressMonitor getProgressMonitor();

	protected abstract String getLogin();

	protected abstract String getPassword();

	protected abstract boolean getRemember();

	protected abstract void setLogin(String login);

	protected abstract void setPassword(String password);

	protected abstract void setRemember(boolean remember);
}
