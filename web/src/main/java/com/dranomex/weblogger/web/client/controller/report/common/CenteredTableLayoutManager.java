/*
 * Lays out the visible report columns so the table sits centred in the printable width, keeping
 * each column's own width. It replaces the inherited width step without calling it, so no
 * full-page stretching happens. Columns are placed left to right, starting after half of the free
 * space.
 */
package com.dranomex.weblogger.web.client.controller.report.common;

import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CenteredTableLayoutManager extends PatchedClassicLayoutManager {
	
	private static final Logger log = LoggerFactory.getLogger(CenteredTableLayoutManager.class);

	@Override
	protected void setColumnsFinalWidth() {
		int printableArea = getReport().getOptions().getColumnWidth();
		int occupiedArea = 0;
		List visibleColums = getVisibleColumns();
		for ( Object objColumn : visibleColums ) {
			AbstractColumn column = (AbstractColumn)objColumn;
			// A column with no width adds nothing to the total and takes no horizontal space
			// below.
			if ( column.getWidth() != null ) {
				occupiedArea += column.getWidth();
			}
		}
		
		// half of the free space goes on the left so the table is centered
		int offsetX = Math.max(printableArea - occupiedArea, 0) / 2;
		
		// For example, a printable width of 500 and columns totalling 300 give an offset of 100.
		// If the columns total 600, the offset is clamped to 0 and the table starts at the left
		// edge.
		int posX = offsetX;
		for ( Object objColumn : visibleColums ) {
			AbstractColumn column = (AbstractColumn)objColumn;
			column.setPosX(posX);
			if ( column.getWidth() != null ) {
				posX += column.getWidth();
			}
		}
	}


}
