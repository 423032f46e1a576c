/*
 * Set-attribute editor for ingredients that adds a description bar under the table. The bar shows
 * the choice names joined into one quoted list and has a link that sends the same text to the
 * DescriptionUpdater. The label is refreshed whenever rows are rebuilt and whenever a choice is
 * renamed, so it tracks the table. The SetIngredientsValues preference decides whether classes are
 * used, whether prices are shown and which title appears.
 */
package com.norlelix.ui.product.attribute;

import com.norlelix.ui.Activator;
import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.ShortenNoWrapLabel;
import com.norlelix.ui.atom.button.LinkButton;
import com.norlelix.ui.atom.table.TableRow;
import com.norlelix.ui.config.AmsterdamConfig;
import com.norlelix.ui.product.DescriptionUpdater;
import com.norlelix.ui.product.model.Article;
import com.norlelix.ui.product.model.ClassID;
import com.norlelix.ui.util.TextListBuilder;

import java.util.Collection;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class IngredientsAttributeUI extends SetAttributeUI {

	/**
	 * Quote placed before and after the listed names in the label.
	 */
	private static String DESCRIPTION_BRACKET = "\"";

	private static final int DESCRIPTION_SPACING = 4;

	private final DescriptionUpdater myDescriptionUpdater;

	private Composite myDescriptionPanel;
	private ShortenNoWrapLabel myDescriptionLabel;

	public IngredientsAttributeUI(Composite parent, AmsterdamConfig config, boolean readOnly, DescriptionUpdater descriptionUpdater, boolean hasClasses) {
		// Classes are used only when the caller allows them and the SetIngredientsValues
		// preference is on; the preference is read from the plug-in store here.
		super(parent, config, readOnly, hasClasses && shouldSetIngredientsValues());

		myDescriptionUpdater = descriptionUpdater;
	}

	@Override
	protected boolean useNavPanelTable() {
		return true;
	}

	@Override
	protected Collection<TableRow> createRows() {
		// Refreshes first so the label matches the choices the new rows show; this needs
		// fillContentPanel to have created the label.
		updateDescriptionLabel();

		return super.createRows();
	}

	private void updateDescriptionLabel() {
		myDescriptionLabel.setText(//
				new StringBuilder(Messages.getString("IngredientsAttributeUI.fill_description_by")).append(" ").//
						append(DESCRIPTION_BRACKET).append(createDescriptionText()).append(DESCRIPTION_BRACKET).//
						toString());

		// Lays the panel out again so it adapts to the new label text.
		myDescriptionPanel.layout();
	}

	@Override
	protected int getHeight() {
		return 560;
	}

	@Override
	protected int getMinRowHeight() {
		return 18;
	}

	@Override
	protected void fillContentPanel() {
		super.fillContentPanel();

		// The panel goes at the bottom of the content panel, under what the base class adds, with
		// two columns: the link, then the label that takes the remaining width.
		myDescriptionPanel = new Composite(getContentPanel(), SWT.NONE);
		myDescriptionPanel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = DESCRIPTION_SPACING;
		myDescriptionPanel.setLayout(gridLayout);

		LinkButton updaterLinkButton = new LinkButton(myDescriptionPanel, getConfig());
		updaterLinkButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		updaterLinkButton.setFont(getDescriptionFont());
		updaterLinkButton.setForeground(getConfig().getColors().get("common.link.basic"));
		updaterLinkButton.setForeground("state.hover", getConfig().getColors().get("common.link.hover"));
		updaterLinkButton.setText(//
				Messages.getString("IngredientsAttributeUI.fill_description_link")//
		);
		updaterLinkButton.setButtonListener(new ButtonListener() {

			@Override
			public void buttonPressed() {
				doFillDescription();
			}

		});

		myDescriptionLabel = new ShortenNoWrapLabel(myDescriptionPanel, new StringBuilder("...").append(DESCRIPTION_BRACKET).toString());
		myDescriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		myDescriptionLabel.setFont(getDescriptionFont());
		myDescriptionLabel.setForeground(getConfig().getColors().get("common.text"));
	}

	private Font getDescriptionFont() {
		return getConfig().getFonts().get("amsterdam.fonts.smallText");
	}

	private void doFillDescription() {
		// Writes the current list into the product description; the label only previews it.
		myDescriptionUpdater.setDescription(createDescriptionText());
	}

	private String createDescriptionText() {
		// Joins the choice names in getChoices order by TextListBuilder's rules.
		return new TextListBuilder<SetItemChoice>() {
			@Override
			protected String getElementText(SetItemChoice choice) {
				return choice.getName();
			}
		}.build(getChoices());
	}

	@Override
	protected boolean hasPrices() {
		// Prices follow the preference, which is read again on each call.
		return shouldSetIngredientsValues();
	}

	private static boolean shouldSetIngredientsValues() {
		return Activator.getInstance().getPreferenceStore().getBoolean("SetIngredientsValues");
	}

	@Override
	protected String getAdderLabelCaption() {
		return Messages.getString("IngredientsAttributeUI.item_adder_label");
	}

	@Override
	protected String getChoiceNameEmptyWarning() {
		return Messages.getString("IngredientsAttributeUI.name_empty");
	}

	@Override
	protected String getChoiceNameNotUniqueWarning() {
		return Messages.getString("IngredientsAttributeUI.name_not_unique");
	}

	@Override
	protected String getTitle(String name) {
		// The title key depends on the preference, and the name argument is ignored.
		return Messages.getString(shouldSetIngredientsValues() ? "IngredientsAttributeUI.title_label_with_values" : "IngredientsAttributeUI.title_label");
	}

	@Override
	protected String getValueItemColumnName() {
		return Messages.getString("Columns.ingredient_item");
	}

	@Override
	protected SetItemChoice doCreateChoice(String name, Article article) {
		// The anonymous subclass refreshes the label after a rename, so the label follows an edit
		// without waiting for the rows to be rebuilt.
		return new SetItemChoice(name, article) {
			@Override
			public void setName(String name) {
				super.setName(name);

				updateDescriptionLabel();
			}
		};
	}

	@Override
	protected SetItemChoice doCreateChoice(String name, Map<ClassID, Article> classID2article) {
		// Same rename hook, for choices that keep per-class articles.
		return new SetItemChoice(name, classID2article) {
			@Override
			public void setName(String name) {
				super.setName(name);

				updateDescriptionLabel();
			}
		};
	}

	@Override
	protected String getPriceColumnTitle() {
		return Messages.getString("Columns.value");
	}

}
