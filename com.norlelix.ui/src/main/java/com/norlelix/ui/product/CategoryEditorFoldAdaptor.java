/*
 * Keeps a row's ability to unfold in step with its Category. The listener calls setCanUnfold
 * whenever the category reports a change in its children.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.atom.rowedit.RowFoldAdaptor;
import com.norlelix.ui.atom.rowedit.RowFoldAdaptorListener;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.CategoryListener;

public class CategoryEditorFoldAdaptor implements RowFoldAdaptor {

    private CategoryListener myCategoryListener;
    private Category myCategory;

    @Override
    public void setListener(final RowFoldAdaptorListener listener) {
        myCategoryListener = new CategoryListener() {
            @Override
            public void hasChildrenChanged() {
                listener.setCanUnfold(myCategory != null && myCategory.hasChildren());
            }
        };
    }

    @Override
    public void setModel(Object model) {
        if (myCategory != null) {
            myCategory.removeListener(myCategoryListener);
        }
        myCategory = (Category) model;
        myCategoryListener.hasChildrenChanged();
        if (myCategory != null) {
            myCategory.addListener(myCategoryListener);
        }
    }

}
