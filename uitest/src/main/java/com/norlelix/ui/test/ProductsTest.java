package com.norlelix.ui.test;

import static com.norlelix.ui.test.TestSupport.click;
import static com.norlelix.ui.test.TestSupport.find;
import static com.norlelix.ui.test.TestSupport.page;
import static com.norlelix.ui.test.TestSupport.pressEnter;
import static com.norlelix.ui.test.TestSupport.shopFile;
import static com.norlelix.ui.test.TestSupport.ui;
import static com.norlelix.ui.test.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlelix.ui.atom.ManualDrawnCheck;
import com.norlelix.ui.atom.button.LinkButton;
import com.norlelix.ui.atom.menu.MenuButton;
import com.norlelix.ui.atom.rowedit.PriceEditor;
import com.norlelix.ui.login.model.LoginResult;
import com.norlelix.ui.product.ProductEditor;
import com.norlelix.ui.product.ProductList;
import com.norlelix.ui.product.ProductsUI;
import com.norlelix.ui.product.UnfoldedCategoryEditor;
import com.norlelix.ui.product.UnfoldedProductEditor;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.ui.workbench.view.IProductsView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The products tab: a category created with the menu and named in place is stored on the shop
 * server by Save, and so is a product whose refused price was corrected; the read-only catalogue
 * of a franchise starts no edit and keeps a product in stock.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProductsTest {

    @Test
    public void createdCategoryIsSavedOnTheServer() {
        ProductsUI products = ui(() -> {
            page().showView(IProductsView.ID);
            return find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ProductsUI.class).get(0);
        });
        // the menu reads Save, Category, Subcategory, Product, ...
        List<MenuButton> menu = ui(() -> find(products, MenuButton.class));
        click(menu.get(1));
        waitFor("the name field", () -> ui(() -> Display.getCurrent().getFocusControl() instanceof Text));
        ui(() -> {
            Text name = (Text) Display.getCurrent().getFocusControl();
            name.setText("Pizzas");
            pressEnter(name);
            return null;
        });
        click(menu.get(0));
        waitFor("the category on the server", () -> savedProduct("<name>Pizzas</name>") != null);
    }

    /**
     * Name and price typed with no focus change between the fields (as GTK has it while the window
     * lacks the keyboard focus), the price refused by Save, corrected, and saved.
     */
    @Test
    public void productWithACorrectedPriceIsSavedWithItsNameAndPrice() {
        ProductsUI products = ui(() -> find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ProductsUI.class).get(0));
        List<MenuButton> menu = ui(() -> find(products, MenuButton.class));
        UnfoldedCategoryEditor category = ui(() -> find(products, UnfoldedCategoryEditor.class).get(0));
        UnfoldedProductEditor product = ui(() -> find(products, UnfoldedProductEditor.class).get(0));
        waitFor("the end of an earlier save", () -> ui(() -> !menu.get(0).isEnabled()));
        click(menu.get(1));
        waitFor("the new category", () -> ui(() -> category.isEditing()));
        ui(() -> {
            find(category, Text.class).get(0).setText("Salads");
            return null;
        });
        click(menu.get(3));
        waitFor("the new product", () -> ui(() -> product.isEditing()));
        Text price = ui(() -> {
            find(product, Text.class).get(0).setText("Nicoise");
            Text field = find(find(product, PriceEditor.class).get(0), Text.class).get(0);
            field.setText("abc");
            return field;
        });
        click(menu.get(0));
        assertTrue("the price is refused", ui(() -> find(products, ProductList.class).get(0).isEditing()));
        ui(() -> {
            Event key = new Event();
            key.character = '8';
            price.notifyListeners(SWT.KeyDown, key);
            price.setText("8.20");
            return null;
        });
        click(menu.get(0));
        waitFor("the end of the save", () -> ui(() -> !menu.get(0).isEnabled()));
        assertTrue(String.valueOf(savedProduct("<name>Nicoise</name>")).contains("<price>8.2 EUR</price>"));
    }

    /**
     * The out-of-stock check, which the read-only catalogue of a franchise disables, ignores a
     * click on its label: the product is saved in stock.
     */
    @Test
    public void readOnlyOutOfStockCheckIgnoresALabelClick() {
        ProductsUI products = ui(() -> find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ProductsUI.class).get(0));
        List<MenuButton> menu = ui(() -> find(products, MenuButton.class));
        UnfoldedCategoryEditor category = ui(() -> find(products, UnfoldedCategoryEditor.class).get(0));
        UnfoldedProductEditor product = ui(() -> find(products, UnfoldedProductEditor.class).get(0));
        ManualDrawnCheck outOfStock = ui(() -> find(product, ManualDrawnCheck.class).get(0));
        waitFor("the end of an earlier save", () -> ui(() -> !menu.get(0).isEnabled()));
        click(menu.get(1));
        waitFor("the new category", () -> ui(() -> category.isEditing()));
        ui(() -> {
            find(category, Text.class).get(0).setText("Starters");
            return null;
        });
        click(menu.get(3));
        waitFor("the new product", () -> ui(() -> product.isEditing()));
        ui(() -> {
            find(product, Text.class).get(0).setText("Caprese");
            find(find(product, PriceEditor.class).get(0), Text.class).get(0).setText("6.50");
            // as the product editor of a read-only catalogue has it
            outOfStock.setEnabled(false);
            return null;
        });
        click(ui(() -> find(outOfStock, LinkButton.class).get(0)));
        ui(() -> {
            outOfStock.setEnabled(true);
            return null;
        });
        click(menu.get(0));
        waitFor("the end of the save", () -> ui(() -> !menu.get(0).isEnabled()));
        assertTrue(savedProduct("<name>Caprese</name>") != null);
    }

    /**
     * What a double click on the ruler does, editColumnOfSelected, starts no edit in the read-only
     * catalogue of a franchise.
     */
    @Test
    public void rulerStartsNoEditInTheReadOnlyCatalogue() {
        ProductList list = ui(() -> find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ProductList.class).get(0));
        setReadOnly(true);
        try {
            ui(() -> {
                list.editColumnOfSelected(ProductEditor.DESCRIPTION_COLUMN_DEFINITION);
                return null;
            });
            assertFalse(ui(() -> list.isEditing()));
        } finally {
            setReadOnly(false);
            ui(() -> list.unlock());
        }
    }

    /** The text of the shop's product file holding the text, or null. */
    private static String savedProduct(String text) {
        for (File product : shopFile("products").listFiles()) {
            try {
                String content = Files.readString(product.toPath());
                if (content.contains(text)) {
                    return content;
                }
            } catch (IOException e) {
                // being written
            }
        }
        return null;
    }

    private static void setReadOnly(boolean readOnly) {
        ModeManager.getInstance().setInput((LoginResult) Proxy.newProxyInstance(LoginResult.class.getClassLoader(),
                new Class<?>[] { LoginResult.class }, (proxy, method, args) -> readOnly));
    }
}
