/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * request/response exchange over a StreamTransport: writes a request, collects the incoming bytes,
 * parses them with the MessageParser and hands the answer whose WaitingRoomKey matches back to the
 * waiting sender, with timeout and retries.
 */

package com.serotonin.messaging;

import com.serotonin.util.queue.ByteQueue;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class MessageControl implements DataConsumer {

	private StreamTransport transport;
	private MessageParser parser;
	private RequestHandler requestHandler;
	private WaitingRoomKeyFactory keyFactory;
	private MessagingExceptionHandler exceptionHandler = e -> { };

	private int retries = 2;
	private int timeout = 500;
	private int discardDataDelay = 0;

	private final ByteQueue dataBuffer = new ByteQueue();
	private long lastDataTime;
	private final Map<WaitingRoomKey, IncomingResponseMessage[]> waitingRoom = new HashMap<>();

	public void start(StreamTransport transport, MessageParser parser, RequestHandler handler, WaitingRoomKeyFactory keyFactory) throws IOException {
		this.transport = transport;
		this.parser = parser;
		this.requestHandler = handler;
		this.keyFactory = keyFactory;
		transport.setConsumer(this);
	}

	public void close() {
		if (transport != null) {
			transport.removeConsumer();
		}
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setDiscardDataDelay(int discardDataDelay) {
		this.discardDataDelay = discardDataDelay;
	}

	public void setExceptionHandler(MessagingExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler != null ? exceptionHandler : e -> { };
	}

	/**
	 * Sends the request and, when it expects an answer, waits for it: each try waits up to the
	 * timeout and the request is written again up to the number of retries.
	 *
	 * @return the answer, or null for a request that expects none
	 * @throws SocketTimeoutException when no answer came after all tries
	 */
	public IncomingResponseMessage send(OutgoingRequestMessage request) throws IOException {
		byte[] data = request.getMessageData();
		if (!request.expectsResponse()) {
			transport.write(data);
			return null;
		}
		WaitingRoomKey key = keyFactory.createWaitingRoomKey(request);
		IncomingResponseMessage[] slot = new IncomingResponseMessage[1];
		synchronized (waitingRoom) {
			if (waitingRoom.containsKey(key)) {
				throw new IOException("A request with the same key is already waiting");
			}
			waitingRoom.put(key, slot);
		}
		try {
			for (int attempt = 0; attempt <= retries; attempt++) {
				synchronized (dataBuffer) {
					// stale bytes of an earlier exchange would spoil this answer
					dataBuffer.clear();
				}
				transport.write(data);
				long end = System.currentTimeMillis() + timeout;
				synchronized (slot) {
					long left;
					while (slot[0] == null && (left = end - System.currentTimeMillis()) > 0) {
						try {
							slot.wait(left);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							throw new IOException("Interrupted while waiting for the answer", e);
						}
					}
					if (slot[0] != null) {
						return slot[0];
					}
				}
			}
			throw new SocketTimeoutException("No answer after " + (retries + 1) + " tries of " + timeout + " ms");
		} finally {
			synchronized (waitingRoom) {
				waitingRoom.remove(key);
			}
		}
	}

	@Override
	public void data(byte[] b, int len) {
		synchronized (dataBuffer) {
			long now = System.currentTimeMillis();
			if (discardDataDelay > 0 && dataBuffer.size() > 0 && now - lastDataTime > discardDataDelay) {
				dataBuffer.clear();
			}
			lastDataTime = now;
			dataBuffer.push(b, 0, len);
			while (dataBuffer.size() > 0) {
				// the parser works on a copy, so bytes it takes before answering "not yet" stay here
				ByteQueue work = new ByteQueue(dataBuffer.size());
				work.push(dataBuffer.peekAll());
				IncomingMessage msg;
				try {
					msg = parser.parseMessage(work);
				} catch (Exception e) {
					exceptionHandler.receivedException(e);
					dataBuffer.clear();
					return;
				}
				if (msg == null) {
					return;
				}
				dataBuffer.clear();
				dataBuffer.push(work.peekAll());
				dispatch(msg);
			}
		}
	}

	private void dispatch(IncomingMessage msg) {
		if (msg instanceof IncomingResponseMessage) {
			IncomingResponseMessage response = (IncomingResponseMessage) msg;
			WaitingRoomKey key = keyFactory.createWaitingRoomKey(response);
			IncomingResponseMessage[] slot;
			synchronized (waitingRoom) {
				slot = waitingRoom.get(key);
			}
			if (slot != null) {
				synchronized (slot) {
					slot[0] = response;
					slot.notifyAll();
				}
			}
		} else if (requestHandler != null) {
			try {
				byte[] answer = requestHandler.handleRequest(msg);
				if (answer != null) {
					transport.write(answer);
				}
			} catch (Exception e) {
				exceptionHandler.receivedException(e);
			}
		}
	}

	@Override
	public void handleIOException(IOException e) {
		exceptionHandler.receivedException(e);
	}
}
