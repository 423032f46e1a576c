/*
 * Feeds a report the order's log entries one row at a time. Created is the entry's creation time,
 * and WorkflowState is the state's display name from OrderUtil. next sets the current entry that
 * getFieldValue reads.
 */
package com.norlelix.ui.print;

import com.norlelix.resourcefw.asyncresources.IOrder;
import com.norlelix.resourcefw.asyncresources.IOrderLog;
import com.norlelix.ui.order.model.OrderUtil;

import java.util.Iterator;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class JROrderLogDataSource implements JRDataSource {
	private Iterator<IOrderLog> iterator;
	private IOrderLog currentOrderLog = null;

	public JROrderLogDataSource(IOrder order) {
		// Without a log collection the iterator stays null, and next returns false at once.
		if (order.getOrderLogs() != null){
			this.iterator = order.getOrderLogs().getItems().iterator();
		}
	}

	public Object getFieldValue(JRField field) throws JRException {
		// Fields read as null before the first successful next.
		if (currentOrderLog != null) {
			if ("Created".equals(field.getName())) {
				return currentOrderLog.getCreatedAt();
			} else if ("WorkflowState".equals(field.getName())) {
				return getWorkflowState();
			}
		}
		return null;
	}

	private String getWorkflowState() {
		if (currentOrderLog != null){
			return OrderUtil.getStateName(currentOrderLog.getWorkflowState());
		}
		return null;
	}

	public boolean next() throws JRException {
		if (iterator != null && iterator.hasNext()){
			currentOrderLog = iterator.next();
			return true;
		}
		return false;
	}

}
