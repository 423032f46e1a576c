/*
 * Row editor for Category objects with a name and a description column. The static block builds
 * one shared RowDefinition. Its column definitions read and write the model by casting it to
 * Category. Its appearance map holds a DefaultColumnAppearance under the null key and a large bold
 * font for the name column. Each editor passes that definition to RowEditorBase with a fold
 * adaptor that tracks the category's children and an item image adaptor.
 */
package com.norlelix.ui.product;

import com.norlelix.ui.atom.rowedit.ColumnAppearance;
import com.norlelix.ui.atom.rowedit.ColumnDefinition;
import com.norlelix.ui.atom.rowedit.ColumnEditorType;
import com.norlelix.ui.atom.rowedit.RowDefinition;
import com.norlelix.ui.atom.rowedit.RowDefinitionImpl;
import com.norlelix.ui.atom.rowedit.RowEditorBase;
import com.norlelix.ui.atom.rowedit.RowLayoutProvider;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.model.Category;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

public class CategoryEditor extends RowEditorBase implements ColumnNames {
	public final static RowDefinition CATEGORY_ROW_DEFINITION;

	public final static ColumnDefinition NAME_COLUMN_DEFINITION;
	public final static ColumnDefinition DESCRIPTION_COLUMN_DEFINITION; 
	
	static {
		Map<String, ColumnAppearance> columnAppearances = new HashMap<String, ColumnAppearance>();
		// Entry under the null key. The NAME entry below differs from it only in the font it
		// returns.
		columnAppearances.put(null, new DefaultColumnAppearance());
		columnAppearances.put(NAME, new DefaultColumnAppearance() {
			@Override
			public Font getFont(AmsterdamConfig config) {
				return config.getFonts().getBold("amsterdam.fonts.large");
			}
		});

	    List<ColumnDefinition> columnDefs = new LinkedList<ColumnDefinition>();
	    
	    // Name column: basic editor, not nullable, as the final false argument says. The public
	    // static field is assigned inside add, so other code can refer to this column.
	    columnDefs.add(NAME_COLUMN_DEFINITION = new ColumnDefinitionImpl(NAME, Messages.getString("Editors.columnName"), ColumnEditorType.BASIC, false) {
			@Override
			public String getValue(Object model) {
				return ((Category) model).getName();
			}
			@Override
			public void setValue(Object model, String value) {
				((Category) model).setName(value);
			}
	    });
    	// The description column uses the DESCRIPTION editor type and may be null.
    	columnDefs.add(DESCRIPTION_COLUMN_DEFINITION = new ColumnDefinitionImpl(DESCRIPTION, Messages.getString("Editors.columnDescription"), ColumnEditorType.DESCRIPTION, true) {
			@Override
			public String getValue(Object model) {
				return ((Category) model).getDescription();
			}
			@Override
			public void setValue(Object model, String value) {
				((Category) model).setDescription(value);
			}
    	});
		
		CATEGORY_ROW_DEFINITION = new RowDefinitionImpl(columnDefs, columnAppearances);
	}

	public CategoryEditor(Composite parent, AmsterdamConfig config, RowLayoutProvider columnListSet, 
			Composite outerComposite, boolean isViewer, boolean readOnly) {
		super(parent, config, new CategoryEditorFoldAdaptor(), new ItemImageAdaptor(),
				CATEGORY_ROW_DEFINITION, columnListSet, outerComposite, isViewer,
				readOnly);
	}
}
