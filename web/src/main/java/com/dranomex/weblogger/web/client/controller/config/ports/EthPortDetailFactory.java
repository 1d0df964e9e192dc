/*
 * Builds the ZK detail panel that edits an Ethernet port's timeout, retries and three poll delays,
 * and reads the edited values back into a new EthernetPort. Both directions depend on component
 * ids of the form "portComponent_" + port id + suffix. creatPortDetail assigns these ids, and
 * createPortFromComponents finds the same boxes with getFellow, so the detail must already be
 * attached under the given root before values are read. Every box reports edits through the one
 * change listener passed in.
 */
package com.dranomex.weblogger.web.client.controller.config.ports;

import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.web.client.ui.constraint.ByteNumberConstraint;
import com.dranomex.weblogger.web.client.ui.constraint.ShortNumberConstraint;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Detail;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;

public class EthPortDetailFactory {

	/**
	 * These suffixes are appended to "portComponent_" plus the port id, so port 3's timeout box
	 * gets the id "portComponent_3_timeout". Creation and readback must use the same constant, or
	 * getFellow will not find the box.
	 */
	private final static String RETRIES_SUFFIX = "_retries";
	private final static String POLL_DELAY_TIME_SUFFIX = "_pollDelayTime";
	private final static String HIGH_PRIOR_POLL_DELAY_TIME_SUFFIX = "_highPriorityPollDelayTime";
	private final static String LOW_PRIOR_POLL_DELAY_TIME_SUFFIX = "_lowPriorityPollDelayTime";
	private final static String TIMEOUT_SUFFIX = "_timeout";

	/**
	 * Crea il dettaglio della porta ethernet.
	 * 
	 * @param port porta di riferimento
	 * @return il dettaglio della porta
	 */
	public static Detail creatPortDetail(EthernetPort port, EventListener changeListener) {
		Grid portParam = new Grid();
		
		Columns cols = new Columns();
		portParam.appendChild(cols);
		// The outer grid has four columns. The first three are 100px wide and the fourth has no
		// width, so the nested delay grid in the last cell of the first row takes whatever space
		// is left.
		Column col1 = new Column();
		Column col2 = new Column();
		Column col3 = new Column();
		Column col4 = new Column();
		col1.setWidth("100px");
		col2.setWidth("100px");
		col3.setWidth("100px");
		cols.appendChild(col1);
		cols.appendChild(col2);
		cols.appendChild(col3);
		cols.appendChild(col4);
		
		Rows rows = new Rows();
		portParam.appendChild(rows);
		
		rows.appendChild(createFirstRow(port, changeListener));
		rows.appendChild(createSecondRow(port, changeListener));
		
		Detail detail = new Detail();
		detail.appendChild(portParam);
		return detail;
	}

	/**
	 * Crea la prima riga della griglia di parametri della porta.
	 */
	private static Row createFirstRow(EthernetPort port, EventListener changeListener) {
		Row firstRow = new Row();
		firstRow.setHeight("120px");

		Label timeoutLabel = new Label(Labels.getLabel("config.ports.portTimeout"));
		timeoutLabel.setTooltiptext(Labels.getLabel("config.ports.portTimeout.tooltip"));
		firstRow.appendChild(timeoutLabel);
		// The box starts from the stored timeout and only notifies the shared listener on change.
		// The value itself is read later by createPortFromComponents.
		Intbox timeout = new Intbox(port.getTimeout());
		timeout.setId("portComponent_" + port.getPortId() + TIMEOUT_SUFFIX);
		timeout.setHflex("true");
		timeout.setConstraint(new ShortNumberConstraint());
		timeout.addEventListener(Events.ON_CHANGE, changeListener);
		firstRow.appendChild(timeout);

		Label pollDelayLabel = new Label(Labels.getLabel("config.ports.portPollDelayTime"));
		pollDelayLabel.setTooltiptext(Labels.getLabel("config.ports.portPollDelayTime.tooltip"));
		firstRow.appendChild(pollDelayLabel);
		
		// POLL DELAY TIME -------------------------------------------------------------------
		
		Intbox pollDelay = new Intbox(port.getPollDelayTime());
		pollDelay.setId("portComponent_" + port.getPortId() + POLL_DELAY_TIME_SUFFIX); 
		pollDelay.setHflex("true");
		// This ZK built-in constraint rejects empty and negative input, so each of the three delay
		// boxes should hold zero or more when read back.
		pollDelay.setConstraint("no empty, no negative");
		pollDelay.addEventListener(Events.ON_CHANGE, changeListener);
		
		Intbox highPriorPollDelay = new Intbox(port.getHighPriorityPollDelayTime());
		highPriorPollDelay.setId("portComponent_" + port.getPortId() + HIGH_PRIOR_POLL_DELAY_TIME_SUFFIX); 
		highPriorPollDelay.setHflex("true");
		highPriorPollDelay.setConstraint("no empty, no negative");
		highPriorPollDelay.addEventListener(Events.ON_CHANGE, changeListener);
		
		Intbox lowPriorPollDelay = new Intbox(port.getLowPriorityPollDelayTime());
		lowPriorPollDelay.setId("portComponent_" + port.getPortId() + LOW_PRIOR_POLL_DELAY_TIME_SUFFIX); 
		lowPriorPollDelay.setHflex("true");
		lowPriorPollDelay.setConstraint("no empty, no negative");
		lowPriorPollDelay.addEventListener(Events.ON_CHANGE, changeListener);
		
		// creo una griglia per i ritardi...
		
		Grid g = new Grid();
		g.setHeight("90px");

		Columns c = new Columns();
		Column c1 = new Column();
		Column c2 = new Column();
		Column c3 = new Column();
		c1.setWidth("105px");
		c3.setWidth("35px");
		c.appendChild(c1);
		c.appendChild(c2);
		c.appendChild(c3);

		Rows rows = new Rows();
		Row r1 = new Row();
		Row r2 = new Row();
		Row r3 = new Row();
		rows.appendChild(r1);
		rows.appendChild(r2);
		rows.appendChild(r3);
		
		g.appendChild(c);
		g.appendChild(rows);
		
		// Rows run low, standard and high priority from top to bottom, regardless of the order in
		// which the boxes were created above.
		r1.appendChild(new Label("Low Priority:"));
		r1.appendChild(lowPriorPollDelay);
		r1.appendChild(new Label("ms"));
		
		r2.appendChild(new Label("Standard Priority:"));
		r2.appendChild(pollDelay);
		r2.appendChild(new Label("ms"));

		r3.appendChild(new Label("High Priority:"));
		r3.appendChild(highPriorPollDelay);
		r3.appendChild(new Label("ms"));

		firstRow.appendChild(g);
		return firstRow;
	}

	/**
	 * Crea la riga dei tentativi di connessione.
	 */
	private static Row createSecondRow(EthernetPort port, EventListener changeListener) {
		Row secondRow = new Row();

		Label retriesLabel = new Label(Labels.getLabel("config.ports.portRetries"));
		retriesLabel.setTooltiptext(Labels.getLabel("config.ports.portRetries.tooltip"));
		secondRow.appendChild(retriesLabel);
		Intbox retries = new Intbox(port.getRetries());
		retries.setId("portComponent_" + port.getPortId() + RETRIES_SUFFIX); 
		retries.setHflex("true");
		// Retries uses a byte number constraint, which pairs with the byteValue narrowing on
		// readback.
		retries.setConstraint(new ByteNumberConstraint());
		retries.addEventListener(Events.ON_CHANGE, changeListener);
		secondRow.appendChild(retries);

		secondRow.appendChild(new Label()); // per andare a capo...
		secondRow.appendChild(new Label());

		return secondRow;
	}

	/**
	 * Crea una nuova configurazione della porta a partire dai valori impostati nei componenti.
	 */
	public static Port createPortFromComponents(int portId, Component root) {
		// This builds a fresh port instead of editing the original. Only the delays, id, retries
		// and timeout are set here, and the adapter copies the hidden and undeletable flags
		// afterwards.
		EthernetPort newPort = new EthernetPort();
		newPort.setHighPriorityPollDelayTime(((Intbox) (root.getFellow("portComponent_" + portId + HIGH_PRIOR_POLL_DELAY_TIME_SUFFIX))).getValue());
		newPort.setPollDelayTime(((Intbox) (root.getFellow("portComponent_" + portId + POLL_DELAY_TIME_SUFFIX))).getValue());
		newPort.setLowPriorityPollDelayTime(((Intbox) (root.getFellow("portComponent_" + portId + LOW_PRIOR_POLL_DELAY_TIME_SUFFIX))).getValue());
		newPort.setPortId(portId);
		// getValue returns an Integer, and byteValue and shortValue narrow it to the types the
		// port stores for retries and timeout.
		newPort.setRetries(((Intbox) (root.getFellow("portComponent_" + portId + RETRIES_SUFFIX))).getValue().byteValue());
		newPort.setTimeout(((Intbox) (root.getFellow("portComponent_" + portId + TIMEOUT_SUFFIX))).getValue().shortValue());
		return newPort;
	}

}
