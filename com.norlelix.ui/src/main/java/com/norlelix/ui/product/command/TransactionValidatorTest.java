/*
 * Checks that the command saver rejects a delete that leaves out child products which are supposed
 * to be removed with it. Each test runs a scenario through an anonymous
 * CommandSaverTestInteraction. Its getOperation reads a serialized operation list plus cache state
 * from a binary file, rebuilds every OperationDelete with one product's target dropped, and passes
 * other operations through unchanged. The run is then expected to throw a RuntimeException whose
 * message names exactly the dropped product. checkResults stays empty because no successful result
 * is expected.
 */
package com.norlelix.ui.product.command;

import com.norlelix.ui.product.model.Item;
import com.norlelix.ui.product.saver.IInterfaceOperation;
import com.norlelix.ui.product.saver.IItemAction;
import com.norlelix.ui.product.saver.OperationDelete;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TransactionValidatorTest extends CommandSaverTestBase {
  
  public void testCategoryRemoval() throws Throwable {
    try {
      new CommandSaverTestInteraction() {
        @Override
        protected void checkResults() {
        }

        @Override
        protected Iterable<IInterfaceOperation> getOperation(final List<Item> rootItems) {
          // The stream holds the operation list first and the cache state after it, so readObject
          // must run before restoreCache. Read failures are wrapped in RuntimeException, which the
          // outer catch also receives, so a missing file shows up as a message mismatch in
          // assertEquals.
          try (ObjectInputStream in = new ObjectInputStream(
                new FileInputStream("testfiles/scenarios/scenario3/input.bin"))) {
            Object obj = in.readObject();
            List<IInterfaceOperation> savedOperations = (List<IInterfaceOperation>)obj;
            restoreCache(in);
            in.close();
            List<IInterfaceOperation> result = new ArrayList<IInterfaceOperation>();
            for (final IInterfaceOperation curSavedOp : savedOperations) {
              if (curSavedOp instanceof OperationDelete) {
                List<Item> targets = new ArrayList<Item>();
                for (IItemAction curAction : curSavedOp.getActions()) {
                  Item curTarget = curAction.getTarget();
                  // Every delete target except the one product is kept, so the rebuilt delete
                  // omits exactly that child.
                  if (!curTarget.getSource().getUrl().equals("http://shop-server.example:3000/shops/1/products/2260")) {
                    targets.add(curTarget);
                  }
                }
                // Each original delete is replaced, in place in the list order, by a
                // TestingDeleteOperation carrying the reduced target list.
                result.add(new TestingDeleteOperation(targets));
              } else {
                result.add(curSavedOp);
              }
            }
            return result;
          } catch (IOException e) {
            throw new RuntimeException (e);
          } catch (ClassNotFoundException e) {
            throw new RuntimeException (e);
          }
        }
      }.run("testfiles/scenarios/scenario3.tsc");
      // Reached only if run returns without throwing, that is, if the saver accepted the
      // incomplete delete.
      fail("Expected a validation error for the removed child products");
    } catch (RuntimeException e) {
      // The expected message is the header line followed by the single omitted product URL, each
      // ending in a newline.
      assertEquals("Follow products are supposed to be removed as child items but aren't being removed:\n" +
                   "http://shop-server.example:3000/shops/1/products/2260\n", e.getMessage());
    }  
  }
  
  public void testNewCategoryRemoval () throws Throwable {
    try {
      new CommandSaverTestInteraction() {
        @Override
        protected void checkResults() {
        }

        @Override
        protected Iterable<IInterfaceOperation> getOperation(final List<Item> rootItems) {
          try (ObjectInputStream in = new ObjectInputStream(
                new FileInputStream("testfiles/scenarios/scenario4/input.bin"))) {
            Object obj = in.readObject();
            List<IInterfaceOperation> savedOperations = (List<IInterfaceOperation>)obj;
            restoreCache(in);
            in.close();
            List<IInterfaceOperation> result = new ArrayList<IInterfaceOperation>();
            for (final IInterfaceOperation curSavedOp : savedOperations) {
              if (curSavedOp instanceof OperationDelete) {
                List<Item> targets = new ArrayList<Item>();
                for (IItemAction curAction : curSavedOp.getActions()) {
                  Item curTarget = curAction.getTarget();
                  // Unlike the first test, targets whose source is null are kept without reading a
                  // URL, so only the target whose URL matches is dropped.
                  if (curTarget.getSource() == null || 
                      !curTarget.getSource().getUrl().equals("http://shop-server.example:3000/shops/4/products/166")) {
                    targets.add(curTarget);
                  }
                }
                result.add(new TestingDeleteOperation(targets));
              } else {
                result.add(curSavedOp);
              }
            }
            return result;
          } catch (IOException e) {
            throw new RuntimeException (e);
          } catch (ClassNotFoundException e) {
            throw new RuntimeException (e);
          }
        }
      }.run("testfiles/scenarios/scenario4.tsc");
      fail("Expected a validation error for the removed child products");
    } catch (RuntimeException e) {
      assertEquals("Follow products are supposed to be removed as child items but aren't being removed:\n" +
                   "http://shop-server.example:3000/shops/4/products/166\n", e.getMessage());
    }  
    
  }
  
  /**
   * Delete operation used only to carry the filtered targets to the saver. Redo and undo do
   * nothing and the description is empty, so the run sees only the item list passed to the
   * OperationDelete constructor.
   */
  private class TestingDeleteOperation extends OperationDelete {
    
    private static final long serialVersionUID = 1L;

    /**
     * Constructor, creates a delete operation for a collection of Items
     */
    public TestingDeleteOperation(Collection<Item> items) {
      super(items);
    }

    @Override
    public void redo() {
    }
    
    @Override
    public void undo() {
    }

    @Override
    public String getDescription() {
      return "";
    }
  }
  
}
