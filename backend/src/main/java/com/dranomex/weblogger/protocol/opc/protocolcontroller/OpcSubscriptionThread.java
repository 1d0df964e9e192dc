/*
 * Keeps an OPC UA subscription running for one device manager and copies every value or event it
 * reports into the manager's shared maps. start must be called first: it builds the subscription
 * and its monitored items on the manager's current session, and it launches the daemon thread
 * running run only when the server accepts at least one item. run keeps calling Publish, decodes
 * each notification and sends it by type to onDataChange or onEvents, which map client handles
 * back to variable ids. stop clears the running flag, interrupts the thread and deletes the
 * subscription through deleteSubscription, which always forgets the id afterwards.
 */
package com.dranomex.weblogger.protocol.opc.protocolcontroller;

import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.protocol.opc.schema.xmod.OpcVariable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.opcfoundation.ua.application.SessionChannel;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.CreateMonitoredItemsResponse;
import org.opcfoundation.ua.core.CreateSubscriptionResponse;
import org.opcfoundation.ua.core.DataChangeNotification;
import org.opcfoundation.ua.core.EventFieldList;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventNotificationList;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.MonitoredItemCreateRequest;
import org.opcfoundation.ua.core.MonitoredItemCreateResult;
import org.opcfoundation.ua.core.MonitoredItemNotification;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.core.MonitoringParameters;
import org.opcfoundation.ua.core.NotificationMessage;
import org.opcfoundation.ua.core.PublishResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.SimpleAttributeOperand;
import org.opcfoundation.ua.core.SubscriptionAcknowledgement;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subscription of an OPC device, run on its own thread.
 * <p>
 * start() creates, on the session of the OpcDeviceManager, one subscription with:
 * <ul>
 * <li>one data change monitored item for each node to monitor (client handle = variable id);
 * each notified value goes into the manager's data map under the variable id;</li>
 * <li>one event monitored item on the Server object for each event index (client handle = event
 * index), whose select clauses are the browse names of its variables (identifier, "/" separated
 * for a path, in the variable's namespace) on BaseEventType; each notified event field goes into
 * the manager's events map under the id of the variable in the same position.</li>
 * </ul>
 * The thread then sends Publish requests, acknowledging each notification message, until stop()
 * deletes the subscription.
 */
public class OpcSubscriptionThread implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(OpcSubscriptionThread.class);

    /**
     * Under OPC UA rules the server drops the subscription after this many publishing intervals
     * with no Publish from the client; at a 1000 ms interval that is 300 s.
     */
    private static final UnsignedInteger LIFETIME_COUNT = UnsignedInteger.valueOf(300);
    /**
     * The server sends an empty keep-alive message after this many intervals without
     * notifications, so at 1000 ms the loop gets a reply at least every 10 s.
     */
    private static final UnsignedInteger MAX_KEEP_ALIVE_COUNT = UnsignedInteger.valueOf(10);
    /**
     * Each data item holds only its newest value; with discardOldest set, a value that changes
     * twice between publishes reports only the second change.
     */
    private static final UnsignedInteger QUEUE_SIZE = UnsignedInteger.valueOf(1);
    /**
     * Events are buffered up to this count per event item between publishes, dropping the oldest
     * first.
     */
    private static final UnsignedInteger EVENT_QUEUE_SIZE = UnsignedInteger.valueOf(100);

    private OpcDeviceManager opcDeviceManager;
    private HashMap<Integer, OpcNode> nodesToMonitor;
    private HashMap<Integer, List<OpcVariable>> nodesToEvents;
    private int publishingInterval;

    /**
     * Null means no subscription exists on the server; deleteSubscription resets it so a second
     * delete does nothing.
     */
    private UnsignedInteger subscriptionId = null;
    /**
     * Volatile because stop writes it from the caller's thread while the publishing loop reads it.
     */
    private volatile boolean running = false;
    private Thread thread = null;
    /**
     * Sequence numbers received but not yet acknowledged; only the publishing thread touches this
     * list, and it sends the list with the next Publish.
     */
    private List<SubscriptionAcknowledgement> acknowledgements = new ArrayList<SubscriptionAcknowledgement>();

    /**
     * @param opcDeviceManager the manager whose session is used and whose data maps are filled
     * @param nodesToMonitor nodes to monitor, by variable id (may be null)
     * @param nodesToEvents event variables, by event index (may be null)
     * @param publishingInterval publishing and sampling interval, in milliseconds
     */
    public OpcSubscriptionThread(OpcDeviceManager opcDeviceManager, HashMap<Integer, OpcNode> nodesToMonitor,
            HashMap<Integer, List<OpcVariable>> nodesToEvents, int publishingInterval) {
        this.opcDeviceManager = opcDeviceManager;
        this.nodesToMonitor = nodesToMonitor;
        this.nodesToEvents = nodesToEvents;
        this.publishingInterval = publishingInterval;
    }

    /**
     * Creates the subscription and its monitored items, then starts the publishing thread.
     * 
     * @return true if the subscription was created and at least one monitored item was accepted
     */
    public boolean start() {
        SessionChannel session = opcDeviceManager.getMySession();
        if (session == null) {
            logger.error("Subscription non creata: nessuna sessione attiva");
            return false;
        }
        try {
            // The arguments are: no request header, the publishing interval, the lifetime and
            // keep-alive counts, no limit on notifications per publish (0), publishing enabled,
            // and priority 0.
            CreateSubscriptionResponse subscriptionResponse = session.CreateSubscription(null, Double.valueOf(publishingInterval),
                    LIFETIME_COUNT, MAX_KEEP_ALIVE_COUNT, UnsignedInteger.ZERO, Boolean.TRUE, UnsignedByte.valueOf(0));
            subscriptionId = subscriptionResponse.getSubscriptionId();
            logger.info("Subscription creata id=" + subscriptionId);

            List<MonitoredItemCreateRequest> items = new ArrayList<MonitoredItemCreateRequest>();
            if (nodesToMonitor != null) {
                for (OpcNode node : nodesToMonitor.values()) {
                    // Watches the Value attribute of the node as a whole, with no index range and
                    // no data encoding.
                    ReadValueId itemToMonitor = new ReadValueId(node.getNodeId(), Attributes.Value, null, null);
                    // The client handle is the variable id, so onDataChange can find the node
                    // again in nodesToMonitor. Sampling uses the same rate as publishing, and no
                    // filter is given.
                    MonitoringParameters parameters = new MonitoringParameters(UnsignedInteger.valueOf(node.getVarId()),
                            Double.valueOf(publishingInterval), null, QUEUE_SIZE, Boolean.TRUE);
                    items.add(new MonitoredItemCreateRequest(itemToMonitor, MonitoringMode.Reporting, parameters));
                }
            }
            if (nodesToEvents != null) {
                for (Map.Entry<Integer, List<OpcVariable>> entry : nodesToEvents.entrySet()) {
                    List<SimpleAttributeOperand> selectClauses = new ArrayList<SimpleAttributeOperand>();
                    for (OpcVariable var : entry.getValue()) {
                        // Each select clause is a browse path relative to BaseEventType, so the
                        // fields come back in the order of the variables in the list.
                        selectClauses.add(new SimpleAttributeOperand(Identifiers.BaseEventType, getBrowsePath(var),
                                Attributes.Value, null));
                    }
                    EventFilter filter = new EventFilter(selectClauses.toArray(new SimpleAttributeOperand[0]), null);
                    // Events are received by monitoring the EventNotifier attribute of the Server
                    // object; this one object serves every event index.
                    ReadValueId itemToMonitor = new ReadValueId(Identifiers.Server, Attributes.EventNotifier, null, null);
                    // The client handle is the event index, which onEvents uses to find the
                    // variable list. Event items take a sampling interval of 0.
                    MonitoringParameters parameters = new MonitoringParameters(UnsignedInteger.valueOf(entry.getKey()),
                            Double.valueOf(0), new ExtensionObject(filter), EVENT_QUEUE_SIZE, Boolean.TRUE);
                    items.add(new MonitoredItemCreateRequest(itemToMonitor, MonitoringMode.Reporting, parameters));
                }
            }

            // The subscription already exists on the server at this point, so it is deleted before
            // returning rather than left to expire.
            if (items.isEmpty()) {
                logger.error("Subscription senza elementi da monitorare");
                deleteSubscription(session);
                return false;
            }

            // Both timestamps are requested so that onDataChange can take the source timestamp.
            CreateMonitoredItemsResponse itemsResponse = session.CreateMonitoredItems(null, subscriptionId,
                    TimestampsToReturn.Both, items.toArray(new MonitoredItemCreateRequest[0]));
            int accepted = 0;
            // Partial acceptance still counts as success: with 3 items and 1 rejected, accepted is
            // 2 and the thread starts.
            if (itemsResponse.getResults() != null) {
                for (MonitoredItemCreateResult result : itemsResponse.getResults()) {
                    if (result.getStatusCode().isGood()) {
                        accepted++;
                    } else {
                        logger.error("Monitored item rifiutato: " + result.getStatusCode());
                    }
                }
            }
            logger.info("Monitored items accettati " + accepted + " su " + items.size());
            if (accepted == 0) {
                deleteSubscription(session);
                return false;
            }

            // The flag is set before the thread starts; otherwise the loop could see false and
            // exit at once.
            running = true;
            thread = new Thread(this, "OpcSubscription-" + subscriptionId);
            // A daemon thread does not keep the JVM alive at shutdown.
            thread.setDaemon(true);
            thread.start();
            return true;
        } catch (Exception e) {
            // A failure at any step also removes a subscription that was already created; when
            // subscriptionId is still null, nothing is sent.
            logger.error("Errore nella creazione della subscription", e);
            deleteSubscription(session);
            return false;
        }
    }

    /**
     * Stops the publishing thread and deletes the subscription on the server.
     */
    public void stop() {
        // The flag is cleared before the interrupt, so an exception this causes in run ends the
        // loop instead of being logged and retried.
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        // If the session is already gone, no delete is sent, but the id is still cleared.
        deleteSubscription(opcDeviceManager.getMySession());
    }

    @Override
    public void run() {
        while (running) {
            // The session is fetched again on every loop, because the manager may replace it or
            // set it to null.
            SessionChannel session = opcDeviceManager.getMySession();
            if (session == null) {
                logger.error("Sessione chiusa: termino la subscription " + subscriptionId);
                running = false;
                break;
            }
            try {
                // The pending acknowledgements are copied and the list cleared, so each one is
                // sent with exactly one Publish call.
                SubscriptionAcknowledgement[] acks = acknowledgements.toArray(new SubscriptionAcknowledgement[0]);
                acknowledgements.clear();
                PublishResponse response = session.Publish(null, acks);
                NotificationMessage message = response.getNotificationMessage();
                // Keep-alive messages carry no notification data and are not acknowledged.
                if (message == null || message.getNotificationData() == null || message.getNotificationData().length == 0) {
                    // keep-alive
                    continue;
                }
                // The acknowledgement is queued before the data is processed and goes out with the
                // next Publish.
                acknowledgements.add(new SubscriptionAcknowledgement(response.getSubscriptionId(), message.getSequenceNumber()));
                for (ExtensionObject data : message.getNotificationData()) {
                    // Each entry is an encoded structure; it is decoded with the default context,
                    // and types other than the two handled here are ignored.
                    Object notification = data.decode(EncoderContext.getDefaultInstance());
                    if (notification instanceof DataChangeNotification) {
                        onDataChange((DataChangeNotification) notification);
                    } else if (notification instanceof EventNotificationList) {
                        onEvents((EventNotificationList) notification);
                    }
                }
            } catch (Exception e) {
                // An exception thrown after stop means the shutdown is in progress, so the loop
                // ends without logging.
                if (!running) {
                    break;
                }
                logger.error("Errore nella Publish della subscription " + subscriptionId + ": " + e.getMessage());
                try {
                    // The wait is at least one second before a retry: with a 250 ms interval it
                    // waits 1000 ms, and with 5000 ms it waits 5000 ms.
                    Thread.sleep(Math.max(publishingInterval, 1000));
                } catch (InterruptedException ie) {
                    // An interrupt during the wait, as stop sends, ends the thread.
                    break;
                }
            }
        }
    }

    private void onDataChange(DataChangeNotification notification) {
        // With no data nodes configured, every data change is ignored.
        if (notification.getMonitoredItems() == null || nodesToMonitor == null) {
            return;
        }
        HashMap<Integer, DeviceData> dataMap = opcDeviceManager.getDataMap();
        for (MonitoredItemNotification item : notification.getMonitoredItems()) {
            // The handle is the variable id set in start; handles not found in nodesToMonitor are
            // skipped.
            int varId = item.getClientHandle().intValue();
            OpcNode node = nodesToMonitor.get(varId);
            if (node == null) {
                continue;
            }
            DataValue dataValue = item.getValue();
            Object value = null;
            // The time of receipt is used when the server sends no source timestamp.
            Date timestamp = new Date();
            if (dataValue != null) {
                if (dataValue.getSourceTimestamp() != null) {
                    timestamp = new Date(dataValue.getSourceTimestamp().getTimeInMillis());
                }
                // A bad status still writes an entry, with a null value and the new timestamp, so
                // the last good value is replaced.
                if (dataValue.getStatusCode() == null || dataValue.getStatusCode().isGood()) {
                    value = getValue(dataValue.getValue(), node.getArrayIdx());
                }
            }
            // Writes lock the map object itself; other code that reads the manager's map must lock
            // on the same object.
            synchronized (dataMap) {
                dataMap.put(varId, new DeviceData(varId, timestamp, value));
            }
            logger.debug("Subscription varId=" + varId + " value=" + value);
        }
    }

    private void onEvents(EventNotificationList notification) {
        if (notification.getEvents() == null || nodesToEvents == null) {
            return;
        }
        HashMap<Integer, DeviceData> dataEventsMap = opcDeviceManager.getDataEventsMap();
        for (EventFieldList event : notification.getEvents()) {
            // The handle is the event index from start, which selects the variable list whose
            // order matches the select clauses.
            List<OpcVariable> vars = nodesToEvents.get(event.getClientHandle().intValue());
            Variant[] fields = event.getEventFields();
            if (vars == null || fields == null) {
                continue;
            }
            // Events take the local time of receipt, shared by every field of the event.
            Date timestamp = new Date();
            synchronized (dataEventsMap) {
                // Fields come back in the order of the select clauses, i.e. of the variables.
                for (int i = 0; i < vars.size() && i < fields.length; i++) {
                    OpcVariable var = vars.get(i);
                    // When the lengths differ, only the common prefix is written: with 3 variables
                    // and 2 fields, the third variable keeps its previous entry.
                    Object value = getValue(fields[i], var.getArrayIdx());
                    dataEventsMap.put(var.getVariableId(), new DeviceData(var.getVariableId(), timestamp, value));
                    logger.debug("Evento varId=" + var.getVariableId() + " value=" + value);
                }
            }
        }
    }

    /**
     * Converts a notified value as the manager does; with an array index, the element at that
     * index of a one-dimensional array is taken.
     */
    private Object getValue(Variant variant, Integer arrayIdx) {
        // A null variant, or one holding null, gives null without calling the manager.
        if (variant == null || variant.getValue() == null) {
            return null;
        }
        Object raw = variant.getValue();
        // The array index is ignored when the value is not an array, and the whole value is
        // converted.
        if (arrayIdx != null && raw.getClass().isArray()) {
            // An index out of range gives null: with a length of 4, index 4 or -1 returns null.
            if (arrayIdx < 0 || arrayIdx >= Array.getLength(raw)) {
                return null;
            }
            Object element = Array.get(raw, arrayIdx);
            // Elements that are already Variants are passed as they are. Other elements are
            // wrapped, so getReturnObject always receives a Variant.
            if (element instanceof Variant) {
                return opcDeviceManager.getReturnObject((Variant) element);
            }
            return element == null ? null : opcDeviceManager.getReturnObject(new Variant(element));
        }
        return opcDeviceManager.getReturnObject(variant);
    }

    private QualifiedName[] getBrowsePath(OpcVariable var) {
        // A null identifier is treated as empty. StringUtils.split then returns no parts, which
        // gives a zero-length path.
        String identifier = var.getIdentifier() == null ? "" : var.getIdentifier();
        // Empty parts are dropped: "Line/Counter" and "/Line//Counter/" both give the path Line,
        // Counter, each in the variable's namespace.
        String[] names = StringUtils.split(identifier, "/");
        QualifiedName[] path = new QualifiedName[names.length];
        for (int i = 0; i < names.length; i++) {
            path[i] = new QualifiedName(var.getNamespace(), names[i]);
        }
        return path;
    }

    private void deleteSubscription(SessionChannel session) {
        // Without an id or a session, nothing is sent to the server.
        if (subscriptionId != null && session != null) {
            try {
                session.DeleteSubscriptions(null, subscriptionId);
            } catch (Exception e) {
                logger.error("Errore nella cancellazione della subscription " + subscriptionId + ": " + e.getMessage());
            }
        }
        // The id is cleared even when the delete failed, so later calls never retry it.
        subscriptionId = null;
    }
}
