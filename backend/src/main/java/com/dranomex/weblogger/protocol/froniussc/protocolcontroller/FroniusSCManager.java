/*
 * Runs one Fronius SC request/reply exchange over a serial channel and blocks the calling thread
 * until it ends. init creates a watchdog and opens the channel. askCurrents then sends a
 * broadcast; once the configured device answers, it activates the device and requests currents,
 * collecting up to three current packets into a shared map. Netty's I/O thread advances a state
 * enum through messageReceived, while the watchdog timeout or a pipeline exception jumps to a
 * terminal state. Each of these wakes the waiting caller with notifyAll on this object. cleanup
 * closes the channel, the factory and the watchdog.
 */
package com.dranomex.weblogger.protocol.froniussc.protocolcontroller;

import com.dranomex.weblogger.netty.serial.SerialChannelConfig;
import com.dranomex.weblogger.netty.serial.SerialChannelFactory;
import com.dranomex.weblogger.netty.serial.SerialDeviceAddress;
import com.dranomex.weblogger.netty.watchdog.ITimeoutListener;
import com.dranomex.weblogger.netty.watchdog.WatchDog;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.protocol.froniussc.pipeline.FroniusSCChannelPipelineFactory;
import com.dranomex.weblogger.protocol.froniussc.request.ActivateRequest;
import com.dranomex.weblogger.protocol.froniussc.request.BroadcastRequest;
import com.dranomex.weblogger.protocol.froniussc.request.CurrentRequest;
import com.dranomex.weblogger.protocol.froniussc.request.FroniusSCRequest;
import com.dranomex.weblogger.protocol.froniussc.response.BroadcastResponse;
import com.dranomex.weblogger.protocol.froniussc.response.CurrentResponse;
import com.dranomex.weblogger.protocol.froniussc.response.FroniusSCResponse;
import com.dranomex.weblogger.protocol.util.EncodingUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FroniusSCManager {
	
	/**
	 * Progress of one askCurrents call. The three current states name the packet number (0, 1, 2)
	 * expected next, and isTerminated marks the states that release the waiting caller.
	 */
	private enum State {
		READY,
		WAITING_FOR_BROADCAST,
		WAITING_FOR_CURRENTS_0,
		WAITING_FOR_CURRENTS_1,
		WAITING_FOR_CURRENTS_2,
		TIMEDOUT,
		EXCEPTION_THROWN,
		DONE;
		
		public boolean isTerminated() {
			return this.equals(DONE) || this.equals(TIMEDOUT) || this.equals(EXCEPTION_THROWN);
		}
	};
	
	/**
	 * Written by the calling thread, the Netty handler and the watchdog callback. askCurrents
	 * re-checks it in a loop while holding this object's monitor.
	 */
	private State state = State.READY;
	
	private static final long CONNECTION_BOOTSTRAP_TIMEOUT_MILLIS = 2000;
	private static final int READ_WRITE_TIMEOUT_MILLIS = 2000;
	
	private static final Logger logger = LoggerFactory.getLogger(FroniusSCManager.class);
	
	/**
	 * Device targeted by the running askCurrents call; replies carrying any other id are ignored.
	 */
	private int deviceId;
	
	private Channel channel;
	private ChannelFactory channelFactory;
	private FroniusSCChannelPipelineFactory pipelineFactory;
	
	/**
	 * Filled from accepted current packets, keyed by current index. prepare replaces it with a new
	 * synchronized map.
	 */
	private Map<Integer, Integer> currents;
	
	/**
	 * Created by prepare and reset on each accepted reply. It is destroyed and set to null when
	 * askCurrents finishes or on cleanup, and its listener moves the state to TIMEDOUT.
	 */
	private WatchDog watchDog;

	/**
	 * Handler given to the pipeline factory. It forwards decoded responses and pipeline exceptions
	 * to this manager.
	 */
	private final SimpleChannelHandler logicHandler = new SimpleChannelHandler() {
		
		@Override
		public void messageReceived(ChannelHandlerContext ctx,
				MessageEvent e) throws Exception {
			
			logger.debug("Ricevuto msg da Fronius SC: {}", e.getMessage());
			
			final FroniusSCResponse response = (FroniusSCResponse) e.getMessage();
			
			if(response != null) {
				FroniusSCManager.this.messageReceived(response);
			}
		}
		
		@Override
		public void exceptionCaught(ChannelHandlerContext ctx,
				ExceptionEvent e) {
			
			FroniusSCManager.this.exceptionCaught(e.getCause());
		}
	};
	
	private final ITimeoutListener timeoutListener = new ITimeoutListener() {
		
		@Override
		public void timedOut() {
			FroniusSCManager.this.onTimedOut();
		}
	};
	
	/**
	 * Opens the serial port with 8 data bits, 1 stop bit, no parity and both boolean options off.
	 * It blocks until the connect finishes. On failure it throws ProtocolInitException and leaves
	 * channel unset.
	 */
	private void connect(int bps, String port) throws ProtocolInitException {
		logger.debug("Inizializzazione connessione Fronius SC a {} bps. Stato precedente: {}", bps, state);
		
		final SerialChannelConfig serialConfig = 
			new SerialChannelConfig(
				bps, 
				false, 
				false,
				SerialChannelConfig.Stopbits.STOPBITS_1, 
				SerialChannelConfig.Databits.DATABITS_8, 
				SerialChannelConfig.Paritybit.NONE);
		
		channelFactory = new SerialChannelFactory(
			Executors.newSingleThreadExecutor(), 
			serialConfig);
		
		pipelineFactory = new FroniusSCChannelPipelineFactory(logicHandler);
		
		final ClientBootstrap bootstrap = new ClientBootstrap(channelFactory);
		bootstrap.setOption("connectTimeoutMillis", CONNECTION_BOOTSTRAP_TIMEOUT_MILLIS);
		
		bootstrap.setPipelineFactory(pipelineFactory);

		logger.debug("Avvio connessione Fronius SC");
		
		ChannelFuture cf = bootstrap.connect(new SerialDeviceAddress(port));
		// Waits without reacting to thread interrupts.
		cf = cf.awaitUninterruptibly();
		
		if(!cf.isSuccess()) {
			logger.error("Impossibile connettersi a {}: {}", port, cf.getCause());
			throw new ProtocolInitException("Impossibile connettersi al device");
		}
		
		channel = cf.getChannel();
		
		logger.debug("Connessione Fronius SC avviata");
	}
	
	/**
	 * prepare runs before connect, so a fresh watchdog and an empty map exist before the channel
	 * can deliver any message.
	 */
	public void init(int bps, String port) throws ProtocolInitException {
		prepare();
		
		connect(bps, port);
	}
	
	public Map<Integer, Integer> askCurrents(int deviceId) 
			throws IOException, InterruptedException, Exception {
		
		try {
			// Needs the watchdog created by prepare. The finally block below destroys it and sets
			// it to null, so a later call only finds a watchdog again after another init.
			watchDog.reset();
			
			// State and deviceId are set before the broadcast is written, so even an immediate
			// reply is matched against them.
			state = State.WAITING_FOR_BROADCAST;
			
			this.deviceId = deviceId;
			
			ask(new BroadcastRequest());
			
			logger.debug("In attesa del termine delle operazioni");
			
			// wait releases the monitor. The loop re-checks the state, because a wakeup alone does
			// not prove the exchange has ended.
			synchronized(this) {
				while(!state.isTerminated()) {
					this.wait();
				}
			}
		}finally {
			clearWatchDogQuietly();
		}

		// Only DONE returns data, and it returns a copy that later changes to the shared map
		// cannot affect. TIMEDOUT becomes an IOException, and EXCEPTION_THROWN reaches the default
		// branch as a plain Exception.
		switch(state) {
		case DONE:
			logger.debug("Termine delle operazioni");
			
			Map<Integer, Integer> cc = new HashMap<Integer, Integer>();
			cc.putAll(currents);
			
			return cc;
		case TIMEDOUT:
			logger.debug("Timeout exception");
			
			throw new IOException("Timeout durante la connessione al device");
		default:
			logger.debug("Esecuzione abortita. Stato di chiusura: {}", state);
			
			throw new Exception();
		}
	}
	
	public void cleanup() {
		terminateQuietly();
	}
	
	/**
	 * Destroys any earlier watchdog before creating a new one with the 2000 ms read/write timeout.
	 * It then resets the state to READY.
	 */
	private void prepare() {
		logger.debug("Prepare");
		
		clearWatchDogQuietly();
		
		watchDog = new WatchDog(READ_WRITE_TIMEOUT_MILLIS);
		watchDog.addTimeoutListener(timeoutListener);
		
		if(currents != null) {
			currents.clear();
		}
		currents = Collections.synchronizedMap(new HashMap<Integer, Integer>());
		
		state = State.READY;
	}
	
	/**
	 * Runs on the Netty I/O thread. Replies that do not fit the current state, come from another
	 * device or carry an unexpected packet number are dropped without resetting the watchdog, so
	 * they cannot prolong the exchange.
	 */
	private void messageReceived(FroniusSCResponse response) {
		logger.debug(
				"Ricevuta risposta {} da Fronius SC", 
				EncodingUtil.getHexString(response.getRawData()));
		
		switch(state) {
		case WAITING_FOR_BROADCAST:
			if(!(response instanceof BroadcastResponse)) return;
			
			final BroadcastResponse br = (BroadcastResponse) response;

			if(br.getDeviceId() != deviceId) return;

			watchDog.reset();
			
			logger.debug("Ricevuta risposta al broadcast per il deviceId {}", deviceId);
			
			// The state advances before the two requests are written, so a fast current reply is
			// already expected.
			state = State.WAITING_FOR_CURRENTS_0;
			
			/*
			 * Si attiva il device solo dopo che ha risposto al broadcast
			 */
			ask(new ActivateRequest(br));
			ask(new CurrentRequest(deviceId));
			
			break;
		case WAITING_FOR_CURRENTS_0:
		case WAITING_FOR_CURRENTS_1:
		case WAITING_FOR_CURRENTS_2:			
			if(!(response instanceof CurrentResponse)) return;
			
			final CurrentResponse cr = (CurrentResponse) response;
			
			if(cr.getDeviceId() != deviceId) return;
			
			// Example: in WAITING_FOR_CURRENTS_1, only a packet numbered 1 is accepted.
			final int expectedPacketIndex = 
				state.equals(State.WAITING_FOR_CURRENTS_0) ? 0 :
				state.equals(State.WAITING_FOR_CURRENTS_1) ? 1 : 2;
			
			if(cr.getPacketNumber() != expectedPacketIndex) return;
			
			watchDog.reset();
			
			currents.putAll(cr.getCurrents());
			
			logger.debug("Ricevuta risposta correnti per il deviceId {}", deviceId);
			logger.debug("Ricevute {} correnti", cr.getCurrentCount());
			
			// A packet 0 or 1 with four or more currents makes the manager wait for the next
			// packet number without sending a new request. Fewer currents, or any packet 2, ends
			// the exchange. Example: counts 4, 4, 2 read packets 0, 1 and 2, while a first count
			// of 3 finishes after packet 0.
			if(cr.getCurrentCount() >= 4) {
				if(state.equals(State.WAITING_FOR_CURRENTS_0)) {
					state = State.WAITING_FOR_CURRENTS_1;
					break;
				}
				else if(state.equals(State.WAITING_FOR_CURRENTS_1)) {
					state = State.WAITING_FOR_CURRENTS_2;
					break;
				}
			}
			
			// DONE is stored before notifyAll, so the woken caller's loop sees a terminal state.
			state = State.DONE;
			
			synchronized(this) {
				notifyAll();
			}
			
			break;
		}
	}

	/**
	 * Called from the watchdog's listener. Sets TIMEDOUT and wakes askCurrents, which then throws
	 * IOException.
	 */
	private void onTimedOut() {
		logger.debug("Timeout richieste Fronius SC");
		
		state = State.TIMEDOUT;
		synchronized(this) {
			notifyAll();
		}
		logger.debug("NotifiedAll");
	}
	
	/**
	 * Any pipeline exception ends the exchange, and askCurrents then throws a plain Exception.
	 */
	private void exceptionCaught(Throwable cause) {
		logger.error("Eccezione in Fronius SC", cause);
		
		state = State.EXCEPTION_THROWN;
		synchronized(this) {
			notifyAll();
		}
		logger.debug("NotifiedAll");
	}
	
	/**
	 * Closes the channel, drops the pipeline factory, releases the channel factory and destroys
	 * the watchdog, in that order. Because &= does not short-circuit, every step runs even after
	 * an earlier failure. The result is true only if all steps succeed.
	 */
	public boolean terminateQuietly() {
		logger.debug("Terminazione Fronius SC");
		
		boolean result = true;
		
		result &= closeChannelQuietly();
		
		if(pipelineFactory != null) {
			logger.debug("Dereferenziazione pipeline");
			pipelineFactory = null;
		}
		
		result &= closeChannelFactoryQuietly();
		
		result &= clearWatchDogQuietly();
		
		return result;
	}
	
	/**
	 * Waits for the close to complete. The field is set to null in every case, so a second call
	 * does nothing.
	 */
	private boolean closeChannelQuietly() {
		try {
			if(channel != null) {
				logger.debug("Chiusura canale");
				channel.close().awaitUninterruptibly();
			}
			
			return true;
		}catch (Throwable t) {
			logger.debug("Eccezione durante la chiusura del canale", t);
			
			return false;
		}finally {
			channel = null;
		}
	}
	
	private boolean closeChannelFactoryQuietly() {
		try {
			if(channelFactory != null) {
				logger.debug("Rilascio risorse");
				channelFactory.releaseExternalResources();
			}
			
			return true;
		}catch (Throwable t) {
			logger.error("Eccezione durante la chiusura della channelFactory", t);

			return false;
		}finally {
			channelFactory = null;
		}	
	}
	
	/**
	 * Also called from prepare and from the finally block in askCurrents, so it must handle a
	 * watchdog that is already null.
	 */
	private boolean clearWatchDogQuietly() {
		try {
			if(watchDog != null) {
				logger.debug("Arresto del WatchDog");
				watchDog.destroy();
			}
			
			return true;
		}catch (Throwable t) {
			logger.error("Arresto del WatchDog fallito", t);
		
			return false;
		}finally {
			watchDog = null;
		}
	}
	
	/**
	 * Writes asynchronously and returns at once. A failed write is only logged and is not reported
	 * to askCurrents.
	 */
	private void ask(FroniusSCRequest request) {
		logger.debug(
				"Invio richiesta {}", 
				EncodingUtil.getHexString(request.getRawData()));
		
		ChannelFuture cf = channel.write(request);
		cf.addListener(new ChannelFutureListener() {
			
			@Override
			public void operationComplete(ChannelFuture future) throws Exception {
				if(!future.isSuccess()) {
					logger.debug("Richiesta fallita: {}", future.getCause());
				}
			}
		});
	}
}
