package com.norlelix.ui.workbench.presentation;

import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.config.AmsterdamFonts;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 Status line in Amsterdam background and font.
 */
public class AmsterdamStatusLineManager extends StatusLineManager {
  private final AmsterdamConfig myConfig;

  public AmsterdamStatusLineManager(AmsterdamConfig config) {
    myConfig = config;
  }

  /**
   * INHERIT_FORCE hands the common background down to the status controls, which StatusSupport
   * adds without colours of their own.
   */
  @Override
  public Control createControl(Composite parent, int style) {
    Composite statusLine = (Composite) super.createControl(parent, style);
    statusLine.setBackgroundMode(SWT.INHERIT_FORCE);
    statusLine.setBackground(myConfig.getColors().get(AmsterdamColors.CommonConfig.BACKGROUND));
    statusLine.setFont(myConfig.getFonts().get(AmsterdamFonts.DEFAULT_SMALL));
    return statusLine;
  }
}
