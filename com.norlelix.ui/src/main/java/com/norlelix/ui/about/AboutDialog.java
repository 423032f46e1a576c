/*
 * Builds an about window with the logo, a localized revision line and a close button, stacked in
 * one centred column over the common background colour. createContents also hooks a Ctrl+Shift+S
 * key handler over the whole control tree. That handler calls sendLog, which zips the current log
 * file into a temporary file and writes the archive, Base64-encoded, back into the log through
 * LogUtil.info. Colours, images and fonts all come from the AmsterdamConfig passed to the
 * constructor.
 */
package com.norlelix.ui.about;

import com.norlelix.resourcefw.util.EncodeUtil;
import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.button.DefaultButton;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamImages;
import com.norlelix.ui.util.FileUtils;
import com.norlelix.ui.util.ListenersSupport;
import com.norlelix.util.ApplicationSettings;
import com.norlelix.util.FileSystem;
import com.norlelix.util.FinallyClose;
import com.norlelix.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog extends Dialog implements AmsterdamImages.Common, AmsterdamColors.CommonConfig {
	/**
	 * Used for both the horizontal and vertical margin of the content grid; SPACING separates its
	 * three rows.
	 */
	private static final int MARGIN_WIDTH = 10;
	private static final int SPACING = 20;
	private static final int OK_BUTTON_WIDTH = 100;
	private static final int OK_BUTTON_HEIGHT = 30;
	/**
	 * Resolved once at class load through Messages, so a later change of locale does not reach
	 * these captions.
	 */
	private static final String WINDOW_TITLE = Messages.getString("AboutDialog.window_title");
	private static final String OK_BUTTON_CAPTION = Messages.getString("AboutDialog.ok_button_caption");
	private final AmsterdamConfig myConfig;
	
	public AboutDialog(Shell shell, final AmsterdamConfig config) {
		super(shell); 
		this.myConfig = config;
	}

	@Override
	protected Control createContents(final Composite parent) {
		// FillLayout makes the single content panel fill the whole dialog area.
		parent.setLayout(new FillLayout());
		getShell().setText(WINDOW_TITLE);
		
		Composite contentPanel = new Composite(parent, SWT.NONE);
		contentPanel.setBackground(myConfig.getColors().get("common.background"));
		// INHERIT_DEFAULT lets the labels and button show the panel's background colour instead of
		// painting their own.
		contentPanel.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = MARGIN_WIDTH;
		gridLayout.marginHeight = MARGIN_WIDTH; 
		gridLayout.verticalSpacing = SPACING;
		contentPanel.setLayout(gridLayout);
		
		Label imageControl = new Label(contentPanel, SWT.NONE);
		imageControl.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		imageControl.setImage(myConfig.getImages().get("common.logo"));
		
		Label revisionLabel = new Label(contentPanel, SWT.CENTER);
		revisionLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		revisionLabel.setForeground(myConfig.getColors().get("common.text"));
	    revisionLabel.setFont(myConfig.getFonts().get("amsterdam.fonts.smallText"));

		// The revision message gets three arguments: a fixed product name, the revision name and
		// the revision date in the default locale's medium date style.
		revisionLabel.setText(Messages.getString("AboutDialog.revision", "PepperShop", ApplicationSettings.getRevisionName(), DateFormat.getDateInstance(DateFormat.MEDIUM).format(ApplicationSettings.getRevisionDate())));
		
		final DefaultButton closeButton = new DefaultButton(contentPanel, myConfig);
		closeButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		closeButton.setPreferredSize(OK_BUTTON_WIDTH, OK_BUTTON_HEIGHT);
		closeButton.setCaption(OK_BUTTON_CAPTION);
		// Pressing the button closes the dialog through JFace close(), which disposes the shell.
		closeButton.setButtonListener(new ButtonListener() {
			@Override
			public void buttonPressed() {
				AboutDialog.this.close();
			}
		});

		// Ctrl+Shift+S writes the packed log file into the log
		ListenersSupport.addListenerForHierarchy(parent, SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Accepts either key code and masks stateMask to Shift, Control and Alt, then
				// requires exactly Control plus Shift. For example, Ctrl+Alt+Shift with the key
				// does not match, and neither does Ctrl alone.
				if ((event.keyCode == 115|| event.keyCode == 83) && (event.stateMask & SWT.SHIFT + SWT.CONTROL + SWT.ALT) == SWT.CONTROL + SWT.SHIFT) {
					sendLog();
				}
			}

		});

		return contentPanel;
	}

	/**
	 * Packs the log file named by LogUtil into a new temporary zip, then reads the zip back and
	 * logs it as Base64. Any I/O or argument failure is logged as an error and swallowed, so the
	 * dialog stays open.
	 */
	private void sendLog() {
		// 64 KiB copy buffer; the log is streamed through it in chunks, so the log size is not
		// bounded by the buffer.
		byte[] buffer = new byte[0x10000];
		String logFileName = LogUtil.getFileName();
		File logFile = new File(logFileName);
		File tmpFile = FileSystem.createTempFile("packed_log_", "zip");
		String tmpFileName = tmpFile.getPath();
		ZipOutputStream out = null;
		FileInputStream in = null;
	    try {
			out = new ZipOutputStream(new FileOutputStream(tmpFileName));
			out.setLevel(Deflater.DEFAULT_COMPRESSION);
			in = new FileInputStream(logFileName);
			// The single entry is named after the log file without its directory.
			out.putNextEntry(new ZipEntry(logFile.getName()));
			int len;
			// read returns -1 at end of file, so the loop stops on any non-positive count.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			// The entry and the zip stream must be closed before tmpFile is read, because closing
			// writes the zip trailer; reading earlier would give an incomplete archive.
			out.closeEntry();
			in.close();
			out.close();
			byte[] logFileData = FileUtils.file2bytes(tmpFile);
			// The whole archive goes into the log as Base64 text, so the packed log ends up inside
			// the log it was made from.
			LogUtil.info(EncodeUtil.base64Encode(logFileData));
		} catch (IllegalArgumentException e) {
			LogUtil.error("Error sending logs", e);
		} catch (FileNotFoundException e) {
			LogUtil.error("Error sending logs", e);
		} catch (IOException e) {
			LogUtil.error("Error sending logs", e);
		} finally {
			// These also run after the explicit closes; they matter on the paths where an
			// exception skipped them.
			FinallyClose.safeClose(in);
			FinallyClose.safeClose(out);
		}
	}
}
