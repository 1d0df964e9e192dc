/*
 * Runs a manual check over TCP: it connects and sends a connection request built as MID 0001
 * revision 3. For six MIDs it then tries revisions 10 down to 1 until a reply is accepted, and
 * finally discards whatever input is left.
 */
package com.dranomex.weblogger.protocol.openprotocol.protocolcontroller;

import com.dranomex.weblogger.protocol.openprotocol.protocolcontroller.beans.MID;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;

public class Test {
	/**
	 * Built once with the third argument true and sent as the connection request; its reply is
	 * ignored.
	 */
	private static String init = MIDUtils.generateRequestMID("0001", (short) 3, true).toStringMID();
	private SerialPort serialPort; 

	public static void main(String[] args) throws IOException, SerialPortException {
		 SocketManager sock = new SocketManager("192.168.0.10", 4545, null, null, null);
		 
		 sock.connect();
		 sock.makeConnectionRequest(init);
		 List<MID> subscriptionMIDs = new ArrayList<>();
		 // These entries only supply the MID number; the loop replaces the revision 1 given here
		 // with its own revision.
		 subscriptionMIDs.add(MIDUtils.generateRequestMID("0034", Short.valueOf((short) 1), false));
		 subscriptionMIDs.add(MIDUtils.generateRequestMID("0070", Short.valueOf((short) 1), false));
		 subscriptionMIDs.add(MIDUtils.generateRequestMID("0051", Short.valueOf((short) 1), false));
		 subscriptionMIDs.add(MIDUtils.generateRequestMID("0060", Short.valueOf((short) 1), false));
		 subscriptionMIDs.add(MIDUtils.generateRequestMID("0261", Short.valueOf((short) 1), false));
		 subscriptionMIDs.add(MIDUtils.generateRequestMID("0500", Short.valueOf((short) 1), false));
		 
		 // try each MID from the highest revision down until one is accepted
			for(MID mid : subscriptionMIDs) {
				for(short i = 10;i>0;i--){
					try {
						MID resp = sock.makeGenericRequest(MIDUtils.generateRequestMID(mid.getMID(), i,false).toStringMID());
						// A null reply, or one that MIDUtils.isCommandAccepted rejects, moves on
						// to the next lower revision; break exits only the revision loop.
						if(resp!=null && MIDUtils.isCommandAccepted(resp)) {
						System.out.println("SUBSCRIBED !!! MID " + mid.getMID()  + "subscribed with rev " + i);
						break;
						}
						else {
							System.out.println("Tried subscribe MID " + mid.getMID()  + " with rev " + i + " but not supported");
						}
					} catch (Exception e) {
						// An exception on one revision is printed, and the next revision is still
						// tried.
						e.printStackTrace();
					}
				}
			}
			
			sock.readinfinite();
	}
}
