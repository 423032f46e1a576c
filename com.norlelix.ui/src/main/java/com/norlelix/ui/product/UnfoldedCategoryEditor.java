/*
 * Builds the expanded editor for a category item on top of the shared unfolded item editor,
 * handing it a category fold adaptor and the category row definition. The panel is titled with the
 * category's name in the large bold font, and its body holds a name field backed by an inner
 * simple text editor, followed by a description field. Categories never show the package-elements
 * or codes links.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.atom.rowedit.InnerSimpleTextEditor;
import com.norlelix.ui.atom.rowedit.TextEditor;
import com.norlelix.ui.atom.rowedit.TextEditorModel;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.Category;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class UnfoldedCategoryEditor extends UnfoldedItemEditor
{

  public UnfoldedCategoryEditor(final Composite parent,
                                final AmsterdamConfig config,
                                final EnumAttributesLinkSupport enumAttributesLinkSupport,
                                final OptionsLinkSupport optionsLinkSupport,
                                final ToppingsLinkSupport toppingsLinkSupport,
                                final IngredientsLinkSupport ingredientsLinkSupport,
                                final ClassesLinkSupport classesLinkSupport,
                                final CodesLinkSupport codesLinkSupport,
                                final Point foldedContentMargins)
  {
    // The base class receives the category-specific fold adaptor here, while the link supports and
    // folded content margins pass through unchanged from the caller.
    super(parent,
          config,
          new CategoryEditorFoldAdaptor(),
          CategoryEditor.CATEGORY_ROW_DEFINITION,
          enumAttributesLinkSupport,
          optionsLinkSupport,
          toppingsLinkSupport,
          ingredientsLinkSupport,
          classesLinkSupport,
          codesLinkSupport,
          foldedContentMargins);
  }
  
  protected Font getTitleFont()
  {
    return getConfig().getFonts().getBold("amsterdam.fonts.large");
  }
  
  protected String getTitle()
  {
    // The current model must be a Category, or this cast throws ClassCastException.
    return ((Category)getModelAsItem()).getName();
  }
  
  protected void createFields()
  {
    // The field object is created but not kept, since nothing in this editor reads its column
    // editor later.
    new Field(
        CategoryEditor.NAME_COLUMN_DEFINITION,
        3, 1)
    {
      protected TextEditor createEditor(
          final TextEditorModel model)
      {
        return new InnerSimpleTextEditor(model);
      }
    };
    new DescriptionField(
        CategoryEditor.DESCRIPTION_COLUMN_DEFINITION,
        3);
  }
  
  /**
   * Returns false unconditionally, so category editors never offer the package elements link.
   */
  protected boolean showPackageElementsLink()
  {
    return false;
  }

  protected boolean showCodesLink()
  {
    return false;
  }
  
}
