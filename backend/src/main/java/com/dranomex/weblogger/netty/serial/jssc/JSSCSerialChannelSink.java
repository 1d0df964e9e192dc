/*
 * Runs one serial port for one channel. eventSunk maps downstream events to connect, close or
 * write, and connect hands readLoop to the executor. Both threads may call close, which is
 * synchronized and ends the loop through the volatile closed flag.
 */
package com.dranomex.weblogger.netty.serial.jssc;

import com.dranomex.weblogger.netty.serial.SerialChannel;
import com.dranomex.weblogger.netty.serial.SerialChannelConfig;
import com.dranomex.weblogger.netty.serial.SerialDeviceAddress;

import java.net.SocketAddress;
import java.util.concurrent.Executor;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortTimeoutException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.AbstractChannelSink;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelState;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sink of a SerialChannel on a jssc serial port: the connect event opens the port named by the
 * SerialDeviceAddress with the configured line settings and starts a read loop on the executor,
 * which sends the bytes received upstream; written ChannelBuffers go to the port; close closes it.
 */
public class JSSCSerialChannelSink extends AbstractChannelSink {

	private static final Logger logger = LoggerFactory.getLogger(JSSCSerialChannelSink.class);

	/**
	 * How long one read waits for the first byte before checking again whether the port is still
	 * open.
	 */
	private static final int READ_TIMEOUT_MILLIS = 200;

	private final Executor executor;
	private final SerialChannelConfig config;

	private volatile SerialPort serialPort;
	private volatile SerialDeviceAddress remoteAddress;
	/**
	 * Set by close and never cleared here, so it ends the read loop for good and keeps isConnected
	 * false from then on.
	 */
	private volatile boolean closed;

	public JSSCSerialChannelSink(Executor executor, SerialChannelConfig config) {
		this.executor = executor;
		this.config = config;
	}

	@Override
	public void eventSunk(ChannelPipeline pipeline, ChannelEvent e) throws Exception {
		final SerialChannel channel = (SerialChannel) e.getChannel();
		final ChannelFuture future = e.getFuture();

		if (e instanceof ChannelStateEvent) {
			final ChannelStateEvent stateEvent = (ChannelStateEvent) e;
			final ChannelState state = stateEvent.getState();
			final Object value = stateEvent.getValue();

			switch (state) {
			case OPEN:
				if (Boolean.FALSE.equals(value)) {
					close(channel, future);
				}
				break;
			case BOUND:
				// A non-null value asks to bind to a local address; null means unbind, which
				// closes the port.
				if (value != null) {
					// A serial line has no local address.
					future.setFailure(new UnsupportedOperationException());
				} else {
					close(channel, future);
				}
				break;
			case CONNECTED:
				// A non-null value must be a SerialDeviceAddress, otherwise the cast throws
				// ClassCastException out of eventSunk; null means disconnect.
				if (value != null) {
					connect(channel, future, (SerialDeviceAddress) value);
				} else {
					close(channel, future);
				}
				break;
			case INTEREST_OPS:
				// Reading is not throttled: the future succeeds and the read loop keeps going.
				future.setSuccess();
				break;
			default:
				break;
			}
		} else if (e instanceof MessageEvent) {
			// Only ChannelBuffer messages are written; any other message type fails the cast here.
			write(channel, future, (ChannelBuffer) ((MessageEvent) e).getMessage());
		}
	}

	private void connect(final SerialChannel channel, final ChannelFuture future, final SerialDeviceAddress address) {
		try {
			// The port is stored in the fields only after it opens and accepts the parameters, so
			// a failure leaves isConnected false and remoteAddress unchanged.
			SerialPort port = new SerialPort(address.getDeviceAddress());
			port.openPort();
			port.setParams(config.getBaudrate(), config.getDatabits().value(), toJsscStopbits(config.getStopbits()),
					toJsscParity(config.getParitybit()), config.isRts(), config.isDtr());
			serialPort = port;
			remoteAddress = address;
		} catch (SerialPortException ex) {
			logger.error("Impossibile aprire la porta seriale {}: {}", address.getDeviceAddress(), ex.getMessage());
			future.setFailure(ex);
			Channels.fireExceptionCaught(channel, ex);
			return;
		}

		// Success is reported and the bound and connected events fire before reading starts, so
		// handlers see channelConnected before any messageReceived.
		future.setSuccess();
		Channels.fireChannelBound(channel, channel.getLocalAddress());
		Channels.fireChannelConnected(channel, remoteAddress);

		executor.execute(new Runnable() {
			@Override
			public void run() {
				readLoop(channel);
			}
		});
	}

	private void readLoop(SerialChannel channel) {
		// Read once, so the loop keeps using the port it was started for.
		final SerialPort port = serialPort;
		while (!closed && port.isOpened()) {
			try {
				// Blocks up to READ_TIMEOUT_MILLIS for one byte, then drains whatever is already
				// buffered, so a burst goes up as one buffer: with 5 more bytes waiting, data
				// holds 6.
				byte[] first = port.readBytes(1, READ_TIMEOUT_MILLIS);
				int available = port.getInputBufferBytesCount();
				byte[] data = first;
				if (available > 0) {
					byte[] rest = port.readBytes(available);
					data = new byte[first.length + rest.length];
					System.arraycopy(first, 0, data, 0, first.length);
					System.arraycopy(rest, 0, data, first.length, rest.length);
				}
				Channels.fireMessageReceived(channel, ChannelBuffers.wrappedBuffer(data));
			} catch (SerialPortTimeoutException ex) {
				// nothing received: check the port again
			} catch (Exception ex) {
				// A failure after close, such as a read on the port that close just shut, ends the
				// loop silently; otherwise the error is reported and the channel is closed with a
				// new future.
				if (!closed) {
					Channels.fireExceptionCaught(channel, ex);
					close(channel, Channels.future(channel));
				}
				return;
			}
		}
	}

	private void write(SerialChannel channel, ChannelFuture future, ChannelBuffer buffer) {
		try {
			// Copies the readable bytes without moving the reader index: readerIndex 2 and
			// writerIndex 10 give 8 bytes.
			byte[] data = new byte[buffer.readableBytes()];
			buffer.getBytes(buffer.readerIndex(), data);
			// No open port and a failed jssc write both become a SerialPortException, so the
			// future fails and handlers get exceptionCaught.
			if (serialPort == null || !serialPort.writeBytes(data)) {
				throw new SerialPortException(serialPort == null ? "" : serialPort.getPortName(), "writeBytes", "Scrittura fallita");
			}
			future.setSuccess();
			Channels.fireWriteComplete(channel, data.length);
		} catch (Exception ex) {
			future.setFailure(ex);
			Channels.fireExceptionCaught(channel, ex);
		}
	}

	private synchronized void close(SerialChannel channel, ChannelFuture future) {
		// Read before closed is set, since isConnected depends on it; it decides whether the
		// disconnect and unbind events fire.
		boolean wasConnected = isConnected();
		closed = true;
		try {
			if (serialPort != null && serialPort.isOpened()) {
				serialPort.closePort();
			}
		} catch (SerialPortException ex) {
			// Errors while closing are only logged; the future still succeeds.
			logger.debug("Errore in chiusura della porta seriale: {}", ex.getMessage());
		}
		future.setSuccess();
		// Guards against a second close, e.g. from the read loop after a user close: the later
		// call only completes its future.
		if (channel.isOpen()) {
			channel.doSetClosed();
			if (wasConnected) {
				Channels.fireChannelDisconnected(channel);
				Channels.fireChannelUnbound(channel);
			}
			Channels.fireChannelClosed(channel);
		}
	}

	/**
	 * STOPBITS_1 falls to the default branch, and so does NONE in toJsscParity; a null value
	 * throws from either switch.
	 */
	private static int toJsscStopbits(SerialChannelConfig.Stopbits stopbits) {
		switch (stopbits) {
		case STOPBITS_2:
			return SerialPort.STOPBITS_2;
		case STOPBITS_1_5:
			return SerialPort.STOPBITS_1_5;
		default:
			return SerialPort.STOPBITS_1;
		}
	}

	private static int toJsscParity(SerialChannelConfig.Paritybit parity) {
		switch (parity) {
		case ODD:
			return SerialPort.PARITY_ODD;
		case EVEN:
			return SerialPort.PARITY_EVEN;
		case MARK:
			return SerialPort.PARITY_MARK;
		case SPACE:
			return SerialPort.PARITY_SPACE;
		default:
			return SerialPort.PARITY_NONE;
		}
	}

	public SerialChannelConfig getConfig() {
		return config;
	}

	/**
	 * There is no separate local binding, so bound means connected: not closed and the port open.
	 */
	public boolean isBound() {
		return isConnected();
	}

	public boolean isConnected() {
		return !closed && serialPort != null && serialPort.isOpened();
	}

	/**
	 * Null until a connect succeeds.
	 */
	public SocketAddress getRemoteAddress() {
		return remoteAddress;
	}
}
