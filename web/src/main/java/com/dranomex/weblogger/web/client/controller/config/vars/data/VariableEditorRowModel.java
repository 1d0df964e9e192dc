/*
 * Editor row for one configured variable. Most getters and setters pass straight through to the
 * wrapped item and its xvar element, so edits made on the row change that item. Block name, unit,
 * numeric type, banner flag and the build-time read state are fixed in the constructor. Live
 * value, quality and last valid update time are set from outside by updateValues. The two derived
 * value methods first undo the service's stored offset and scale factor, then apply the ones
 * currently held on this row's item.
 */
package com.dranomex.weblogger.web.client.controller.config.vars.data;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.DbLogging;
import com.dranomex.weblogger.schema.commons.PollingPriority;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariableEditorRowModel {

	private static final Logger logger = LoggerFactory.getLogger(VariableEditorRowModel.class);

	private final Item item;
	private final String blockName;
	private Object dataBufferValue;
	private boolean quality;
	private Date lastValidUpdateTime;
	private final String engUnit;
	/**
	 * Read state captured when the row was built; unlike isReadingEnabled, it does not follow
	 * later edits.
	 */
	private final boolean currentlyReadingEnabled;
	private final boolean bannerVariable;
	private final boolean numeric;

	public String getBlockName() {
		return blockName;
	}

	public VariableEditorRowModel(final Item item, final String blockName, final String engUnit, final boolean numeric,
			final boolean currentlyReadingEnabled, final boolean bannerVariable) {
		this.item = item;
		this.blockName = blockName;
		this.engUnit = engUnit;
		this.numeric = numeric;
		this.currentlyReadingEnabled = currentlyReadingEnabled;
		this.bannerVariable = bannerVariable;
	}

	public String getDescription() {
		return item.getXvarElement().getDescription();
	}

	public void setDescription(final String description) {
		item.getXvarElement().setDescription(description);
	}

	public BigDecimal getMaximum() {
		return item.getXvarElement().getMaximum();
	}

	public void setMaximum(final BigDecimal maximum) {
		item.getXvarElement().setMaximum(maximum);
	}

	public BigDecimal getMinimum() {
		return item.getXvarElement().getMinimum();
	}

	public void setMinimum(final BigDecimal minimum) {
		item.getXvarElement().setMinimum(minimum);
	}

	public boolean isReadingEnabled() {
		return item.getXvarElement().isEnabled();
	}

	public void setReadingEnabled(final boolean enabled) {
		item.getXvarElement().setEnabled(enabled);
	}

	public boolean isLoggingEnabled() {
		// An item with no logging configuration reports logging as disabled.
		return (item.getDbLogging() != null) && item.getDbLogging().isEnabled();
	}

	public void setLoggingEnabled(final boolean enabled) {
		// Disabling never creates a logging configuration. Enabling creates one with the logging
		// group "default" if the item has none.
		if (!enabled) {
			if (item.getDbLogging() != null) {
				item.getDbLogging().setEnabled(false);
			}
		} else {
			if (item.getDbLogging() == null) {
				item.setDbLogging(createDefaultDbLogging());
			}
			item.getDbLogging().setEnabled(true);
		}
	}

	public boolean hasAlarms() {
		return item.getAlarm() != null;
	}

	public boolean isAlarmEnabled() {
		return (item.getAlarm() != null) && item.getAlarm().isEnabled();
	}

	/**
	 * Does nothing for items without an alarm, so the flag cannot be set on them.
	 */
	public void setAlarmEnabled(final boolean enabled) {
		if (item.getAlarm() != null) {
			item.getAlarm().setEnabled(enabled);
		}
	}

	private DbLogging createDefaultDbLogging() {
		final DbLogging dbLogging = new DbLogging();
		dbLogging.setLoggingGroup("default");
		return dbLogging;
	}

	public String getGlobalId() {
		return item.getXvarElement().getGlobalId();
	}

	public int getVariableId() {
		return item.getXvarElement().getVariableId();
	}

	/**
	 * @return Il valore copiato dal dataBuffer. E' una copia immediata.
	 */
	public Object getDataBufferValue() {
		return dataBufferValue;
	}

	/**
	 * @return Il valore della variabile corrente senza offset e scalefactor.
	 */
	public Object getDeviceRealValue() {
		// Non-numeric values, including null, are returned unchanged.
		if (!(dataBufferValue instanceof Number)) {
			return dataBufferValue;
		}

		// Going through toString avoids the long binary expansion that new BigDecimal(double)
		// would produce.
		BigDecimal bufferValue = new BigDecimal(((Number) getDataBufferValue()).toString());
		logger.debug("Valore della variabile nel buffer dati: {}", bufferValue);

		// Offset and scale factor come from the item held by the registry's XvarService for this
		// global id, not from this row's item.
		final XvarElement xvarElem = WebLoggerRegistry.get(XvarService.class).getItem(getGlobalId()).getXvarElement();

		final BigDecimal xvarOffset = xvarElem.getOffset();
		logger.debug("Offset nell'xvar: {}", xvarOffset);
		final BigDecimal xvarScaleFactor = xvarElem.getScaleFactor();
		logger.debug("ScaleFactor nell'xvar: {}", xvarScaleFactor);

		// Undoes value = (real + offset) × scale: with buffer 25, scale 2 and offset 3, 25 / 2 =
		// 12.5 and 12.5 − 3 = 9.5. DECIMAL128 stops a non-terminating division such as 1 / 3 from
		// throwing, and a null scale or offset is skipped.
		BigDecimal realValue = (xvarScaleFactor != null) ? bufferValue.divide(xvarScaleFactor, MathContext.DECIMAL128) : bufferValue;
		realValue = (xvarOffset != null) ? realValue.subtract(xvarOffset) : realValue;
		logger.debug("Valore reale della variabile letta dal device: {}", realValue);
		return realValue;
	}

	/**
	 * @return Il valore della variabile con offset e scalefactor in memoria.
	 */
	public Object getDeviceLoggedValue() {
		if (!(dataBufferValue instanceof Number)) {
			return dataBufferValue;
		}

		final BigDecimal inMemoryOffset = getOffset();
		logger.debug("Offset attuale in memoria: {}", inMemoryOffset);
		final BigDecimal inMemoryScaleFactor = getScaleFactor();
		logger.debug("ScaleFactor attuale in memoria: {}", inMemoryScaleFactor);

		// The cast holds because a numeric buffer value makes getDeviceRealValue return a
		// BigDecimal.
		final BigDecimal realValue = (BigDecimal) getDeviceRealValue();
		// Reapplies the row's current offset and scale: a real value of 9.5 with offset 5 and
		// scale 2 gives (9.5 + 5) × 2 = 29. A null offset or scale is skipped.
		BigDecimal loggedValue = (inMemoryOffset != null) ? realValue.add(inMemoryOffset) : realValue;
		loggedValue = (inMemoryScaleFactor != null) ? loggedValue.multiply(inMemoryScaleFactor) : loggedValue;
		return loggedValue;

	}

	public void setDataBufferValue(final Object value) {
		this.dataBufferValue = value;
	}

	public boolean isQuality() {
		return quality;
	}

	public void setQuality(final boolean quality) {
		this.quality = quality;
	}

	public Date getLastValidUpdateTime() {
		return lastValidUpdateTime;
	}

	public void setLastValidUpdateTime(final Date lastValidUpdateTime) {
		this.lastValidUpdateTime = lastValidUpdateTime;
	}

	public String getEngUnit() {
		return engUnit;
	}

	public boolean isCurrentlyReadingEnabled() {
		return currentlyReadingEnabled;
	}

	public boolean isBannerVariable() {
		return bannerVariable;
	}

	public BigDecimal getOffset() {
		return item.getXvarElement().getOffset();
	}

	public void setOffset(final BigDecimal offset) {
		item.getXvarElement().setOffset(offset);
	}

	public void setScaleFactor(final BigDecimal scaleFactor) {
		item.getXvarElement().setScaleFactor(scaleFactor);
	}

	public BigDecimal getScaleFactor() {
		return item.getXvarElement().getScaleFactor();
	}

	public boolean isNumeric() {
		return numeric;
	}

	public Item getItem() {
		return item;
	}

	public Integer getDevId() {
		return item.getXvarElement().getDeviceId();
	}

	public Integer getVarId() {
		return item.getXvarElement().getVariableId();
	}

	public PollingPriority getPollingPriority() {
		return item.getXvarElement().getPollingPriority();
	}

	public void setPollingPriority(final PollingPriority priority) {
		item.getXvarElement().setPollingPriority(priority);
	}

	public Integer getWatchedEvent() {
		return item.getXvarElement().getWatchedEvent();
	}

	public void setWatchedEvent(final Integer eventId) {
		item.getXvarElement().setWatchedEvent(eventId);
	}

}
