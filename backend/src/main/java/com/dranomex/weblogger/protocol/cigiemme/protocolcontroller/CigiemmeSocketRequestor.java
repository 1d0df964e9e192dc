/*
 * Talks to a Cigiemme machine over a TCP socket, where every message in both directions is plain
 * text ended by a NUL character. connect opens the socket and runs a login exchange followed by a
 * connection-options exchange. sendRequest and sendRawRequest each write one message and then
 * block until one NUL-terminated reply has been read and parsed, while
 * sendRawRequestNoWaitResponse only writes. sendAllMessages runs a fixed polling cycle: status,
 * general data and current work, then PLU and control lookups keyed by values taken from the
 * stored replies. Every accepted reply goes into the caller's messagesMap, and because one socket
 * and reader serve all methods, interleaved calls would mix the bytes of different replies.
 */
package com.dranomex.weblogger.protocol.cigiemme.protocolcontroller;

import com.dranomex.weblogger.protocol.cigiemme.schema.xmod.CigiemmeVariable;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds at most one connection at a time, and nothing in this class ever clears messagesMap, so
 * replies pile up across repeated polling cycles.
 */
public class CigiemmeSocketRequestor {
	
	private static final Logger logger = LoggerFactory.getLogger(CigiemmeSocketRequestor.class);


	/**
	 * Read timeout in milliseconds, set in connect; a reader.read() that sees no data for 5000 ms
	 * throws a SocketTimeoutException, which is an IOException and so reaches the caller of the
	 * request methods.
	 */
	private int SOCKET_WAIT_TIMEOUT = 5000;

	/**
	 * Sent first by connect; the machine must answer with an OK response before the options
	 * message is tried.
	 */
	public static String loginMessage = "<NET_LOGIN><USR=\"netuser\"><PWD=\"PASSWORD_PLACEHOLDER\"><BUF=8000><END_NET_LOGIN>";
	public static String connOptMessage = "<OPTION_CONNECTION><TOTAL_CONTROL=true><END_OPTION_CONNECTION>";
	public static String statusMessage = "<GET_STATUS><END_GET_STATUS>";
	/**
	 * The READ_ARC templates below are parsed into messages in sendAllMessages; PLU and CTRL also
	 * get a lookup value appended to their command parameters at run time.
	 */
	public static String generalDataMessage = "<READ_ARC=GEN_DATA><END_READ_ARC>";
	public static String currentLavMessage = "<READ_ARC=CURRENT_LAV><END_READ_ARC>";
	public static String pluMessage = "<READ_ARC=PLU><END_READ_ARC>";
	public static String ctrlMessage = "<READ_ARC=CTRL><END_READ_ARC>";

	private String serverAddress ;
	private int serverPort ;
	private Socket socket;
	private BufferedReader reader;
	/**
	 * Owned by the caller and filled in place; the key is the command of each reply and the list
	 * keeps the replies in arrival order.
	 */
	private Map<String,List<CigiemmeMessage>> messagesMap;
	
	/**
	 * Read loop guard: once true, the request methods leave their loop and return null without
	 * finishing the reply.
	 */
	private boolean stopped = false;
	
	/**
	 * Costruttore della classe
	 */

	public CigiemmeSocketRequestor(String serverAddress, int serverPort, Map<String,List<CigiemmeMessage>> messagesMap) {
		// No connection is opened here; until connect succeeds the request methods return null, or
		// false for the no-wait variant.
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.messagesMap = messagesMap;
		
	}
	
	/**
	 * Metodo per la connessione al socket
	 * @return true se login e opzioni di connessione sono accettati
	 * @throws IOException
	 */
	
	public boolean connect() throws IOException {

		// A new socket is opened only when there is no usable one; if a connection is already open
		// this method returns false without any exchange, so false does not by itself mean the
		// link is down.
		if (this.socket == null			|| 
			this.socket.isClosed()		|| 
			!this.socket.isConnected()) {

			logger.debug("Opening socket to " + this.serverAddress + ":" + this.serverPort);
			this.socket = new Socket(this.serverAddress, this.serverPort);
			this.socket.setSoTimeout(SOCKET_WAIT_TIMEOUT);
			// The reader lives as long as the socket, so any bytes buffered past one reply's NUL
			// are kept for the next read.
			this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
			logger.debug("Socket opened");

			CigiemmeMessage loginRsp = this.sendRawRequest(loginMessage);
			
			// Each reply must be a response, not an echoed request, and must carry an OK status;
			// any other outcome reaches the disconnect below and returns false.
			if (!loginRsp.isRequest() && loginRsp.isOkResponse()) {
				
				CigiemmeMessage optRsp = this.sendRawRequest(connOptMessage);
				if (!optRsp.isRequest() && optRsp.isOkResponse()) {
					return true;
				}
				
			}
			this.disconnect();
		}

		return false;
		
	}
	
	
	
	/**
	 * Metodo per l'invio di una richiesta
	 * @param msg
	 * @param toBeContinued
	 * @return
	 * @throws IOException
	 */
	
	public CigiemmeMessage sendRequest(CigiemmeMessage msg, boolean toBeContinued) throws IOException {

		// Without an open socket nothing is written and null is returned, which sendAllMessages
		// treats like a rejected reply.
		if (this.socket == null ||
			this.socket.isClosed() || 
			!this.socket.isConnected())
		{
			return null;
		}

		
		try {
			  // A fixed 200 ms pause comes before every write, so a polling cycle takes at least
			  // 200 ms per message sent; an interrupt is only printed and the write still goes
			  // ahead.
			  Thread.sleep(200);
			} catch(InterruptedException ex) {
		        ex.printStackTrace();
		    }
		
		// The continuation flag is passed into serialisation, so the same message object can be
		// sent again to ask for the next part of a multi-part reply.
		String raw = CigiemmeMessage.getRawText(msg, toBeContinued);

		logger.debug("Writing message to socket:" + raw);
		
		// The appended NUL frames the message for the machine, just as the machine's replies are
		// framed on the read side.
		IOUtils.write(raw + (char)0, this.socket.getOutputStream());
		this.socket.getOutputStream().flush();

		logger.debug("Message sent to socket");



		
		StringBuilder messageBuffer = new StringBuilder();
		int character;
		String response = null;
		
		try {
			
			// Messages are terminated by a NUL character
			while (!stopped) {

				character = this.reader.read();

				if (character == -1)
				{
					// End of stream becomes a SocketException, which the catch below rethrows
					// because it is an IOException.
					throw new SocketException("Connection closed by server");
				}
				
				if (character == (char) 0)
				{
					response = messageBuffer.toString();
					logger.debug("New message readed: " + response);
					// The NUL itself is not part of the parsed text, and reading stops right
					// there, leaving any later bytes for the next call.
					return CigiemmeMessage.parse(response);
				}
				
				messageBuffer.append((char) character);
			
				
			}
			
		} catch (Exception e) {
			// Non-IO failures, such as a parse error, are only logged and the method returns null;
			// IO failures propagate to the caller.
			logger.error("ERROR -> " + e);
			if (e instanceof IOException) {
				throw e;
			}
		}

		return null;

	}
	
/**
 * Metodo per l'invio di una richiesta	
 * @param msg
 * @return
 * @throws IOException
 */
	public CigiemmeMessage sendRawRequest(String msg) throws IOException {

		// Same framing and reading as sendRequest, but the string is sent exactly as given;
		// connect uses it for the login and options messages.
		if (this.socket == null ||
			this.socket.isClosed() || 
			!this.socket.isConnected())
		{
			return null;
		}

		
		try {
			  Thread.sleep(200);
			} catch(InterruptedException ex) {
		        ex.printStackTrace();
		    }
		
		String raw = msg;

		logger.debug("Writing message to socket:" + raw);
		
		IOUtils.write(raw + (char)0, this.socket.getOutputStream());
		this.socket.getOutputStream().flush();

		logger.debug("Message sent to socket");


		StringBuilder messageBuffer = new StringBuilder();
		int character;
		String response = null;
		
		try {
			
			// Messages are terminated by a NUL character
			while (!stopped) {

				character = this.reader.read();

				if (character == -1)
				{
					throw new SocketException("Connection closed by server");
				}
				
				if (character == (char) 0)
				{
					response = messageBuffer.toString();
					logger.debug("New message readed: " + response);
					return CigiemmeMessage.parse(response);
				}
				
				messageBuffer.append((char) character);
			
				
			}
			
		} catch (Exception e) {
			logger.error("ERROR -> " + e);
			
			if (e instanceof IOException) {
				
				throw e;
			}
		}

		return null;

	}
	
	/**
	 * Writes one framed message and returns true without reading anything; a reply sent back by
	 * the machine stays in the reader and will be taken as the answer by the next read-based call.
	 */
	public Boolean sendRawRequestNoWaitResponse(String msg) throws IOException {
		Boolean sended = false;
		if (this.socket == null ||
			this.socket.isClosed() || 
			!this.socket.isConnected())
		{
			return sended;
		}

		
		try {
			  Thread.sleep(200);
			} catch(InterruptedException ex) {
		        ex.printStackTrace();
		    }
		
		String raw = msg;

		logger.debug("Writing message to socket:" + raw);
		
		IOUtils.write(raw + (char)0, this.socket.getOutputStream());
		this.socket.getOutputStream().flush();

		logger.debug("Message sent to socket");
		sended = true;
		return sended;
	}
	
	/**
	 * Metodo per il parsing e il replacement di un dato con il relativo parametro in variabile CigiemmeVariable
	 * @param msg
	 * @param variables
	 * @return
	 */
	
	private CigiemmeMessage replacePlaceHolderWithVariables(CigiemmeMessage msg, List<Variable> variables) {
		// Builds the list of variables that belong to this message, then adds one empty entry per
		// selected variable so that the request names those parameters.
		try {
			List<CigiemmeVariable> tempList = new ArrayList<CigiemmeVariable>();
			
			for (Variable var : variables) {
				CigiemmeVariable v = (CigiemmeVariable) var;
				// A variable is kept when its command equals the message's command and either the
				// message has no command parameters or the variable's commandParam is one of them;
				// for example, with params [A], a variable whose param is A is kept and one whose
				// param is B is not.
				if(v.getCommand().equals(msg.getCommand()) && ((msg.getCommandParams() == null || msg.getCommandParams().isEmpty()) || ((msg.getCommandParams() != null && !msg.getCommandParams().isEmpty()) && (v.getCommandParam() != null && msg.getCommandParams().contains(v.getCommandParam()))))  ) {
					
					tempList.add(v);
				} 
			}
			for (CigiemmeVariable cv : tempList) {
				// Entries are keyed by the variable's parameter, so two variables sharing one
				// parameter give a single entry with an empty list.
				msg.getEntries().put(cv.getParameter(), new ArrayList<String>());
				
			}
			
		}
        catch(Exception e) {
        	// Any failure, including a variable that is not a CigiemmeVariable, is logged and the
        	// message is returned with only the entries added before the failure.
        	logger.error("ERROR -> " + e);
        }
        
        return msg ;
    }
	

	
	/**
	 * Metodo per l'invio di tutti i messaggi alla macchina
	 * @param variables
	 */
	

	public void sendAllMessages(List<Variable> variables) {

	// Steps run in a fixed order and each step has its own error handling, so a failed step is
	// followed by a reconnect and the cycle still goes on to the next step.
	CigiemmeMessage response = null;
	CigiemmeMessage status = CigiemmeMessage.parse(statusMessage);
	String l1 = null; // pluCode
	String l216 = null; // lotto ctrl
	
		// Status polling + continue decoding polling messages
		
			try {
				// The first send asks for a fresh reply; while the reply says more parts follow,
				// the same message is sent again with the continuation flag and each accepted part
				// is appended under the same command.
				response = this.sendRequest(status, false);
				if (response != null && !response.isRequest() && response.isOkResponse()) {
					// Message decoded, store it
					
					if (!messagesMap.containsKey(response.getCommand()))
					{
						messagesMap.put(response.getCommand(), new ArrayList<CigiemmeMessage>());
					}
					
					messagesMap.get(response.getCommand()).add(response);

					while (response.isToBeContinued()) {

						response = this.sendRequest(status, true);

						if (response != null && !response.isRequest() && response.isOkResponse()) {
							// Message decoded, store it
							messagesMap.get(response.getCommand()).add(response);
						}

					}
					
				}
			} catch (Exception e) {
				// Any failure drops the socket and tries to log in again; a failed reconnect is
				// only logged, and later steps then get null from sendRequest while the socket is
				// closed.
				this.disconnect();
				logger.error("ERROR -> " + e);
				try {
					this.connect();
				} catch (IOException e1) {
					logger.error("ERROR -> " + e);
				}
			}
		
		
		//General data per ottenere counter  

		CigiemmeMessage generalData = CigiemmeMessage.parse(generalDataMessage);
		// Adds entries for the configured variables whose command matches this message before it
		// is sent.
		generalData = replacePlaceHolderWithVariables(generalData, variables);
		
		
			try {
			
				response = this.sendRequest(generalData, false);
				if (response != null && !response.isRequest() && response.isOkResponse()) {
					// Message decoded, store it
					if (!messagesMap.containsKey(response.getCommand()))
					{
						messagesMap.put(response.getCommand(), new ArrayList<CigiemmeMessage>());
					}
					messagesMap.get(response.getCommand()).add(response);

					while (response.isToBeContinued()) {

						response = this.sendRequest(generalData, true);

						if (response != null && !response.isRequest() && response.isOkResponse()) {
							// Message decoded, store it
							messagesMap.get(response.getCommand()).add(response);
						}
					
					}
				}
			}
			catch (Exception e) {
				this.disconnect();
				logger.error("ERROR -> " + e);
				try {
					this.connect();
				} catch (IOException e1) {
					logger.error("ERROR -> " + e);
				}
			}
		
		//Current lavorazione per ottenere codice PLU e ID lotto (lotto ctrl)
		
		CigiemmeMessage currentLav = CigiemmeMessage.parse(currentLavMessage);
		currentLav = replacePlaceHolderWithVariables(currentLav, variables);
		
			try {
		
				response = this.sendRequest(currentLav, false);
				if (response != null && !response.isRequest() && response.isOkResponse()) {
					// Message decoded, store it
					if (!messagesMap.containsKey(response.getCommand()))
					{
						messagesMap.put(response.getCommand(), new ArrayList<CigiemmeMessage>());
					}
					messagesMap.get(response.getCommand()).add(response);

					while (response.isToBeContinued()) {

						response = this.sendRequest(currentLav, true);

						if (response != null && !response.isRequest() && response.isOkResponse()) {
							// Message decoded, store it
							messagesMap.get(response.getCommand()).add(response);
						}

					}
				}
			}
			catch (Exception e) {
				this.disconnect();
				logger.error("ERROR -> " + e);
				try {
					this.connect();
				} catch (IOException e1) {
					logger.error("ERROR -> " + e);
				}
			}
		
		
					// The list scanned is the one stored under the command of the last reply
					// received, which includes matching replies from earlier cycles; because later
					// messages overwrite l1 and l216, the last message that carries L1 or L216
					// supplies the value.
					List<CigiemmeMessage> list = response != null ? messagesMap.get(response.getCommand()) : null;

					if (list != null) {
						
						logger.debug("list cigiemmeMessage size =" + list.size());
						
						for (CigiemmeMessage cigiemmeMessage : list) {

							if (cigiemmeMessage != null && cigiemmeMessage.getEntries() != null) {
								logger.debug("cigiemmeMessage=" + cigiemmeMessage.toString());
								logger.debug("cigiemmeMessagegetEntries=" + cigiemmeMessage.getEntries());
								// Cerca il valore di L1 (PLU CODE) all'interno del messaggio combinato
								List<String> listL1 = cigiemmeMessage.getEntries().get("L1");
								if (listL1 != null) {
									// Only the first value of the entry is used.
									l1 = listL1.get(0);
									
								}
								// Cerca il valore di L216 (ID lotto ctrl) all'interno del messaggio combinato
								List<String> listL216 = cigiemmeMessage.getEntries().get("L216");
								if (listL216 != null) {
									l216 = listL216.get(0);

								}
								
							}
							
							
						}
						
					}
				
					logger.debug("PLU l1=" + l1);
					logger.debug("ID lotto ctrl l216=" + l216);
					logger.debug("Stopped=" + stopped);
				
				
				// The PLU lookup is skipped when no non-blank L1 was found.
				if (!StringUtils.isBlank(l1)) { 
					// Determinazione del codice PLU x app. prod.
				 CigiemmeMessage plu = CigiemmeMessage.parse(pluMessage);
				 plu = replacePlaceHolderWithVariables(plu, variables);
				 // The PLU code is appended after the variables were matched, so matching used
				 // only the template's original parameters.
				 plu.getCommandParams().add(l1); 
				 logger.debug("PLU MESSAGE=" +CigiemmeMessage.getRawText(plu, stopped));
					try {
				 
						response = this.sendRequest(plu, false);
						if (response != null && !response.isRequest() && response.isOkResponse()) {
							// Message decoded, store it
							 
							if (!messagesMap.containsKey(response.getCommand())) { 
							messagesMap.put(response.getCommand(), new ArrayList<CigiemmeMessage>());
							} 
							messagesMap.get(response.getCommand()).add(response);

						 while (response.isToBeContinued()) {
							 
							 response = this.sendRequest(plu, true);
								 
							 if (response != null && !response.isRequest() && response.isOkResponse()) { 
								 // Message decoded, store it 
								 messagesMap.get(response.getCommand()).add(response); }
								 
								 } 
							 }
					}
					catch (Exception e) { 
						this.disconnect(); 
						logger.error("ERROR -> " + e); 
						try { 
							this.connect();
							}
						catch(IOException e1) { 
							logger.error("ERROR -> " + e); 
							} 
						} 
				}
				// The control lookup follows the same pattern with the L216 value, and it runs
				// whether or not the PLU step succeeded.
				if (!StringUtils.isBlank(l216)) { 
				 // Determinazione codice ctrl
				  CigiemmeMessage ctrl = CigiemmeMessage.parse(ctrlMessage);
				  ctrl = replacePlaceHolderWithVariables(ctrl, variables);
				  ctrl.getCommandParams().add(l216); 
				  logger.debug("CTRL MESSAGE=" +CigiemmeMessage.getRawText(ctrl, stopped));
				   try {
				  
					  response = this.sendRequest(ctrl, false);
					  if (response != null && !response.isRequest() && response.isOkResponse()) { 
						  // Message decoded, store it
						  
						  if (!messagesMap.containsKey(response.getCommand())) { 
							  messagesMap.put(response.getCommand(), new ArrayList<CigiemmeMessage>());
							  } 
						  messagesMap.get(response.getCommand()).add(response);
						  
							  while (response.isToBeContinued()) {
								  response = this.sendRequest(ctrl, true);
								  
							  if (response != null && !response.isRequest() && response.isOkResponse()) {
								  // Message decoded, store it
								  messagesMap.get(response.getCommand()).add(response); 
								  	} 
							  } 
						  	} 
				  	} catch (Exception e) {
				  	
				  		this.disconnect(); 
				  		logger.error("ERROR -> " + e); 
				  		try { 
				  			this.connect();
				  			} 
				  		catch(IOException e1) {
				  			logger.error("ERROR -> " + e);
				  			} 
				  		} 
				  	}
				  }
		
	
	/**
	 * The socket is closed first, then the reader; the fields keep their closed objects, which
	 * connect treats as no connection and reopens.
	 */
	public void disconnect() {
		try {

			if (this.socket != null) {
				logger.debug("Closing socket");
				this.socket.close();
				logger.debug("Socket closed");
			}

			if (this.reader != null) {
				logger.debug("Closing Requestor BufferedReader");
				this.reader.close();
				logger.debug("Requestor BufferedReader");
			}

		}
		catch (Exception e) {
			logger.error("Error closing socket: " + e);
		}
	}
	
	
}
