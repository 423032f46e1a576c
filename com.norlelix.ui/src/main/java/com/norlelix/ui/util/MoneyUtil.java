package com.norlelix.ui.util;

import com.norlelix.ui.atom.IManualDrawnLabel;
import com.norlelix.ui.atom.ManualDrawnLabelAdaptor;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;

/**
 * Singleton that takes a care about extracting and initializing properties for payments, price etc.;
 * Usages:
 * parseInput - parses input number and returns correct BigDecimal value
 * decode - decodes price property (these properties contain the price followed by the currency) and returns corresponding BigDecimal
 * encode - encodes BigDecimal to string together with the current currency
 */
public class MoneyUtil {

    private static final MoneyUtil ourInstance = new MoneyUtil();

    public static MoneyUtil getInstance() {
        return ourInstance;
    }

    /**
     * DEFAULT_CURRENCY_FORMAT and setCurrency's fallback share the same pattern: {0} is the
     * amount, {1} is the symbol.
     */
    private static final String DEFAULT_CURRENCY_FORMAT = "{0} {1}";
    private static final boolean DEFAULT_CURRENCY_AFTER_VALUE = true;

    private final LinkedList<DecimalFormat> myPriceParseFormats;

    /**
     * Matches the first signed decimal anywhere in the text. "12.50 EUR" gives 12.50, "-3 USD"
     * gives -3, and ".5" gives 5 because a leading digit is required.
     */
    private final Pattern myPriceDecodePattern = Pattern.compile("(-?\\d+\\.?\\d*)");
    private final DecimalFormat myPriceEncodeFormat;

    private final Map<String, CurrencyFormat> myCurrency2format;
    private String myCurrency;
    private CurrencyFormat myFormat;

    /**
     * Parse formats are tried in list order: default locale, then US, then France. The first
     * format that consumes the whole input wins.
     */
    private MoneyUtil() {
        final LinkedList<Locale> locales = new LinkedList<Locale>();
        locales.add(Locale.getDefault());
        locales.add(Locale.US);
        locales.add(Locale.FRANCE);

        myPriceParseFormats = new LinkedList<>();
        for (final Locale locale : locales) {
            final DecimalFormat format = new DecimalFormat(Messages.getString("PriceParser.format"),
                                                           new DecimalFormatSymbols(locale));
            // Makes parse return BigDecimal, which parseInput casts to.
            format.setParseBigDecimal(true);
            myPriceParseFormats.add(format);
        }

        myPriceEncodeFormat = new DecimalFormat();
        // US symbols keep the decimal point as '.', whatever the default locale. Grouping is off,
        // so 1234.5 encodes as "1234.5" and decode can read it back.
        final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
        decimalFormatSymbols.setGroupingSeparator(' ');
        myPriceEncodeFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        myPriceEncodeFormat.setGroupingUsed(false);

        myCurrency2format = new HashMap<>();
        myCurrency2format.put("EUR", new CurrencyFormat("\u20ac", "{0} {1}", true));
        myCurrency2format.put("USD", new CurrencyFormat("$", "{1}{0}", false));
        myCurrency2format.put("GBP", new CurrencyFormat("\u00a3", "{1}{0}", false));
    }

    /**
     * Parses user input with each of the known locale formats in turn.
     * @return null if no format can parse the whole string
     */
    public BigDecimal parseInput(final String input) {
        // input must not be null. A format that parses only a prefix (for example trailing text)
        // is rejected, and the next format is tried.
        for (final DecimalFormat format : myPriceParseFormats) {
            final ParsePosition parsePosition = new ParsePosition(0);
            final BigDecimal result = (BigDecimal)format.parse(input, parsePosition);
            if (result != null && parsePosition.getIndex() == input.length()) {
                return result;
            }
        }
        return null;
    }

    /**
     * Transforms price property strings into big decimal
     * @param source string value of the property. Doesn't need to match full pattern (regexp find is used)
     * @return big decimal of the first number found or null if no pattern match
     */
    public BigDecimal decode(final String source) {
        if (source == null) {
            return null;
        }

        final Matcher matcher = myPriceDecodePattern.matcher(source);
        if (matcher.find()) {
            return new BigDecimal(matcher.group(1));
        } else {
            return null;
        }
    }

    /**
     * transforms big decimal into price property string
     * @param value big decimal value
     * @return string with the formatted value and the current currency
     */
    public String encode(final BigDecimal value) {
        return Messages.getString("PriceParser.currency_encode", myPriceEncodeFormat.format(value), myCurrency);
    }

    /**
     * setCurrency must be called before formatMoney or fillLabelIntoGrid, since myFormat starts
     * null. An unknown code becomes its own symbol after the value: "CHF" gives "12.00 CHF".
     */
    public void setCurrency(final String isoCurrencyCode) {
        myCurrency = isoCurrencyCode;
        myFormat = myCurrency2format.containsKey(myCurrency) ? myCurrency2format.get(myCurrency) : new CurrencyFormat(myCurrency, "{0} {1}", true);
    }

    public String formatMoney(final String string) {
        return myFormat.formatMoney(string);
    }

    /**
     * Used to format string representation of big decimal to be displayed. Uses myFormat - proper currency symbol is
     * placed before or after price's representation
     * @return string formatted for display
     */
    public String formatMoneyDefault(final BigDecimal value) {
        return formatMoney(formatMoneyValueDefault(value));
    }

    public String formatMoneyValueDefault(final BigDecimal value) {
        return Messages.getString("PriceParser.money_default", value);
    }

    public void fillLabelIntoGrid(final Label label) {
        myFormat.fillLabelIntoGrid(new ManualDrawnLabelAdaptor(label));
    }

    public void fillLabelIntoGrid(final IManualDrawnLabel label) {
        myFormat.fillLabelIntoGrid(label);
    }

    private static class CurrencyFormat {
        private final String myShortCurrency;
        private final String myFormat;
        private final boolean myCurrencyAfterValue;

        public CurrencyFormat(final String shortCurrency, final String format, final boolean currencyAfterValue) {
            myShortCurrency = shortCurrency;
            myFormat = format;
            myCurrencyAfterValue = currencyAfterValue;
        }

        /**
         * With "12.50": USD gives "$12.50", EUR gives "12.50 €".
         */
        public String formatMoney(final String string) {
            return MessageFormat.format(myFormat, string, myShortCurrency);
        }

        /**
         * The label's layout data must be a GridData. The label is moved last among its siblings
         * when the currency follows the value, and first otherwise, so a grid lays it out on that
         * side.
         */
        public void fillLabelIntoGrid(final IManualDrawnLabel label) {
            label.setText(myShortCurrency);
            ((GridData)label.asControl().getLayoutData()).horizontalAlignment = myCurrencyAfterValue ? SWT.RIGHT : SWT.LEFT;
            if (myCurrencyAfterValue) {
                label.asControl().moveBelow(null);
            } else {
                label.asControl().moveAbove(null);
            }
        }
    }
}
