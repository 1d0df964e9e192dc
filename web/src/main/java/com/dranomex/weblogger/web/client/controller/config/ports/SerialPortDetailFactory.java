package com.dranomex.weblogger.web.client.controller.config.ports;

import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.web.client.ui.constraint.ByteNumberConstraint;
import com.dranomex.weblogger.web.client.ui.constraint.ShortNumberConstraint;

import java.util.HashMap;
import java.util.Map;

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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;

/**
 * Factory per la creazione di un dettaglio di parametri utilizzati dalle
 * configurazioni
 * 
 *
 */
abstract class SerialPortDetailFactory {

	/* Suffissi di chiave */
	private static final String FLOW_IN_SUFFIX = "_flowIn";
	private static final String STOP_BITS_SUFFIX = "_stopBits";
	private static final String PARITY_SUFFIX = "_parity";
	private static final String DATA_BITS_SUFFIX = "_dataBits";
	private static final String BAUD_RATE_SUFFIX = "_baudRate";
	private static final String RETRIES_SUFFIX = "_retries";
	private static final String POLL_DELAY_TIME_SUFFIX = "_pollDelayTime";
	private static final String TIMEOUT_SUFFIX = "_timeout";
	private static final String PORT_NAME_SUFFIX = "_portName";

	/* Liste predefinite */
	private static Integer[] SPEEDS = { 1200, 2400, 4800, 9600, 14400, 19200,
			38400, 57600, 115200 };
	private static Byte[] DATA_BITS = { 5, 6, 7, 8 };
	/**
	 * Maps a localization key to the parity code stored in SerialPort. The key is used both for
	 * the option text and as the map key.
	 */
	private static Map<String, Byte> parityMap = new HashMap<String, Byte>();
	static {
		// Resolve localizations keys
		parityMap.put("config.ports.serialPortParity.even", (byte) 2);
		parityMap.put("config.ports.serialPortParity.none", (byte) 0);
		parityMap.put("config.ports.serialPortParity.odd", (byte) 1);
	}
	private static Map<String, Byte> stopBitsMap = new HashMap<String, Byte>();
	static {
		// Resolve localizations keys
		stopBitsMap.put("config.ports.serialPortStopBits.one", (byte) 1);
		// One and a half stop bits is stored as code 3.
		stopBitsMap.put("config.ports.serialPortStopBits.oneonehalf", (byte) 3);
		stopBitsMap.put("config.ports.serialPortStopBits.two", (byte) 2);
	}
	private static Map<String, Byte> flowControlInMap = new HashMap<String, Byte>();
	static {
		// Resolve localizations keys
		flowControlInMap.put("config.ports.serialPortFlowControl.hardware",
				(byte) 1);
		// Only codes 1 and 4 get a non-zero output mask from getFlowControlOut.
		flowControlInMap.put("config.ports.serialPortFlowControl.software",
				(byte) 4);
		flowControlInMap.put("config.ports.serialPortFlowControl.none",
				(byte) 0);
	}

	/**
	 * Restiuisce un dettaglio appostio per il parametro passato
	 * 
	 * @param serialPort
	 *            porta seriale di cui generare il dettaglio
	 * @return Dettaglio configurato per la porta passata
	 */
	public static Detail createPortDetail(SerialPort serialPort,
			EventListener changeListener) {
		// Crea la grid
		Grid portParam = new Grid();

		// Crea le colonne
		Columns cols = new Columns();
		// Four columns, because each visible row holds two label/input pairs.
		portParam.appendChild(cols);
		cols.appendChild(new Column());
		cols.appendChild(new Column());
		cols.appendChild(new Column());
		cols.appendChild(new Column());

		// Crea le file
		Rows rows = new Rows();
		portParam.appendChild(rows);
		rows.appendChild(createFirstRow(serialPort, changeListener));
		rows.appendChild(createSecondRow(serialPort, changeListener));
		rows.appendChild(createThirdRow(serialPort, changeListener));
		rows.appendChild(createFourthRow(serialPort, changeListener));
		// Row order only sets the layout. Reading back goes by id, not by position.
		rows.appendChild(createFifthRow(serialPort));

		// Crea il dettaglio
		Detail detail = new Detail();
		detail.appendChild(portParam);

		return detail;

	}

	/**
	 * Crea la prima riga
	 * 
	 * @param port
	 *            porta seriale di cui generare il dettaglio
	 * @return Fila per il dettaglio configurato
	 */
	private static Row createFirstRow(SerialPort port,
			EventListener changeListener) {
		// Prima Riga
		Row firstRow = new Row();
		// Timeout
		final Label timeoutLabel = new Label(
				Labels.getLabel("config.ports.portTimeout"));
		timeoutLabel.setTooltiptext(Labels
				.getLabel("config.ports.portTimeout.tooltip"));
		firstRow.appendChild(timeoutLabel);
		Intbox timeoutInput = new Intbox(port.getTimeout());
		// The id "portComponent_" + portId + suffix is the only link to createPortFromComponents,
		// which finds each field again with getFellow. Changing the prefix or a suffix on one side
		// only breaks reading the port back. A portId must not be rendered twice in the same ID
		// space.
		timeoutInput.setId("portComponent_" + port.getPortId() + TIMEOUT_SUFFIX);
		timeoutInput.setHflex("true");
		// createPortFromComponents narrows this value with shortValue(), which keeps only the low
		// 16 bits, so 70000 would become 4464.
		timeoutInput.setConstraint(new ShortNumberConstraint());
		timeoutInput.addEventListener(Events.ON_CHANGE, changeListener);
		firstRow.appendChild(timeoutInput);
		// Ritardo tra polling
		final Label pollDelayLabel = new Label(
				Labels.getLabel("config.ports.portPollDelayTime"));
		pollDelayLabel.setTooltiptext(Labels
				.getLabel("config.ports.portPollDelayTime.tooltip"));
		firstRow.appendChild(pollDelayLabel);
		Intbox pollDelayInput = new Intbox(port.getPollDelayTime());
		pollDelayInput.setHflex("true");
		pollDelayInput.setId("portComponent_" + port.getPortId()
				+ POLL_DELAY_TIME_SUFFIX);
		// Empty and negative input is rejected.
		pollDelayInput.setConstraint("no empty, no negative");
		pollDelayInput.addEventListener(Events.ON_CHANGE, changeListener);
		firstRow.appendChild(pollDelayInput);
		return firstRow;
	}

	/**
	 * Crea la seconda riga
	 * 
	 * @param port
	 *            porta seriale di cui generare il dettaglio
	 * @return Fila per il dettaglio configurato
	 */
	private static Row createSecondRow(SerialPort port,
			EventListener changeListener) {
		// Seconda Riga
		Row secondRow = new Row();
		// Tentativi
		final Label retriesLabel = new Label(
				Labels.getLabel("config.ports.portRetries"));
		retriesLabel.setTooltiptext(Labels
				.getLabel("config.ports.portRetries.tooltip"));
		secondRow.appendChild(retriesLabel);
		Intbox retriesInput = new Intbox(port.getRetries());
		retriesInput.setHflex("true");
		retriesInput.setId("portComponent_" + port.getPortId() + RETRIES_SUFFIX);
		// createPortFromComponents narrows this value with byteValue(), which keeps only the low 8
		// bits, so 300 would become 44.
		retriesInput.setConstraint(new ByteNumberConstraint());
		retriesInput.addEventListener(Events.ON_CHANGE, changeListener);
		secondRow.appendChild(retriesInput);
		// Velocità
		final Label speedLabel = new Label(
				Labels.getLabel("config.ports.serialPortBaudRate"));
		speedLabel.setTooltiptext(Labels
				.getLabel("config.ports.serialPortBaudRate.tooltip"));
		secondRow.appendChild(speedLabel);
		// Crea la lista delle velocità
		Listbox speedListbox = new Listbox();
		speedListbox.setHflex("true");
		speedListbox.setId("portComponent_" + port.getPortId() + BAUD_RATE_SUFFIX);
		speedListbox.setMold("select");
		// Listboxes report edits through onSelect and intboxes through onChange. Both reach the
		// same changeListener.
		speedListbox.addEventListener(Events.ON_SELECT, changeListener);
		// The int loop variable makes each item's value an Integer, which matches the (Integer)
		// cast in createPortFromComponents. If the port's baud rate is not in SPEEDS, no item is
		// selected, and reading the port back needs a selection in every list.
		for (int currentSpeed : SPEEDS) {
			// Aggiunge l'elenco
			Listitem item = new Listitem(String.valueOf(currentSpeed),
					currentSpeed);
			speedListbox.appendChild(item);
			// Seleziona il valore configurato sulla porta
			if (port.getBaudRate() == currentSpeed) {
				speedListbox.setSelectedItem(item);
			}
		}
		secondRow.appendChild(speedListbox);
		return secondRow;
	}

	/**
	 * Crea la terza riga
	 * 
	 * @param port
	 *            porta seriale di cui generare il dettaglio
	 * @return Fila per il dettaglio configurato
	 */
	private static Row createThirdRow(SerialPort port,
			EventListener changeListener) {
		// Terza riga
		Row thirdRow = new Row();
		// Bit di dati
		final Label databitsLabel = new Label(
				Labels.getLabel("config.ports.serialPortDataBits"));
		databitsLabel.setTooltiptext(Labels
				.getLabel("config.ports.serialPortDataBits.tooltip"));
		thirdRow.appendChild(databitsLabel);
		Listbox dataBitsListbox = new Listbox();
		dataBitsListbox.setHflex("true");
		dataBitsListbox.setId("portComponent_" + port.getPortId() + DATA_BITS_SUFFIX);
		dataBitsListbox.setMold("select");
		dataBitsListbox.addEventListener(Events.ON_SELECT, changeListener);
		// Looping with byte makes each item value a Byte, as the (Byte) cast on read-back expects.
		// A configured value outside 5 to 8 leaves the list with no selection.
		for (byte currentBits : DATA_BITS) {
			// Aggiunge l'elenco
			Listitem item = new Listitem(String.valueOf(currentBits),
					currentBits);
			dataBitsListbox.appendChild(item);
			// Seleziona il valore configurato sulla porta
			if (port.getDataBits() == currentBits) {
				dataBitsListbox.setSelectedItem(item);
			}
		}
		thirdRow.appendChild(dataBitsListbox);
		// Parità
		final Label parityLabel = new Label(
				Labels.getLabel("config.ports.serialPortParity"));
		parityLabel.setTooltiptext(Labels
				.getLabel("config.ports.serialPortParity.tooltip"));
		thirdRow.appendChild(parityLabel);
		Listbox parityListbox = new Listbox();
		parityListbox.setHflex("true");
		parityListbox.setId("portComponent_" + port.getPortId() + PARITY_SUFFIX);
		parityListbox.setMold("select");
		parityListbox.addEventListener(Events.ON_SELECT, changeListener);
		// HashMap iteration does not follow insertion order, so the options appear in an
		// unspecified order. The byte value stored in the item identifies the choice, not its
		// position.
		for (String parityLabelKey : parityMap.keySet()) {
			byte currentParity = parityMap.get(parityLabelKey);
			// Aggiunge l'elenco
			Listitem item = new Listitem(Labels.getLabel(parityLabelKey),
					currentParity);
			parityListbox.appendChild(item);
			// Seleziona il valore configurato sulla porta
			if (port.getParity() == currentParity) {
				parityListbox.setSelectedItem(item);
			}
		}
		thirdRow.appendChild(parityListbox);
		return thirdRow;
	}

	/**
	 * Crea la quarta riga
	 * 
	 * @param port
	 *            porta seriale di cui generare il dettaglio
	 * @return Fila per il dettaglio configurato
	 */
	private static Row createFourthRow(SerialPort port,
			EventListener changeListener) {
		// Quarta riga
		Row fourthRow = new Row();
		// Bit di stop
		final Label stopbitsLabel = new Label(
				Labels.getLabel("config.ports.serialPortStopBits"));
		stopbitsLabel.setTooltiptext(Labels
				.getLabel("config.ports.serialPortStopBits.tooltip"));
		fourthRow.appendChild(stopbitsLabel);
		Listbox stopBitsListbox = new Listbox();
		stopBitsListbox.setHflex("true");
		stopBitsListbox.setId("portComponent_" + port.getPortId() + STOP_BITS_SUFFIX);
		stopBitsListbox.setMold("select");
		stopBitsListbox.addEventListener(Events.ON_SELECT, changeListener);
		for (String stopBitsLabelKey : stopBitsMap.keySet()) {
			byte currentStopBits = stopBitsMap.get(stopBitsLabelKey);
			// Aggiunge l'elenco
			Listitem item = new Listitem(Labels.getLabel(stopBitsLabelKey),
					currentStopBits);
			stopBitsListbox.appendChild(item);
			// Seleziona il valore configurato sulla porta
			if (port.getStopBits() == currentStopBits) {
				stopBitsListbox.setSelectedItem(item);
			}
		}
		fourthRow.appendChild(stopBitsListbox);
		// Controllo di flusso
		final Label flowLabel = new Label(
				Labels.getLabel("config.ports.serialPortFlowControl"));
		flowLabel.setTooltiptext(Labels
				.getLabel("config.ports.serialPortFlowControl.tooltip"));
		fourthRow.appendChild(flowLabel);
		Listbox flowListbox = new Listbox();
		flowListbox.setHflex("true");
		flowListbox.setId("portComponent_" + port.getPortId() + FLOW_IN_SUFFIX);
		flowListbox.setMold("select");
		flowListbox.addEventListener(Events.ON_SELECT, changeListener);
		for (String flowControlLabelKey : flowControlInMap.keySet()) {
			byte currentflowControl = flowControlInMap.get(flowControlLabelKey);
			// Aggiunge l'elenco
			Listitem item = new Listitem(Labels.getLabel(flowControlLabelKey),
					currentflowControl);
			flowListbox.appendChild(item);
			// Seleziona il valore configurato sulla porta
			if (port.getFlowControlIn() == currentflowControl) {
				flowListbox.setSelectedItem(item);
			}
		}
		fourthRow.appendChild(flowListbox);
		return fourthRow;

	}

	/**
	 * Crea la quinta riga, nascosta, con il nome della porta
	 * 
	 * @param port
	 *            porta seriale di cui generare il dettaglio
	 * @return Fila per il dettaglio configurato
	 */
	private static Row createFifthRow(SerialPort port) {
		Row fifthRow = new Row();
		// Nome della porta
		Label portNameLabel = new Label(port.getPortName());
		portNameLabel.setId("portComponent_" + port.getPortId() + PORT_NAME_SUFFIX);
		fifthRow.appendChild(portNameLabel);
		// This row only carries the port name so that it can be read back. It stays hidden and has
		// no listener.
		fifthRow.setVisible(false);
		return fifthRow;
	}

	/**
	 * Restituisce il controllo di flusso in uscita corrispondente a quello in
	 * ingresso
	 * 
	 * @param flowIn
	 *            valore in ingresso alla porta (MASK)
	 * @return valore in uscita dalla porta (MASK)
	 */
	private static int getFlowControlOut(int flowIn) {
		// Derives the output mask from the input mask. Hardware 1 gives 2, software 4 gives 8, and
		// any other value, including none (0), gives 0. Keep this in step with flowControlInMap.
		switch (flowIn) {
		case 1:
			return 2;
		case 4:
			return 8;
		default:
			return 0;
		}
	}

	/**
	 * Genera una SerialPort in base al valore dei componenti del parametro
	 * 
	 * @param portNumber
	 *            numero della porta seriale di cui prendere il dettaglio
	 * @param root
	 *            componente radice contenente le serialport Note :
	 *            id="portComponent_"+portNumber+"_SUFFIX" Suffissi nelle variabili
	 *            rispettive
	 * @return Porta seriale configurata in base ai componenti
	 */
	public static SerialPort createPortFromComponents(int portNumber,
			Component root) {
		// Crea la nuova porta
		SerialPort newPort = new SerialPort();
		// Velocita
		newPort.setBaudRate((Integer) ((Listbox) root.getFellow("portComponent_"
				+ portNumber + BAUD_RATE_SUFFIX)).getSelectedItem().getValue());
		// Dati
		newPort.setDataBits((Byte) ((Listbox) root.getFellow("portComponent_"
				+ portNumber + DATA_BITS_SUFFIX)).getSelectedItem().getValue());
		// Flusso
		byte flowControlIn = ((Byte) ((Listbox) root.getFellow("portComponent_"
				+ portNumber + FLOW_IN_SUFFIX)).getSelectedItem().getValue())
				.byteValue();
		// The output flow control has no field in the detail. It is always derived from the
		// selected input value.
		newPort.setFlowControlIn(flowControlIn);
		// Imposta in out
		newPort.setFlowControlOut((byte) getFlowControlOut(flowControlIn));
		// Parità
		newPort.setParity((Byte) ((Listbox) root.getFellow("portComponent_"
				+ portNumber + PARITY_SUFFIX)).getSelectedItem().getValue());
		// Ritardo tra poll
		newPort.setPollDelayTime(((Intbox) root.getFellow("portComponent_"
				+ portNumber + POLL_DELAY_TIME_SUFFIX)).getValue());
		// Numero porta
		newPort.setPortId(portNumber);
		// The name comes from the hidden fifth-row label, because no editable field holds it.
		newPort.setPortName(((Label) root.getFellow("portComponent_"
				+ portNumber + PORT_NAME_SUFFIX)).getValue());
		// Tentativi
		newPort.setRetries(((Intbox) root.getFellow("portComponent_" + portNumber
				+ RETRIES_SUFFIX)).getValue().byteValue());
		// Stop Bit
		newPort.setStopBits((Byte) ((Listbox) root.getFellow("portComponent_"
				+ portNumber + STOP_BITS_SUFFIX)).getSelectedItem().getValue());
		// Timeout
		newPort.setTimeout(((Intbox) root.getFellow("portComponent_" + portNumber
				+ TIMEOUT_SUFFIX)).getValue().shortValue());
		return newPort;
	}
}
