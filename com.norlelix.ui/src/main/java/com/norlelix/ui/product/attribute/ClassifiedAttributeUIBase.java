/*
 * Base table editor for attribute choices that each carry a price and, when the
 * "HandleEntityCodes" preference is on, a code. It works in two layouts: one row per choice, or a
 * group of rows per choice with one row for each class. getBehavior picks one of two behavior
 * objects once, from the Boolean custom data, and most table and conversion methods hand their
 * work to it. createTableColumnDesigns fills myColumnDefinitions, and every row reads, writes and
 * enables its cells by indexing into that list, so the columns must exist before any row is built.
 * inputType2Choices and choices2InputType move data between the declaration type and the editable
 * choices.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.model.datatypes.AbstractAttributeDeclarationType;
import com.norlelix.model.datatypes.ValueItem;
import com.norlelix.ui.Activator;
import com.norlelix.ui.atom.table.TableColumnDesign;
import com.norlelix.ui.atom.table.TableColumnDesignImpl;
import com.norlelix.ui.atom.table.TableColumnType;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.atom.table.TableRowIndexMapper;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.Article;
import com.norlelix.ui.product.model.ClassID;
import com.norlelix.ui.product.model.ClassedAttributeDeclarationContainer;
import com.norlelix.ui.product.model.ItemAttributeSet;
import com.norlelix.ui.util.ListUtil;
import com.norlelix.ui.util.MoneyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 *
 * @param <V>
 *            type of value items in this UI
 * @param <Cl>
 *            type of choices in this UI
 * @param <T>
 *            type of an abstract attribute declaration for this UI
 * @param <B>
 *            type of additional support for custom behaviour, can be Void
 */
public abstract class ClassifiedAttributeUIBase<V extends ValueItem, Cl extends ClassifiedChoice, T extends AbstractAttributeDeclarationType<V>, B>
		extends AttributeUI<V, Cl, ClassedAttributeDeclarationContainer<V>, Boolean> {

	/**
	 * Width added to the table when the code column is shown.
	 */
	private static final int CODES_WIDTH_EXTENT = 120;

	/**
	 * Width added to the table when the class column is shown.
	 */
	private static final int CLASSES_WIDTH_EXTENT = 80;

	//
	// private data
	//

	private ClassifiedAttributeUIBehavior<V, Cl, T, B> myBehavior;

	/**
	 * Computed once in the constructor, for example 120 + 80 = 200 with both codes and classes, or
	 * 120 with codes only.
	 */
	private final int myWidthExtent;

	public ClassifiedAttributeUIBase(Composite parent, AmsterdamConfig config, boolean blocked, boolean allowReordering,
			boolean hasClasses) {
		super(parent, config, blocked, allowReordering, hasClasses);

		// calculate and set width extent caused by classes and codes columns
		myWidthExtent = (hasCodes() ? CODES_WIDTH_EXTENT : 0) + (hasClasses ? CLASSES_WIDTH_EXTENT : 0);
	}

	/**
	 * Reads the preference on every call, so the width fixed at construction and the column list
	 * built later can disagree if the preference changes in between.
	 */
	protected final boolean hasCodes() {
		return Activator.getInstance().getPreferenceStore().getBoolean("HandleEntityCodes");
	}

	@Override
	protected int getWidth() {
		return super.getWidth() + myWidthExtent;
	}

	@Override
	protected TableRowIndexMapper createTableRowIndexMapper() {
		// The with-classes behavior returns a mapper between row groups and choices, and the
		// without-classes behavior returns null.
		return getBehavior().createTableRowIndexMapper();
	}

	@Override
	protected TableColumnDesign[] createTableColumnDesigns() {
		// Replaces the list on each call, and rows look up this field when they are used, so the
		// position of a definition here is the column index used by setColumnValue,
		// isColumnEnabled and updateColumnValues.
		myColumnDefinitions = new ArrayList<>();

		// 1. add name column(s)
		// 2. add price column if needed
		// 3. add code column if needed
		// 4. add custom column(s) if needed
		// 5. add delete column

		getBehavior().createNameColumns(myColumnDefinitions);

		// The price and code columns come from the behavior, so with classes they edit a per-class
		// price and code, and without classes a single one.
		if (hasPrices())
			myColumnDefinitions.add(getBehavior().createPriceColumn());

		if (hasCodes())
			myColumnDefinitions.add(getBehavior().createCodeColumn());

		createCustomColumns(myColumnDefinitions);

		// Always the last column, and it is enabled only on name rows.
		myColumnDefinitions.add(new DeleteColumnDefinition());

		return myColumnDefinitions.toArray(new TableColumnDesign[0]);
	}

	/**
	 * Subclasses may return false to leave out the price column.
	 */
	protected boolean hasPrices() {
		return true;
	}

	@Override
	protected Cl createChoice(String name) {
		return getBehavior().createChoice(name);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList<Cl> inputType2Choices(AbstractAttributeDeclarationType<V> inputType) {
		ArrayList<Cl> result = new ArrayList<>();
		// Each name is parsed back into a value item with an unchecked cast and turned into a
		// choice by the behavior, so the choices keep the order of getValueNames.
		for (String itemName : getValueNames(inputType)) {
			@SuppressWarnings("rawtypes")
			V valueItem = (V) inputType.parse(itemName);
			result.add(getBehavior().item2Choice(valueItem));
		}
		return result;
	}

	@Override
	protected AbstractAttributeDeclarationType<V> choices2InputType(ArrayList<Cl> choices) {
		return getBehavior().choices2InputType(choices);
	}

	@Override
	protected Collection<TableRow> createRows() {
		return getBehavior().createRows();
	}

	@SuppressWarnings("unchecked")
	private ClassifiedAttributeUIBehavior<V, Cl, T, B> getBehavior() {
		// Created lazily on first use and then kept, so later changes to the custom data do not
		// switch the behavior. Unboxing a null custom data throws a NullPointerException.
		if (myBehavior == null)
			myBehavior = ((boolean) getCustomData()) ? createBehaviorWithClasses() : createBehaviorWithoutClasses();

		return myBehavior;
	}

	/**
	 * Both base behaviors return null, so a value comes only from subclassed behaviors.
	 */
	protected final B getBehaviorExtension() {
		return getBehavior().getBehaviorExtension();
	}

	/**
	 * Hook called after the price and code columns and before the delete column, so custom columns
	 * sit between them.
	 */
	protected void createCustomColumns(ArrayList<ClassifiedColumnDefinition<Cl>> columnDefinitions) {
	}

	/**
	 * Third condition in a row's isColumnEnabled; returning false disables the cell whatever the
	 * column definition allows.
	 */
	protected boolean isColumnCustomEnabled(ClassifiedColumnDefinition<Cl> columnDefinition, Cl choice) {
		// enabled by default
		return true;
	}

	protected final void updateChoiceRows(Cl choice) {

		ArrayList<ClassifiedRowBase> updateRows = new ArrayList<>();

		for (TableRow row : getChoicesRows()) {
			// iterate over all rows finding that ones matching the choice to
			// refresh them
			ClassifiedRowBase asClassifiedRow = (ClassifiedRowBase) row;

			// Compares by identity, so only rows built for this exact choice object match. With
			// classes that is every row in the choice's group.
			if (asClassifiedRow.getData() == choice) {
				asClassifiedRow.updateColumnValues();
				updateRows.add(asClassifiedRow);
			}
		}

		// Pushes all the refreshed rows in one call.
		updateChoicesRows(updateRows.toArray(new TableRow[0]));
	}

	//
	// endpoint methods / overwritten by subclasses
	//

	protected String getPriceColumnTitle() {
		// Used by the PriceColumnDefinitionBase constructor, so an override changes the price
		// column title in both layouts.
		return Messages.getString("Columns.price");
	}

	protected abstract String getPriceValidationMessage();

	protected abstract String getValueItemColumnName();

	/**
	 * Iterated by inputType2Choices, and each name must be parseable by inputType.parse.
	 */
	protected abstract Iterable<String> getValueNames(AbstractAttributeDeclarationType<V> inputType);

	protected abstract T createDeclarationType();

	/**
	 * With classes this receives the default price deltas and codes, and the per-class prices and
	 * codes go to the article map. Without classes it receives one-element lists.
	 */
	protected abstract void addItemFromChoiceWithArticles(T modifiedType, Cl choice, List<String> priceDeltas,
			List<String> codes);

	/**
	 * Passed with getValueItemColumnName to the name column's constructor.
	 */
	protected abstract float getValueItemColumnRatio();

	// force behavior subclasses implementations

	protected abstract ClassedAttributeUIBehaviorWithClassesBase createBehaviorWithClasses();

	/**
	 * Both factories are called only from getBehavior.
	 */
	protected abstract ClassedAttributeUIBehaviorWithoutClassesBase createBehaviorWithoutClasses();

	//
	// inner classes
	//

	//
	// specific behavior

	protected abstract class ClassedAttributeUIBehaviorWithClassesBase
			implements ClassifiedAttributeUIBehavior<V, Cl, T, B> {

		@Override
		public TableRowIndexMapper createTableRowIndexMapper() {
			return new TableRowIndexMapper() {

				// Rows come in groups of one row per class, so a row index divided by the class
				// count gives the choice index. For example, with 3 classes row 7 maps to choice
				// 2, and unmap(2) returns {6, 7, 8}. The value -1 passes through unchanged both
				// ways.
				@Override
				public int map(int index) {
					return index == -1 ? -1
							: index / getAttributeInput().getClassName2ID().size();
				}

				@Override
				public int[] unmap(int mappedIndex) {
					if (mappedIndex == -1)
						return new int[] { -1 };
					else {
						// The group size must equal the number of rows that createRows emits per
						// choice, which is also the size of getClassName2ID.
						int count = getAttributeInput().getClassName2ID().size();
						int[] result = new int[count];

						int i = 0, index = mappedIndex * count;
						while (i < count) {
							result[i++] = index++;
						}

						return result;
					}
				}

			};
		}

		/**
		 * The name column comes before the class column.
		 */
		@Override
		public void createNameColumns(ArrayList<ClassifiedColumnDefinition<Cl>> columnDefinitions) {
			// add both columns; name would be non-empty only for the 1st row of
			// each group
			columnDefinitions.add(new NameColumnDefinition());
			columnDefinitions.add(new ClassColumnDefinition());
		}

		@Override
		public ClassifiedColumnDefinition<Cl> createPriceColumn() {
			return new PriceColumnDefinitionBase() {

				@Override
				public Object getValue(ClassifiedRowDefinition<Cl> row) {
					// Keyed by the row's class ID, so each row in a group shows and edits the
					// price of a different class.
					return row.getChoice().getClassPrice(row.getClassID());
				}

				@Override
				public void setValue(ClassifiedRowDefinition<Cl> row, Object value, Runnable[] afterSet) {
					row.getChoice().setClassPrice(row.getClassID(), (String) value);
				}

				@Override
				public boolean hasBorder() {
					return false;
				}

			};
		}

		@Override
		public ClassifiedColumnDefinition<Cl> createCodeColumn() {
			return new CodeColumnDefinitionBase() {

				@Override
				public Object getValue(ClassifiedRowDefinition<Cl> row) {
					return row.getChoice().getClassCode(row.getClassID());
				}

				@Override
				public void setValue(ClassifiedRowDefinition<Cl> row, Object value, Runnable[] afterSet) {
					row.getChoice().setClassCode(row.getClassID(), (String) value);
				}

			};
		}

		@Override
		public Cl createChoice(String name) {
			// A new choice starts with no class-to-article map.
			return doCreateChoice(name, null);
		}

		@Override
		public Cl item2Choice(V valueItem) {
			// Passes null when the input has no article map at all. Otherwise the per-class
			// articles are looked up by item name.
			return doCreateChoice(valueItem.getValue(),
					getAttributeInput().getItemName2ClassID2Article() == null ? null
							: getAttributeInput().getItemName2ClassID2Article()
									.get(valueItem.getValue()));
		}

		protected abstract Cl doCreateChoice(String name, Map<ClassID, Article> classID2Articles);

		@Override
		public T choices2InputType(ArrayList<Cl> choices) {

			// Starts from a fresh declaration type, so only the given choices end up in it.
			T modifiedType = createDeclarationType();

			Map<String, Map<ClassID, Article>> itemName2ClassID2Article = new HashMap<>();

			for (Cl choice : choices) {
				addItemFromChoiceWithArticles(modifiedType, choice, ItemAttributeSet.createDefaultPriceDeltas(),
						ItemAttributeSet.createDefaultCodes());

				// filling Map<ClassID, Article> for the current item
				Map<ClassID, Article> classID2Article = new HashMap<>();

				for (ClassID classID : getAttributeInput().getClassName2ID()
						.values()) {
					// Builds one article per class from the choice's class code and parsed class
					// price.
					classID2Article.put(classID, new Article(choice.getClassCode(classID),
							MoneyUtil.getInstance().parseInput(choice.getClassPrice(classID))));
				}
				// adding it to a set of item name->Map<ClassID, Article>
				itemName2ClassID2Article.put(choice.getName(), classID2Article);
			}

			// Replaces the whole map on the input, so items that are no longer among the choices
			// lose their articles.
			getAttributeInput().setItemName2ClassID2Article(itemName2ClassID2Article);

			return modifiedType;
		}

		@Override
		public Collection<TableRow> createRows() {
			return new Choice2MultiRowMapper() {

				@Override
				protected Collection<TableRow> choice2rows(Cl choice) {

					ArrayList<TableRow> result = new ArrayList<TableRow>();

					// The class map's iteration order fixes the order of rows within each group,
					// so the first class's row is the name row.
					for (final Map.Entry<String, ClassID> className2ID : getAttributeInput()
							.getClassName2ID().entrySet()) {

						// if current row is for this choice first row only (of
						// number of similar rows - one for each class for the
						// same choice)
						final boolean isNameRow = result.isEmpty();

						result.add(new ClassifiedRowDefinitionBase(choice) {

							@Override
							public boolean isNameRow() {
								return isNameRow;
							}

							@Override
							public ClassID getClassID() {
								return className2ID.getValue();
							}

							@Override
							public String getClassName() {
								return className2ID.getKey();
							}
						}.createTableRow());

					}

					return result;
				}

			}.createRows();
		}

		@Override
		public B getBehaviorExtension() {
			// not needed for base class
			return null;
		}

	}

	protected abstract class ClassedAttributeUIBehaviorWithoutClassesBase
			implements ClassifiedAttributeUIBehavior<V, Cl, T, B> {

		@Override
		public TableRowIndexMapper createTableRowIndexMapper() {
			// no mapping needed
			return null;
		}

		@Override
		public void createNameColumns(ArrayList<ClassifiedColumnDefinition<Cl>> columnDefinitions) {
			columnDefinitions.add(new NameColumnDefinition());
		}

		@Override
		public ClassifiedColumnDefinition<Cl> createPriceColumn() {
			return new PriceColumnDefinitionBase() {

				@Override
				public Object getValue(ClassifiedRowDefinition<Cl> row) {
					return row.getChoice().getPrice();
				}

				@Override
				public void setValue(ClassifiedRowDefinition<Cl> row, Object value, Runnable[] afterSet) {
					row.getChoice().setPrice((String) value);
				}

			};
		}

		@Override
		public ClassifiedColumnDefinition<Cl> createCodeColumn() {
			return new CodeColumnDefinitionBase() {

				@Override
				public Object getValue(ClassifiedRowDefinition<Cl> row) {
					return row.getChoice().getCode();
				}

				@Override
				public void setValue(ClassifiedRowDefinition<Cl> row, Object value, Runnable[] afterSet) {
					row.getChoice().setCode((String) value);
				}
			};
		}

		@Override
		public Cl createChoice(String name) {
			// A new choice starts with an article whose code and price are both null.
			return doCreateChoice(name, new Article(null, null));
		}

		protected abstract Cl doCreateChoice(String name, Article article);

		protected abstract List<String> getPriceDeltas(V valueItem);

		protected abstract List<String> getCodes(V valueItem);

		@Override
		public Cl item2Choice(V valueItem) {
			// Only the first price delta and the first code are read. This matches
			// choices2InputType, which writes one-element lists.
			BigDecimal price = MoneyUtil.getInstance().decode(ListUtil.getFirstOrNull(getPriceDeltas(valueItem)));

			String code = ListUtil.getFirstOrNull(getCodes(valueItem));

			return doCreateChoice(valueItem.getValue(), new Article(code, price));
		}

		@Override
		public T choices2InputType(ArrayList<Cl> choices) {
			T modifiedType = createDeclarationType();

			for (Cl choice : choices) {
				List<String> priceDelta = new ArrayList<String>();
				// The entered price text is parsed and then encoded into the stored price-delta
				// form.
				priceDelta.add(
						MoneyUtil.getInstance().encode(MoneyUtil.getInstance().parseInput(choice.getPrice())));

				List<String> codes = new ArrayList<String>();

				codes.add(choice.getCode());

				addItemFromChoiceWithArticles(modifiedType, choice, priceDelta, codes);
			}

			return modifiedType;
		}

		@Override
		public Collection<TableRow> createRows() {
			// One row per choice, and each row is a name row with no class.
			return new Choice2SingleRowMapper() {

				@Override
				protected TableRow choice2row(Cl choice) {
					// just simple single row
					return new ClassifiedRowDefinitionBase(choice) {

						@Override
						public boolean isNameRow() {
							// always true in this base
							return true;
						}

						@Override
						public ClassID getClassID() {
							// no class ID
							return null;
						}

						@Override
						public String getClassName() {
							// no class name
							return null;
						}
					}.createTableRow();
				}
			}.createRows();
		}

		@Override
		public B getBehaviorExtension() {
			// not needed for base class
			return null;
		}

		/**
		 * True here, while the with-classes price column reports no border through hasBorder.
		 */
		public boolean hasPriceColumnBorder() {
			return true;
		}
	}

	//
	// inner classes
	//

	private abstract class ClassifiedRowDefinitionBase implements ClassifiedRowDefinition<Cl> {

		//
		// private data
		//

		private final Cl myChoice;

		/**
		 * Holds the choice, and subclasses supply the class and whether this is the name row.
		 */
		public ClassifiedRowDefinitionBase(Cl choice) {
			myChoice = choice;
		}

		//
		// ClassifiedRowDefinition implementation
		//

		@Override
		public Cl getChoice() {
			return myChoice;
		}

		//
		// self methods
		//

		public TableRow createTableRow() {
			// Takes a snapshot of each column's current value, in column order.
			ArrayList<Object> columnValues = new ArrayList<>();
			for (ClassifiedColumnDefinition<Cl> columnDefinition : myColumnDefinitions)
				// add current column value
				columnValues.add(columnDefinition.getValue(this));

			return new ClassifiedRowBase(columnValues.toArray(), false, getChoice()) {

				@Override
				public void setColumnValue(int columnIndex, Object value, Runnable[] afterSet) {
					// The base row stores the value first, then the column definition writes it
					// through to the choice.
					super.setColumnValue(columnIndex, value, afterSet);
					myColumnDefinitions.get(columnIndex).setValue(ClassifiedRowDefinitionBase.this, value, afterSet);
				}

				@Override
				public boolean isColumnEnabled(int columnIndex) {

					// A cell is enabled only when the base row, the column definition and
					// isColumnCustomEnabled all allow it.
					if (super.isColumnEnabled(columnIndex)
							&& myColumnDefinitions.get(columnIndex).isEnabled(ClassifiedRowDefinitionBase.this) && isColumnCustomEnabled(
									myColumnDefinitions.get(columnIndex), ClassifiedRowDefinitionBase.this.getChoice()))
						return true;
					else
						return false;
				}

				@Override
				public void updateColumnValues() {
					// Calls super.setColumnValue with a null afterSet so the re-read values are
					// not written back to the choice.
					for (int i = 0; i < myColumnDefinitions.size(); i++)
						super.setColumnValue(i, myColumnDefinitions.get(i).getValue(ClassifiedRowDefinitionBase.this),
								null);

				}

				@Override
				public boolean isNameRow() {
					return ClassifiedRowDefinitionBase.this.isNameRow();
				}

			};
		}

	}

	// choice row with additional methods
	private abstract class ClassifiedRowBase extends ChoiceRowBase {

		/**
		 * Rows built by createTableRow always pass false for locked.
		 */
		public ClassifiedRowBase(Object[] values, boolean locked, Cl choice) {
			super(values, locked, choice);
		}

		/**
		 * Called by updateChoiceRows after the choice has changed.
		 */
		public abstract void updateColumnValues();

		public abstract boolean isNameRow();
	}

	private class ClassColumnDefinition extends TableColumnDesignImpl implements ClassifiedColumnDefinition<Cl> {

		public ClassColumnDefinition() {
			super(TableColumnType.TEXT, SWT.CENTER, Messages.getString("Columns.size_item"), 0.2f, null);
		}

		@Override
		public boolean hasBorder() {
			return false;
		}

		/**
		 * Null on rows without classes.
		 */
		@Override
		public Object getValue(ClassifiedRowDefinition<Cl> row) {
			return row.getClassName();
		}

		/**
		 * Ignores edits, so the class name never changes from the table.
		 */
		@Override
		public void setValue(ClassifiedRowDefinition<Cl> row, Object value, Runnable[] afterSet) {
		}

		@Override
		public boolean isEnabled(ClassifiedRowDefinition<Cl> row) {
			// always true
			return true;
		}
	}

	private class NameColumnDefinition extends NameColumnDesign
			implements ClassifiedColumnDefinition<Cl> {

		public NameColumnDefinition() {
			super(getValueItemColumnName(), getValueItemColumnRatio());
		}

		@Override
		public Object getValue(ClassifiedRowDefinition<Cl> row) {
			// Shows the name only on the first row of a group, and the other rows show null.
			return row.isNameRow() ? row.getChoice().getName() : null;
		}

		@Override
		public void setValue(ClassifiedRowDefinition<Cl> row, Object value, Runnable[] afterSet) {
			// can change only in name row
			if (row.isNameRow())
				row.getChoice().setName((String) value);
		}

		@Override
		public boolean isEnabled(ClassifiedRowDefinition<Cl> row) {
			// Only the name row can be edited, which matches setValue.
			return row.isNameRow();
		}

		@Override
		public String validate(String value, TableRow row, boolean preValidated) {

			// Rows other than the name row skip validation and return null.
			return ((ClassifiedRowBase) row).isNameRow() ? super.validate(value, row, preValidated) : null;

		}

	}

	protected abstract class PriceColumnDefinitionBase extends TableColumnDesignImpl
			implements ClassifiedColumnDefinition<Cl> {

		public PriceColumnDefinitionBase() {
			super(TableColumnType.PRICE_EDITOR, SWT.CENTER, getPriceColumnTitle(), 0.3f, null);
		}

		@Override
		public String validate(String value, TableRow row, boolean preValidated) {
			// Returns the price validation message whenever the value was not pre-validated. The
			// value itself is not inspected here.
			return preValidated ? null : getPriceValidationMessage();
		}

		@Override
		public boolean isEnabled(ClassifiedRowDefinition<Cl> rowDefinition) {
			// always true, can be overwritten by descendants
			return true;
		}

	}

	protected abstract class CodeColumnDefinitionBase extends TableColumnDesignImpl
			implements ClassifiedColumnDefinition<Cl> {

		public CodeColumnDefinitionBase() {
			super(TableColumnType.TEXT_EDITOR, SWT.CENTER, Messages.getString("Columns.code"), 0.3f, null,
					Messages.getString("ClassifiedAttributeUIBase.code_undefined"));
		}

		@Override
		public boolean isEnabled(ClassifiedRowDefinition<Cl> rowDefinition) {
			// always true, can be overwritten by descendants
			return true;
		}
	}

	private class DeleteColumnDefinition extends DeleteColumnDesign
			implements ClassifiedColumnDefinition<Cl> {

		@Override
		public Object getValue(ClassifiedRowDefinition<Cl> rowDefinition) {
			// the delete column holds no value
			return null;
		}

		@Override
		public void setValue(ClassifiedRowDefinition<Cl> rowDefinition, Object value, Runnable[] afterSet) {
			// nothing to do
		}

		@Override
		public boolean isEnabled(ClassifiedRowDefinition<Cl> rowDefinition) {
			// The delete cell can be used only on a choice's name row, which with classes is the
			// first row of its group.
			return rowDefinition.isNameRow();
		}

	}

	//
	// other fields
	//

	private ArrayList<ClassifiedColumnDefinition<Cl>> myColumnDefinitions;

}
