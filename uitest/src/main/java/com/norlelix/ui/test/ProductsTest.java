package com.norlelix.ui.test;

import static com.norlelix.ui.test.TestSupport.click;
import static com.norlelix.ui.test.TestSupport.find;
import static com.norlelix.ui.test.TestSupport.page;
import static com.norlelix.ui.test.TestSupport.pressEnter;
import static com.norlelix.ui.test.TestSupport.shopFile;
import static com.norlelix.ui.test.TestSupport.ui;
import static com.norlelix.ui.test.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;

import com.norlelix.ui.atom.menu.MenuButton;
import com.norlelix.ui.login.model.LoginResult;
import com.norlelix.ui.product.ProductEditor;
import com.norlelix.ui.product.ProductList;
import com.norlelix.ui.product.ProductsUI;
import com.norlelix.ui.title.ModeManager;
import com.norlelix.ui.workbench.view.IProductsView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The products tab: a category created with the menu and named in place is stored on the shop
 * server by Save; the read-only catalogue of a franchise starts no edit.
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
