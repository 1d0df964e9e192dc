/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a session with a server, run by an Eclipse Milo OpcUaClient. The client connects when the session
 * is activated (with the identity the activation names) and each service call is translated to
 * Milo's types and back.
 */

package org.opcfoundation.ua.application;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.api.config.OpcUaClientConfigBuilder;
import org.eclipse.milo.opcua.sdk.client.api.identity.AnonymousProvider;
import org.eclipse.milo.opcua.sdk.client.api.identity.IdentityProvider;
import org.eclipse.milo.opcua.sdk.client.api.identity.UsernameProvider;
import org.eclipse.milo.opcua.sdk.client.api.identity.X509IdentityProvider;
import org.eclipse.milo.opcua.stack.client.DiscoveryClient;
import org.eclipse.milo.opcua.stack.core.serialization.SerializationContext;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned;
import org.opcfoundation.ua.builtintypes.ByteString;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.MiloTypes;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.BrowseDescription;
import org.opcfoundation.ua.core.BrowseNextResponse;
import org.opcfoundation.ua.core.BrowseResponse;
import org.opcfoundation.ua.core.BrowseResult;
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.CallMethodResult;
import org.opcfoundation.ua.core.CallRequest;
import org.opcfoundation.ua.core.CallResponse;
import org.opcfoundation.ua.core.CreateMonitoredItemsResponse;
import org.opcfoundation.ua.core.CreateSubscriptionResponse;
import org.opcfoundation.ua.core.DataChangeNotification;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.EventFieldList;
import org.opcfoundation.ua.core.EventFilter;
import org.opcfoundation.ua.core.EventNotificationList;
import org.opcfoundation.ua.core.MonitoredItemCreateRequest;
import org.opcfoundation.ua.core.MonitoredItemCreateResult;
import org.opcfoundation.ua.core.MonitoredItemNotification;
import org.opcfoundation.ua.core.NodeClass;
import org.opcfoundation.ua.core.NotificationMessage;
import org.opcfoundation.ua.core.PublishResponse;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.ReferenceDescription;
import org.opcfoundation.ua.core.RequestHeader;
import org.opcfoundation.ua.core.ResponseHeader;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.SimpleAttributeOperand;
import org.opcfoundation.ua.core.SubscriptionAcknowledgement;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.UserNameIdentityToken;
import org.opcfoundation.ua.core.WriteRequest;
import org.opcfoundation.ua.core.WriteResponse;
import org.opcfoundation.ua.core.WriteValue;
import org.opcfoundation.ua.core.X509IdentityToken;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.KeyPair;

import org.eclipse.milo.opcua.stack.core.types.structured.ContentFilter;

public class SessionChannel {

	private final Client client;
	private final org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription endpoint;
	private final Session session;
	private OpcUaClient milo;

	SessionChannel(Client client, String url, EndpointDescription wanted) throws ServiceResultException {
		this.client = client;
		this.endpoint = findEndpoint(url, wanted);
		byte[] nonce = new byte[32];
		new SecureRandom().nextBytes(nonce);
		KeyPair kp = client.getApplication().getApplicationInstanceCertificate();
		this.session = new Session(ByteString.valueOf(nonce),
				wanted.getServerCertificate() != null ? wanted.getServerCertificate() : ByteString.valueOf(new byte[0]),
				kp != null ? kp.getCertificate() : null);
	}

	/** the server's own description of the endpoint (same policy and mode), reached at the URL */
	private static org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription findEndpoint(String url, EndpointDescription wanted) throws ServiceResultException {
		List<org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription> all = get(DiscoveryClient.getEndpoints(url), 60000);
		for (org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription e : all) {
			if (e.getSecurityPolicyUri().equals(wanted.getSecurityPolicyUri())
					&& (wanted.getSecurityMode() == null || e.getSecurityMode().name().equals(wanted.getSecurityMode().name()))) {
				return org.eclipse.milo.opcua.stack.core.util.EndpointUtil.updateUrl(e, org.eclipse.milo.opcua.stack.core.util.EndpointUtil.getHost(url),
						org.eclipse.milo.opcua.stack.core.util.EndpointUtil.getPort(url));
			}
		}
		throw new ServiceResultException("The server at " + url + " offers no endpoint " + wanted.getSecurityPolicyUri() + " " + wanted.getSecurityMode());
	}

	private static <T> T get(CompletableFuture<T> f, long timeoutMs) throws ServiceResultException {
		try {
			return f.get(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServiceResultException(e);
		} catch (ExecutionException e) {
			throw new ServiceResultException(e.getCause());
		} catch (TimeoutException e) {
			throw new ServiceResultException(e);
		}
	}

	private <T> T call(CompletableFuture<T> f) throws ServiceResultException {
		return get(f, client.getTimeout());
	}

	public Session getSession() {
		return session;
	}

	private void connect(IdentityProvider identity) throws ServiceResultException {
		if (milo != null) {
			close();
		}
		Application app = client.getApplication();
		OpcUaClientConfigBuilder b = new OpcUaClientConfigBuilder().setEndpoint(endpoint).setIdentityProvider(identity)
				.setRequestTimeout(Unsigned.uint(client.getTimeout()));
		if (app.getApplicationName() != null) {
			b.setApplicationName(org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText.english(app.getApplicationName().getText()));
		}
		if (app.getApplicationUri() != null) {
			b.setApplicationUri(app.getApplicationUri());
		}
		if (app.getProductUri() != null) {
			b.setProductUri(app.getProductUri());
		}
		KeyPair kp = app.getApplicationInstanceCertificate();
		if (kp != null) {
			b.setKeyPair(kp.toJavaKeyPair()).setCertificate(kp.getCertificate().getCertificate());
		}
		try {
			OpcUaClient c = OpcUaClient.create(b.build());
			call(c.connect());
			milo = c;
		} catch (org.eclipse.milo.opcua.stack.core.UaException e) {
			throw new ServiceResultException(e);
		}
	}

	/** activates as anonymous user */
	public void activate() throws ServiceResultException {
		connect(new AnonymousProvider());
	}

	public void activate(String userName, String password) throws ServiceResultException {
		connect(new UsernameProvider(userName, password));
	}

	/**
	 * Activates with the identity of the token: user name, certificate (the application's) or
	 * anonymous. The signature is made by Milo.
	 */
	public void activate(UserIdentityToken token, SignatureData signature) throws ServiceResultException {
		// The stack sends the token and signature as given, but this stub ignores the signature
		// and rebuilds the identity from the token's type, and it reads the password bytes as
		// plain UTF-8 text.
		if (token instanceof UserNameIdentityToken) {
			UserNameIdentityToken t = (UserNameIdentityToken) token;
			String pwd = t.getPassword() != null ? new String(t.getPassword().getValue(), java.nio.charset.StandardCharsets.UTF_8) : "";
			connect(new UsernameProvider(t.getUserName(), pwd));
		} else if (token instanceof X509IdentityToken) {
			KeyPair kp = client.getApplication().getApplicationInstanceCertificate();
			if (kp == null) {
				throw new ServiceResultException("No application instance certificate for the X509 identity");
			}
			// The token's own certificate is not used, unlike in the stack: the identity is always
			// the application instance certificate.
			connect(new X509IdentityProvider(kp.getCertificate().getCertificate(), kp.getPrivateKey().getPrivateKey()));
		} else {
			connect(new AnonymousProvider());
		}
	}

	private OpcUaClient milo() throws ServiceResultException {
		if (milo == null) {
			throw new ServiceResultException("Session not activated");
		}
		return milo;
	}

	private static ResponseHeader header(org.eclipse.milo.opcua.stack.core.types.structured.ResponseHeader h) {
		return h == null ? null : new ResponseHeader(DateTime(h.getTimestamp()), (StatusCode) MiloTypes.fromMilo(h.getServiceResult()));
	}

	private static org.opcfoundation.ua.builtintypes.DateTime DateTime(org.eclipse.milo.opcua.stack.core.types.builtin.DateTime t) {
		return t == null ? null : org.opcfoundation.ua.builtintypes.DateTime.fromMillis(t.getJavaTime());
	}

	private static org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId toMilo(ReadValueId r) {
		QualifiedName enc = r.getDataEncoding();
		return new org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId(r.getNodeId().toMilo(), MiloTypes.uint(r.getAttributeId()), r.getIndexRange(),
				enc != null ? (org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName) MiloTypes.toMilo(enc) : org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName.NULL_VALUE);
	}

	private static org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn toMilo(TimestampsToReturn t) {
		return org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn.valueOf((t != null ? t : TimestampsToReturn.Both).name());
	}

	private static StatusCode[] codes(org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode[] c) {
		if (c == null) {
			return null;
		}
		StatusCode[] out = new StatusCode[c.length];
		for (int i = 0; i < c.length; i++) {
			out[i] = (StatusCode) MiloTypes.fromMilo(c[i]);
		}
		return out;
	}

	private static Variant[] variants(org.eclipse.milo.opcua.stack.core.types.builtin.Variant[] v) {
		if (v == null) {
			return null;
		}
		Variant[] out = new Variant[v.length];
		for (int i = 0; i < v.length; i++) {
			out[i] = MiloTypes.fromMiloVariant(v[i]);
		}
		return out;
	}

	public ReadResponse Read(ReadRequest request) throws ServiceResultException {
		List<org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId> ids = new ArrayList<>();
		for (ReadValueId r : request.getNodesToRead()) {
			ids.add(toMilo(r));
		}
		// Unlike the stack, this stub never sends the request's RequestHeader; the other service
		// methods here likewise ignore their header argument.
		org.eclipse.milo.opcua.stack.core.types.structured.ReadResponse res = call(milo().read(request.getMaxAge() != null ? request.getMaxAge() : 0.0,
				toMilo(request.getTimestampsToReturn()), ids));
		org.eclipse.milo.opcua.stack.core.types.builtin.DataValue[] r = res.getResults();
		DataValue[] out = new DataValue[r != null ? r.length : 0];
		for (int i = 0; i < out.length; i++) {
			out[i] = MiloTypes.fromMilo(r[i]);
		}
		return new ReadResponse(header(res.getResponseHeader()), out);
	}

	public WriteResponse Write(WriteRequest request) throws ServiceResultException {
		List<org.eclipse.milo.opcua.stack.core.types.structured.WriteValue> values = new ArrayList<>();
		for (WriteValue w : request.getNodesToWrite()) {
			values.add(new org.eclipse.milo.opcua.stack.core.types.structured.WriteValue(w.getNodeId().toMilo(), MiloTypes.uint(w.getAttributeId()), w.getIndexRange(),
					MiloTypes.toMilo(w.getValue())));
		}
		org.eclipse.milo.opcua.stack.core.types.structured.WriteResponse res = call(milo().write(values));
		return new WriteResponse(header(res.getResponseHeader()), codes(res.getResults()));
	}

	private static BrowseResult[] results(org.eclipse.milo.opcua.stack.core.types.structured.BrowseResult[] r) {
		BrowseResult[] out = new BrowseResult[r != null ? r.length : 0];
		for (int i = 0; i < out.length; i++) {
			org.eclipse.milo.opcua.stack.core.types.structured.ReferenceDescription[] refs = r[i].getReferences();
			ReferenceDescription[] rd = new ReferenceDescription[refs != null ? refs.length : 0];
			for (int j = 0; j < rd.length; j++) {
				org.eclipse.milo.opcua.stack.core.types.structured.ReferenceDescription m = refs[j];
				rd[j] = new ReferenceDescription(new NodeId(m.getReferenceTypeId()), m.getIsForward(),
						ExpandedNodeId.fromMilo(m.getNodeId()), (QualifiedName) MiloTypes.fromMilo(m.getBrowseName()),
						(LocalizedText) MiloTypes.fromMilo(m.getDisplayName()), NodeClass.valueOf(m.getNodeClass().getValue()),
						m.getTypeDefinition() != null ? ExpandedNodeId.fromMilo(m.getTypeDefinition()) : null);
			}
			org.eclipse.milo.opcua.stack.core.types.builtin.ByteString cp = r[i].getContinuationPoint();
			out[i] = new BrowseResult((StatusCode) MiloTypes.fromMilo(r[i].getStatusCode()),
					cp != null && cp.isNotNull() && cp.length() > 0 ? ByteString.valueOf(cp.bytesOrEmpty()) : null, rd);
		}
		return out;
	}

	/**
	 * Browses the nodes; a description without reference type follows every reference, and
	 * without masks returns every field.
	 */
	public BrowseResponse Browse(RequestHeader header, Object view, UnsignedInteger maxReferencesPerNode, BrowseDescription... nodes) throws ServiceResultException {
		List<org.eclipse.milo.opcua.stack.core.types.structured.BrowseDescription> list = new ArrayList<>();
		for (BrowseDescription d : nodes) {
			list.add(new org.eclipse.milo.opcua.stack.core.types.structured.BrowseDescription(d.getNodeId().toMilo(),
					org.eclipse.milo.opcua.stack.core.types.enumerated.BrowseDirection.valueOf((d.getBrowseDirection() != null ? d.getBrowseDirection() : org.opcfoundation.ua.core.BrowseDirection.Forward).name()),
					d.getReferenceTypeId() != null ? d.getReferenceTypeId().toMilo() : org.eclipse.milo.opcua.stack.core.types.builtin.NodeId.NULL_VALUE,
					d.getIncludeSubtypes() != null ? d.getIncludeSubtypes() : Boolean.TRUE,
					Unsigned.uint(d.getNodeClassMask() != null ? d.getNodeClassMask().getValue() : 0),
					Unsigned.uint(d.getResultMask() != null ? d.getResultMask().getValue() : 63)));
		}
		// The view argument is ignored and the default null view is always sent, where the stack
		// would send the ViewDescription it is given.
		org.eclipse.milo.opcua.stack.core.types.structured.BrowseResponse res = call(milo().browse(
				new org.eclipse.milo.opcua.stack.core.types.structured.ViewDescription(org.eclipse.milo.opcua.stack.core.types.builtin.NodeId.NULL_VALUE, null, Unsigned.uint(0)),
				Unsigned.uint(maxReferencesPerNode != null ? maxReferencesPerNode.getValue() : 0), list));
		return new BrowseResponse(header(res.getResponseHeader()), results(res.getResults()));
	}

	public BrowseNextResponse BrowseNext(RequestHeader header, Boolean releaseContinuationPoints, ByteString... continuationPoints) throws ServiceResultException {
		List<org.eclipse.milo.opcua.stack.core.types.builtin.ByteString> cps = new ArrayList<>();
		for (ByteString b : continuationPoints) {
			cps.add(org.eclipse.milo.opcua.stack.core.types.builtin.ByteString.of(b.getValue()));
		}
		org.eclipse.milo.opcua.stack.core.types.structured.BrowseNextResponse res = call(milo().browseNext(Boolean.TRUE.equals(releaseContinuationPoints), cps));
		return new BrowseNextResponse(header(res.getResponseHeader()), results(res.getResults()));
	}

	public CallResponse Call(CallRequest request) throws ServiceResultException {
		List<org.eclipse.milo.opcua.stack.core.types.structured.CallMethodRequest> list = new ArrayList<>();
		for (CallMethodRequest c : request.getMethodsToCall()) {
			Variant[] in = c.getInputArguments() != null ? c.getInputArguments() : new Variant[0];
			org.eclipse.milo.opcua.stack.core.types.builtin.Variant[] args = new org.eclipse.milo.opcua.stack.core.types.builtin.Variant[in.length];
			for (int i = 0; i < in.length; i++) {
				args[i] = MiloTypes.toMiloVariant(in[i]);
			}
			list.add(new org.eclipse.milo.opcua.stack.core.types.structured.CallMethodRequest(c.getObjectId().toMilo(), c.getMethodId().toMilo(), args));
		}
		org.eclipse.milo.opcua.stack.core.types.structured.CallResponse res = call(milo().call(list));
		org.eclipse.milo.opcua.stack.core.types.structured.CallMethodResult[] r = res.getResults();
		CallMethodResult[] out = new CallMethodResult[r != null ? r.length : 0];
		for (int i = 0; i < out.length; i++) {
			out[i] = new CallMethodResult((StatusCode) MiloTypes.fromMilo(r[i].getStatusCode()), codes(r[i].getInputArgumentResults()), variants(r[i].getOutputArguments()));
		}
		return new CallResponse(header(res.getResponseHeader()), out);
	}

	public CreateSubscriptionResponse CreateSubscription(RequestHeader header, Double publishingInterval, UnsignedInteger lifetimeCount, UnsignedInteger maxKeepAliveCount,
			UnsignedInteger maxNotificationsPerPublish, Boolean publishingEnabled, UnsignedByte priority) throws ServiceResultException {
		org.eclipse.milo.opcua.stack.core.types.structured.CreateSubscriptionResponse res = call(milo().createSubscription(publishingInterval, MiloTypes.uint(lifetimeCount),
				MiloTypes.uint(maxKeepAliveCount), MiloTypes.uint(maxNotificationsPerPublish), Boolean.TRUE.equals(publishingEnabled), priority.toMilo()));
		return new CreateSubscriptionResponse(header(res.getResponseHeader()), MiloTypes.uint(res.getSubscriptionId()), res.getRevisedPublishingInterval());
	}

	private org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject filter(ExtensionObject filter) throws ServiceResultException {
		if (filter == null) {
			return null;
		}
		// Unlike the stack, which sends whatever filter it is given, this stub carries over only
		// an EventFilter and drops its where clause; any other filter, such as a data change
		// filter, is sent as no filter at all.
		Object f = filter.decode(null);
		if (!(f instanceof EventFilter)) {
			return null;
		}
		EventFilter ef = (EventFilter) f;
		SimpleAttributeOperand[] sel = ef.getSelectClauses() != null ? ef.getSelectClauses() : new SimpleAttributeOperand[0];
		org.eclipse.milo.opcua.stack.core.types.structured.SimpleAttributeOperand[] ms = new org.eclipse.milo.opcua.stack.core.types.structured.SimpleAttributeOperand[sel.length];
		for (int i = 0; i < sel.length; i++) {
			QualifiedName[] path = sel[i].getBrowsePath() != null ? sel[i].getBrowsePath() : new QualifiedName[0];
			org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName[] mp = new org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName[path.length];
			for (int j = 0; j < path.length; j++) {
				mp[j] = (org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName) MiloTypes.toMilo(path[j]);
			}
			ms[i] = new org.eclipse.milo.opcua.stack.core.types.structured.SimpleAttributeOperand(sel[i].getTypeDefinitionId().toMilo(), mp,
					MiloTypes.uint(sel[i].getAttributeId() != null ? sel[i].getAttributeId() : org.opcfoundation.ua.core.Attributes.Value), sel[i].getIndexRange());
		}
		org.eclipse.milo.opcua.stack.core.types.structured.EventFilter mf = new org.eclipse.milo.opcua.stack.core.types.structured.EventFilter(ms, new ContentFilter(null));
		return org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject.encode(milo().getStaticSerializationContext(), mf);
	}

	public CreateMonitoredItemsResponse CreateMonitoredItems(RequestHeader header, UnsignedInteger subscriptionId, TimestampsToReturn timestamps,
			MonitoredItemCreateRequest... items) throws ServiceResultException {
		List<org.eclipse.milo.opcua.stack.core.types.structured.MonitoredItemCreateRequest> list = new ArrayList<>();
		for (MonitoredItemCreateRequest r : items) {
			org.opcfoundation.ua.core.MonitoringParameters p = r.getRequestedParameters();
			list.add(new org.eclipse.milo.opcua.stack.core.types.structured.MonitoredItemCreateRequest(toMilo(r.getItemToMonitor()),
					org.eclipse.milo.opcua.stack.core.types.enumerated.MonitoringMode.valueOf(r.getMonitoringMode().name()),
					new org.eclipse.milo.opcua.stack.core.types.structured.MonitoringParameters(MiloTypes.uint(p.getClientHandle()),
							p.getSamplingInterval() != null ? p.getSamplingInterval() : 0.0, filter(p.getFilter()),
							MiloTypes.uint(p.getQueueSize() != null ? p.getQueueSize() : UnsignedInteger.valueOf(1)), Boolean.TRUE.equals(p.getDiscardOldest()))));
		}
		org.eclipse.milo.opcua.stack.core.types.structured.CreateMonitoredItemsResponse res = call(milo().createMonitoredItems(MiloTypes.uint(subscriptionId), toMilo(timestamps), list));
		org.eclipse.milo.opcua.stack.core.types.structured.MonitoredItemCreateResult[] r = res.getResults();
		MonitoredItemCreateResult[] out = new MonitoredItemCreateResult[r != null ? r.length : 0];
		for (int i = 0; i < out.length; i++) {
			out[i] = new MonitoredItemCreateResult((StatusCode) MiloTypes.fromMilo(r[i].getStatusCode()), MiloTypes.uint(r[i].getMonitoredItemId()));
		}
		return new CreateMonitoredItemsResponse(header(res.getResponseHeader()), out);
	}

	/**
	 * Sends a Publish with the acknowledgements and returns the notification message, whose
	 * ExtensionObjects hold DataChangeNotification or EventNotificationList of this stand-in.
	 */
	public PublishResponse Publish(RequestHeader header, SubscriptionAcknowledgement... acks) throws ServiceResultException {
		List<org.eclipse.milo.opcua.stack.core.types.structured.SubscriptionAcknowledgement> list = new ArrayList<>();
		for (SubscriptionAcknowledgement a : acks) {
			list.add(new org.eclipse.milo.opcua.stack.core.types.structured.SubscriptionAcknowledgement(MiloTypes.uint(a.getSubscriptionId()), MiloTypes.uint(a.getSequenceNumber())));
		}
		org.eclipse.milo.opcua.stack.core.types.structured.PublishResponse res = call(milo().publish(list));
		org.eclipse.milo.opcua.stack.core.types.structured.NotificationMessage m = res.getNotificationMessage();
		NotificationMessage message = null;
		if (m != null) {
			SerializationContext ctx = milo().getStaticSerializationContext();
			org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject[] data = m.getNotificationData();
			List<ExtensionObject> out = new ArrayList<>();
			for (org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject x : data != null ? data : new org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject[0]) {
				Object decoded = x.decode(ctx);
				if (decoded instanceof org.eclipse.milo.opcua.stack.core.types.structured.DataChangeNotification) {
					org.eclipse.milo.opcua.stack.core.types.structured.MonitoredItemNotification[] items = ((org.eclipse.milo.opcua.stack.core.types.structured.DataChangeNotification) decoded).getMonitoredItems();
					MonitoredItemNotification[] n = new MonitoredItemNotification[items != null ? items.length : 0];
					for (int i = 0; i < n.length; i++) {
						n[i] = new MonitoredItemNotification(MiloTypes.uint(items[i].getClientHandle()), MiloTypes.fromMilo(items[i].getValue()));
					}
					out.add(new ExtensionObject(new DataChangeNotification(n)));
				} else if (decoded instanceof org.eclipse.milo.opcua.stack.core.types.structured.EventNotificationList) {
					org.eclipse.milo.opcua.stack.core.types.structured.EventFieldList[] events = ((org.eclipse.milo.opcua.stack.core.types.structured.EventNotificationList) decoded).getEvents();
					EventFieldList[] e = new EventFieldList[events != null ? events.length : 0];
					for (int i = 0; i < e.length; i++) {
						e[i] = new EventFieldList(MiloTypes.uint(events[i].getClientHandle()), variants(events[i].getEventFields()));
					}
					out.add(new ExtensionObject(new EventNotificationList(e)));
				}
			}
			message = new NotificationMessage(MiloTypes.uint(m.getSequenceNumber()), DateTime(m.getPublishTime()), out.toArray(new ExtensionObject[0]));
		}
		return new PublishResponse(header(res.getResponseHeader()), MiloTypes.uint(res.getSubscriptionId()), message);
	}

	public void DeleteSubscriptions(RequestHeader header, UnsignedInteger... subscriptionIds) throws ServiceResultException {
		List<org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger> ids = new ArrayList<>();
		for (UnsignedInteger u : subscriptionIds) {
			ids.add(u.toMilo());
		}
		// The stack returns a DeleteSubscriptionsResponse, but this stub discards the results, so
		// a failure for one subscription goes unreported.
		call(milo().deleteSubscriptions(ids));
	}

	/** closes the session and its channel, waiting for the end */
	public void close() throws ServiceResultException {
		if (milo != null) {
			OpcUaClient c = milo;
			milo = null;
			call(c.disconnect());
		}
	}

	/** closes without waiting */
	public void closeAsync() {
		if (milo != null) {
			milo.disconnect();
			milo = null;
		}
	}

	/** closes, ignoring errors */
	public void closeUnsafe() {
		try {
			close();
		} catch (ServiceResultException e) {
			// closing anyway
		}
	}

	public void closeSecureChannel() {
		// The stack closes only the secure channel here and leaves the session open, but this stub
		// closes the whole session and ignores errors.
		closeUnsafe();
	}

	@Override
	public String toString() {
		return "SessionChannel(" + endpoint.getEndpointUrl() + ", " + Arrays.asList(endpoint.getSecurityPolicyUri(), endpoint.getSecurityMode()) + ")";
	}
}
