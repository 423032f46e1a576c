/*
 * Produces Amsterdam presentations and a status line manager that share one AmsterdamConfig.
 * Editor stacks, view stacks and standalone views all get the same AmsterdamPresentation type, so
 * they look and behave alike.
 */
package com.norlelix.ui.workbench.presentation;

import com.norlelix.ui.config.AmsterdamConfig;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.presentations.AbstractPresentationFactory;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackPresentation;

/**
 Implements workbench paned presentation factory using Amsterdam widgets.
 */
public class AmsterdamPresentationFactory extends AbstractPresentationFactory {
  /**
   * One config per factory, passed to every presentation and status line manager it creates.
   */
  private final AmsterdamConfig myConfig = new AmsterdamConfig();

  public StackPresentation createEditorPresentation(
      Composite parent, IStackPresentationSite site) {
    return new AmsterdamPresentation(parent, site, myConfig);
  }

  public StackPresentation createStandaloneViewPresentation(
      Composite parent, IStackPresentationSite site, boolean showTitle) {
    // The showTitle flag does not change the presentation returned.
    return new AmsterdamPresentation(parent, site, myConfig);
  }

  public StackPresentation createViewPresentation(Composite parent, IStackPresentationSite site) {
    return new AmsterdamPresentation(parent, site, myConfig);
  }

  public IStatusLineManager createStatusLineManager() {
    return new AmsterdamStatusLineManager(myConfig);
  }
}
