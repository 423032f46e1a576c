package com.norlelix.ui.print;

import com.norlelix.model.datatypes.CloneSupport;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Pipe datasource that yields a single record.
 * Field values are read from the wrapped source, so both
 * data sources access the same data.
 */
public class JRPipedDataSource implements JRDataSource, CloneSupport<JRPipedDataSource> {

    /**
     * Flag signals if the single record has not been returned yet.
     */
    private boolean hasNext = true;

    /**
     * Source of the data grid
     */
    private JRDataSource source;

    /**
     * Creates a new pipe datasource, for the given source.
     *
     * @param source datasource to pipe the data from.
     */
    public JRPipedDataSource(JRDataSource source) {
        this.source = source;
    }

    /**
     * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
     */
    public Object getFieldValue(JRField field) throws JRException {
        // Values are read at call time, so they follow whatever record the wrapped source is on
        // now, not the one it was on when this pipe was created.
        return source.getFieldValue(field);
    }

    /**
     * @see net.sf.jasperreports.engine.JRDataSource#next()
     */
    public boolean next() throws JRException {
        // Returns true exactly once; after that this pipe stays exhausted.
        if (hasNext) {
            hasNext = false;
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    public JRPipedDataSource cloneValue() {
        // A used pipe cannot restart, so cloning gives a new one over the same source that can
        // return its single record again.
        return new JRPipedDataSource(source);
    }
}
