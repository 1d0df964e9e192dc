package com.dranomex.weblogger.web.client.controller.report.common;

import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.entities.DJGroup;
import ar.com.fdvs.dj.domain.entities.DJGroupVariable;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;
import ar.com.fdvs.dj.domain.entities.columns.GlobalGroupColumn;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignTextField;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che corregge il comportamento del Layout Manager classico di DJ.
 */
class PatchedClassicLayoutManager  extends ClassicLayoutManager {
	
	private static final Logger log = LoggerFactory.getLogger(PatchedClassicLayoutManager.class);

	public PatchedClassicLayoutManager() {
		super();
	}

	/**
	 * Sets the final width and position of the columns if
	 * DynamicReportOptions.useFullPageWidth is set. This could be
	 * overridden by subclasses to change this behavior.
	 */
	protected void setColumnsFinalWidth() {
		log.debug("Setting columns final width.");
		float factor = 1f;
		int printableArea = getReport().getOptions().getColumnWidth();
		List visibleColums = getVisibleColumns();
		// When full page width is off, neither widths nor positions are changed here.
		if (getReport().getOptions().isUseFullPageWidth()) {

			int columnsWidth = 0;
			int notRezisableWidth = 0;
			for (Iterator iter = visibleColums.iterator(); iter.hasNext();) {
				AbstractColumn col = (AbstractColumn) iter.next();
				columnsWidth += col.getWidth();
				if (col.getFixedWidth())
					notRezisableWidth += col.getWidth();
			}
			// Only resizable columns are scaled, to share what the fixed ones leave free. With
			// area 500 and total 400, of which 100 is fixed, factor = 400/300 ≈ 1.333. If every
			// column is fixed, the divisor is 0, but no column is then resized, so the factor goes
			// unused.
			factor = ((float) printableArea - notRezisableWidth) / (columnsWidth - notRezisableWidth);
			log.debug("printableArea = " + printableArea + ", columnsWidth = " + columnsWidth + ", columnsWidth = "
					+ columnsWidth + ", notRezisableWidth = " + notRezisableWidth + ", factor = " + factor);

			int acumulated = 0;
			int colFinalWidth = 0;
			
			// The selection keeps the order of the visible list, so the last resizable column here
			// is also the rightmost one.
			Collection resizableColumns = CollectionUtils.select(visibleColums, new Predicate() {
				@Override
				public boolean evaluate(Object arg0) {
					return !((AbstractColumn)arg0).getFixedWidth();
				}
			});
			
			for (Iterator iter = resizableColumns.iterator(); iter.hasNext();) {
				
				AbstractColumn col = (AbstractColumn) iter.next();
				if (!iter.hasNext()) {
					// if this is the last column adjust its size so the table width will be fitted to page width
					// if this last column has fixed size then last-1 column will be adjusted
					col.setWidth(new Integer(printableArea - notRezisableWidth - acumulated));
				} else {
					// Truncation drops fractions, and the last column takes the total loss.
					// Example: resizable widths 100 and 200 with factor 1.333 become 133 and
					// 500-100-133 = 267, filling the area exactly.
					colFinalWidth = new Float(col.getWidth() * factor).intValue();
					acumulated += colFinalWidth;
					col.setWidth(new Integer(colFinalWidth));
				}
			}
			// Positions are set for all visible columns, fixed ones included, packed left to right
			// from 0 after the new widths.
			int posx = 0;
			AbstractColumn col;
			for (Iterator iter = visibleColums.iterator(); iter.hasNext();) {
				col = (AbstractColumn) iter.next();
				col.setPosX(new Integer(posx));
				posx += col.getWidth();
			}
		}
	}
	
	/**
	 * Places the variables using the base implementation and, for global
	 * groups, stretches the global legend label from the first column up to
	 * the leftmost variable column.
	 */
	@Override
	protected void placeVariableInBand(List variables,DJGroup djgroup,JRDesignGroup jgroup,String type,JRDesignBand band, int yOffset){
		// The base call comes first because it places the global legend field that is looked up
		// and resized below.
		super.placeVariableInBand(variables, djgroup, jgroup, type, band, yOffset);
		if (variables != null && !variables.isEmpty()){
			if (djgroup.getColumnToGroupBy() instanceof GlobalGroupColumn){
				//Set the label's width so that it spans as wide as the space between the first column and the leftmost variable
				
				/*
				 *  Find the leftmost column
				 */
				int firstColumnX = Integer.MAX_VALUE;
				// The search starts from Integer.MAX_VALUE so that any real column position is
				// smaller.
				for (Object objColumn : getVisibleColumns()) {
					firstColumnX = Math.min(firstColumnX,((AbstractColumn)objColumn).getPosX());
				}
				
				JRDesignTextField globalTextField = (JRDesignTextField) band.getElementByKey("global_legend_" + type);
				if (globalTextField != null) {
					DJGroupVariable leftmostVariableColumn = findLeftMostColumn(variables);
					int secondColumnX = leftmostVariableColumn.getColumnToApplyOperation().getPosX();
					// The key includes the type, so each band's legend is sized on its own.
					// Example: first column at 0, leftmost variable at 150 gives a legend 150 wide
					// at x 0.
					globalTextField.setWidth(secondColumnX - firstColumnX);
					globalTextField.setX(firstColumnX);
				}
			}
		}
	}

}
