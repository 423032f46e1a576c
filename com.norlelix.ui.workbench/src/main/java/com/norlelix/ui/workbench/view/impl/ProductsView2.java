/*
 * Workbench view that shows a shop's products in a ProductsUI. createPartControl builds the UI.
 * setInput then wires a command saver for the shop's products and fills a fresh product model. The
 * UI's reload callback rebuilds that model from the shop's current products while keeping what was
 * visible. setInput depends on createPartControl having run, because it reads the UI's shell.
 */
package com.norlelix.ui.workbench.view.impl;

import com.norlelix.resourcefw.asyncresources.IProduct;
import com.norlelix.resourcefw.asyncresources.IShop;
import com.norlelix.ui.InputListenersSupplier;
import com.norlelix.ui.ProductsUIListener;
import com.norlelix.ui.config.AmsterdamColors;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.login.model.LoginResult;
import com.norlelix.ui.product.ProductsUI;
import com.norlelix.ui.product.command.CommandSaver;
import com.norlelix.ui.product.command.CommandsPreparerImpl;
import com.norlelix.ui.product.command.SaverAccessImpl;
import com.norlelix.ui.product.model.Category;
import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.model.Product;
import com.norlelix.ui.product.model.ProductModel;
import com.norlelix.ui.product.model.ProductModelImpl;
import com.norlelix.ui.util.BinaryResourceSupplier;
import com.norlelix.ui.util.BinaryResourceSupplierImpl;
import com.norlelix.ui.workbench.view.IProductsView;

import java.text.DecimalFormat;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ProductsView2 extends ViewPart implements IProductsView, AmsterdamColors.CommonConfig {

    // For mocking
    private static final int MOCK_LEVELS_COUNT = 6;
    private static final int MOCK_CHILD_PRODUCT_COUNT = 2;
    private static final int MOCK_CHILD_CATEGORY_COUNT = 2;

    private final AmsterdamConfig myConfig = new AmsterdamConfig();
    private DecimalFormat myMockDecimalFormat = new DecimalFormat("0.0##");

    private ProductsUI myProductsUI;
    private ProductModel myModel;
    private CommandSaver myCommandSaver;
	private IShop myShop;
	private BinaryResourceSupplier myBinaryResourceSupplier;

    @Override
    public void createPartControl(Composite parent) {
        parent.setLayout(new FillLayout());
        myProductsUI = new ProductsUI(parent, myConfig);
        
        // Let us use full size screen presentation
        parent.getParent().setData(myProductsUI);
    }

    @Override
    public InputListenersSupplier getInputListenersSupplier() {
        return myProductsUI;
    }

    @Override
    public void setFocus() {
        myProductsUI.forceFocus();
    }
    
    @Override
    public void setInput(LoginResult loginResult) {
		// The shop and the binary supplier are kept in fields because setModel uses them again on
		// every reload.
		myShop = loginResult.getShop();
		myBinaryResourceSupplier = new BinaryResourceSupplierImpl(myShop);
		myCommandSaver = new CommandSaver(new SaverAccessImpl(), myShop.getProducts(),
        		myBinaryResourceSupplier, new CommandsPreparerImpl(myProductsUI.getShell()));
        myProductsUI.setCommandSaver(myCommandSaver);
        // The first fill passes false, so no earlier visibility is carried over; reload passes
        // true.
        setModel(false);
        
        myProductsUI.setListener(new ProductsUIListener() {
			
			@Override
			public void reload() {
				setModel(true);
				
			}
		});
	}

	/**
	 * Builds a new model each time instead of updating the old one. Every product of the shop is
	 * added first, package products are initialized only after all products are in, and then the
	 * new model replaces the UI's current one.
	 */
	private void setModel(boolean preserveVisibility) {
		myModel = new ProductModelImpl(myBinaryResourceSupplier);
        for (IProduct product : myShop.getProducts().getItems()) {
            myModel.addProduct(product);
        }
        myModel.initializePackageProducts();
        myProductsUI.setModel(myModel, preserveVisibility);
	}

    /**
     * Creating mock resource for demo purposes
     * 
     * @return mock product model for browsing products
     */
    private ProductModel createProductMockModel() {
        Category root = new Category("", "");
        fillMockCategory(root, "category #", MOCK_LEVELS_COUNT);
        return new ProductModel() {
            @Override
            public Category getRoot() {
                return root;
            }

            @Override
            public void addProduct(IProduct product) {
            }

            @Override
            public Iterable<Item> getItems() {
                return null;
            }

            @Override
            public void initializePackageProducts() {
            }

        };
    }

    /**
     * Adds two products to the category and, while levels remain, two child categories that are
     * filled recursively. Starting from the root with six levels, this gives 126 categories below
     * the root and 254 products. Child names extend the prefix, so the second child of "category
     * #1." is "category #1.2.". Product i is priced at 12.34 times i, for example "24.68" for i =
     * 2.
     */
    private void fillMockCategory(Category parent, String prefix, int levelsLeft) {
        for (int i = 1; i <= MOCK_CHILD_PRODUCT_COUNT; i++) {
            String productName = "product #" + i + " of " + parent.getName();
            Product product = new Product(productName, "desc of " + productName,
                    myMockDecimalFormat.format(12.34 * i));
            parent.addChildProduct(product, true);
        }

        if (levelsLeft == 0) {
            return;
        }

        for (int i = 1; i <= MOCK_CHILD_CATEGORY_COUNT; i++) {
            String category = prefix + i + ".";
            Category child = new Category(category, "desc of " + category);
            parent.addChildCategory(child, true);
            fillMockCategory(child, category, levelsLeft - 1);
        }
    }

}
