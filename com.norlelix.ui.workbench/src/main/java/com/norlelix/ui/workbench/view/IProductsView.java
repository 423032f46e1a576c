/*
 * Products view contract, adding only the view's ID.
 */
package com.norlelix.ui.workbench.view;

public interface IProductsView extends IAmsterdamView {

    String ID = "com.norlelix.ui.workbench.view.ProductsView";
}
