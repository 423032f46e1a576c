/*
 * Renders a table cell as a clickable link, either a shortening text link or, when the column
 * design maps the cell value to a substitute image, an image link. The constructor builds both
 * widgets once in doCreateContents. updateControl then shows only one of them for the current
 * value by switching its GridData exclude flag and visibility. Both widgets share one listener,
 * which reports a press to the table row as a link activation unless validation fails.
 */
package com.norlelix.ui.atom.table.cell;

import com.norlelix.ui.ButtonListener;
import com.norlelix.ui.atom.button.ImageLinkButton;
import com.norlelix.ui.atom.button.LinkButton;
import com.norlelix.ui.atom.button.ShortenLinkButton;
import com.norlelix.ui.atom.table.TableAdapter;
import com.norlelix.ui.config.AmsterdamColors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class LinkCellControl extends ActiveCellControlBase implements
		AmsterdamColors.CommonConfig {
	/**
	 * Text link, used whenever the column design has no substitute image for the current value.
	 */
	private LinkButton myLink;
	/**
	 * Image link, shown in place of the text link when a substitute image exists for the value.
	 */
	private ImageLinkButton myImageLink;

	public LinkCellControl(Composite parent, TableAdapter tableAdapter,
			ActiveCellAdapter cellAdapter) {
		super(parent, tableAdapter, cellAdapter);
		createContents();
	}

	@Override
	protected void doCreateContents(Composite parent) {
		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = getLinkMarginWidth();
		gridLayout.marginHeight = 0;
		parent.setLayout(gridLayout);

		// ======
		// link
		// ======
		myLink = new ShortenLinkButton(parent, getConfig(), true, false);
		myLink.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
		myLink.setForeground(getConfig().getColors().get("common.link.basic"));
		myLink.setForeground("state.hover", getConfig().getColors()
				.get("common.link.hover"));
		myLink.setForeground("state.disabled", getConfig().getColors()
				.get("common.text.disabled"));
		// ==========
		// imageLink
		// ==========
		myImageLink = new ImageLinkButton(parent, getConfig());
		myImageLink
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		myImageLink.setBackground("state.basic", getConfig()
				.getColors().get("common.link.basic"));
		myImageLink.setBackground("state.hover", getConfig()
				.getColors().get("common.link.hover"));
		myImageLink.setBackground("state.disabled", getConfig()
				.getColors().get("common.text.disabled"));
		// One listener is shared so that the text link and the image link activate the row through
		// the same path.
		ButtonListener buttonListener = new ButtonListener() {
			@Override
			public void buttonPressed() {
				// если ошибка валидации - ничего не делаем
				if (validate(null) != null)
					return;
				// The row is given the real column index, converted from this cell's column index.
				getTableRow().linkActivated(
						getRealColumnIndex(getColumnIndex()));
			}
		};
		myLink.setButtonListener(buttonListener);
		myImageLink.setButtonListener(buttonListener);
	}

	@Override
	public void updateControl() {
		final String columnValue = (String) getColumnValue();
		final boolean hasValue = columnValue != null;
		// Both the substitution map and an entry for this exact value are needed; a null value is
		// looked up as a null key.
		final boolean hasImage = getColumnDesign().getSubstImages() != null
				&& getColumnDesign().getSubstImages().get(columnValue) != null;
		((GridData) myLink.getLayoutData()).exclude = hasImage;
		// exclude is set together with visibility so that the hidden widget also takes no space in
		// the GridLayout. Hiding it alone would leave an empty slot next to the visible one.
		myLink.setVisible(!hasImage);
		((GridData) myImageLink.getLayoutData()).exclude = !hasImage;
		myImageLink.setVisible(hasImage);
		if (hasImage) {
			myImageLink.setImage(getColumnDesign().getSubstImages().get(
					columnValue));
			myImageLink.setEnabled(getTableRow().isColumnEnabled(
					getRealColumnIndex(getColumnIndex())));
		} else {
			myLink.setFont(getColumnFont(getColumnIndex(), false));
			myLink.setText(hasValue ? columnValue : "");
			// A null value hides the link even though its text was set to an empty string.
			myLink.setVisible(hasValue);
			myLink.setEnabled(getTableRow().isColumnEnabled(
					getRealColumnIndex(getColumnIndex())));
			// On a row that is not locked, the disabled state keeps the normal link color, so only
			// locked rows show the disabled text color.
			myLink.setForeground("state.disabled", getConfig()
					.getColors().get(
							getTableRow().isLocked() ? "common.text.disabled"
									: "common.link.basic"));
		}
		// Re-runs the layout so that the changed exclude flags and the new text size take effect.
		layout();
	}

}
