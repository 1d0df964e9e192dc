/*
 * Puts three Melsec PLC clients from the HslCommunication library behind one set of read and write
 * methods, choosing among them by the MELSEC_TYPE given to the constructor. connectServer must run
 * first, because it creates the client for that type and opens its connection; it only ever fills
 * the one field that matches the type. Each read and write method switches on the same type and
 * forwards to the matching client. When that client has not been created, reads return null and
 * writes return false. MCNET is handled by the default branch of every switch.
 */
package com.dranomex.weblogger.protocol.melsec.protocolcontroller;

import HslCommunication.Core.Types.OperateResult;
import HslCommunication.Core.Types.OperateResultExOne;
import HslCommunication.Profinet.Melsec.MelsecA1ENet;
import HslCommunication.Profinet.Melsec.MelsecMcAsciiNet;
import HslCommunication.Profinet.Melsec.MelsecMcNet;

public class MelsecConnector {

	/**
	 * Selects the client class: MCNET uses MelsecMcNet, A1MCNET uses MelsecA1ENet and ASCIINET
	 * uses MelsecMcAsciiNet.
	 */
	public enum MELSEC_TYPE {
		MCNET,
		A1MCNET,
		ASCIINET
	}
	
	/**
	 * connectServer assigns only the field that matches type, and the other two stay null. A null
	 * field is what makes the read and write methods fall back to null or false.
	 */
	private MelsecMcNet melsecMcNetPlc;
	private MelsecMcAsciiNet melsecMcAsciiNetPlc;
	private MelsecA1ENet melsecA1NetPlc;
	/**
	 * Assigned once in the constructor and never changed, so a connector keeps the same client
	 * kind for its whole life.
	 */
	private MELSEC_TYPE type;
	
	public MelsecConnector(MELSEC_TYPE melsecType) {
		type = melsecType;
	}
	
	/**
	 * Rack and slot default to 0, so the network and station numbers are 0 for the two MC
	 * variants.
	 */
	public boolean connectServer(String ipAddr, int port) {
		return connectServer(ipAddr, port, 0, 0);
	}
	
	/**
	 * Builds a new client for type, sets the network and station numbers for the MC variants,
	 * connects, and returns the library's IsSuccess flag.
	 */
	public boolean connectServer(String ipAddr, int port, int rack, int slot) {
		switch (type) {
		// The A1E client takes only address and port, so rack and slot are ignored on this path.
		case A1MCNET:
			this.melsecA1NetPlc = new MelsecA1ENet(ipAddr, port);
			OperateResult connection = this.melsecA1NetPlc.ConnectServer();
			return connection.IsSuccess;
		case ASCIINET:
			this.melsecMcAsciiNetPlc = new MelsecMcAsciiNet(ipAddr, port);
			// rack and slot become the network and station numbers. The byte cast keeps only the
			// low 8 bits, so a rack of 256 becomes 0 and 255 becomes -1.
			int networkNumber = rack;
			int stationNumber = slot;
			this.melsecMcAsciiNetPlc.setNetworkNumber((byte) networkNumber);
			this.melsecMcAsciiNetPlc.setNetworkStationNumber((byte) stationNumber);
			// connection, networkNumber and stationNumber are reused from earlier cases because
			// the whole switch body shares one scope.
			connection = this.melsecMcAsciiNetPlc.ConnectServer();
			return connection.IsSuccess;
		default:
			this.melsecMcNetPlc = new MelsecMcNet(ipAddr, port);
			networkNumber = rack;
			stationNumber = slot;
			this.melsecMcNetPlc.setNetworkNumber((byte) networkNumber);
			this.melsecMcNetPlc.setNetworkStationNumber((byte) stationNumber);
			connection = this.melsecMcNetPlc.ConnectServer();
			return connection.IsSuccess;
		}
	}
	
	/**
	 * Closes only the client for type and leaves its field set, so the null checks in the other
	 * methods still pass after closing. A connector that never connected does nothing here.
	 */
	public void closeConn() {
		switch (type) {
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				this.melsecA1NetPlc.ConnectClose();
			}
			break;
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				this.melsecMcAsciiNetPlc.ConnectClose();
			}
			break;
		default:
			if (this.melsecMcNetPlc != null) {
				this.melsecMcNetPlc.ConnectClose();
			}
			break;
		}
	}
	
	/**
	 * Raw read of length units starting at address, passed unchanged to the client; the library
	 * decides what a unit is and how the address is parsed.
	 */
	public OperateResultExOne<byte[]> Read(String address, short length) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.Read(address, length);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.Read(address, length);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.Read(address, length);
			}
			break;
		}
		// Reached only when the client for type was never created; a caller that uses the result
		// without a null check gets a NullPointerException.
		return null;
	}
	
	/**
	 * Reads a string of length units from address, with the same dispatch and null fallback as
	 * Read.
	 */
	public OperateResultExOne<String> ReadString(String address, short length) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadString(address, length);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadString(address, length);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadString(address, length);
			}
			break;
		}
		return null;
	}
	
	/**
	 * Single-value reads, here and in the ReadInt32, ReadInt64, ReadFloat, ReadDouble and ReadBool
	 * methods below, forward address unchanged and return the library's result, or null when not
	 * connected.
	 */
	public OperateResultExOne<Short> ReadInt16(String address) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadInt16(address);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadInt16(address);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadInt16(address);
			}
			break;
		}
		return null;
	}
	
	/**
	 * Batch overload: reads batchElements consecutive values starting at address in one call and
	 * returns them as an array inside the library's result.
	 */
	public OperateResultExOne<short[]> ReadInt16(String address, short batchElements) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadInt16(address, batchElements);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadInt16(address, batchElements);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadInt16(address, batchElements);
			}
			break;
		}
		return null;
	}
	
	public OperateResultExOne<Integer> ReadInt32(String address) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadInt32(address);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadInt32(address);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadInt32(address);
			}
			break;
		}
		return null;
	}
	
	/**
	 * batchElements is a short, so one batch request asks for at most 32767 values.
	 */
	public OperateResultExOne<int[]> ReadInt32(String address, short batchElements) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadInt32(address, batchElements);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadInt32(address, batchElements);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadInt32(address, batchElements);
			}
			break;
		}
		return null;
	}
	
	public OperateResultExOne<Long> ReadInt64(String address) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadInt64(address);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadInt64(address);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadInt64(address);
			}
			break;
		}
		return null;
	}
	
	/**
	 * Follows the same pattern as the other batch reads: the array comes from the library, and the
	 * result is null when the client is missing.
	 */
	public OperateResultExOne<long[]> ReadInt64(String address, short batchElements) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadInt64(address, batchElements);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadInt64(address, batchElements);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadInt64(address, batchElements);
			}
			break;
		}
		return null;
	}
	
	public OperateResultExOne<Float> ReadFloat(String address) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadFloat(address);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadFloat(address);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadFloat(address);
			}
			break;
		}
		return null;
	}
	
	public OperateResultExOne<float[]> ReadFloat(String address, short batchElements) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadFloat(address, batchElements);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadFloat(address, batchElements);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadFloat(address, batchElements);
			}
			break;
		}
		return null;
	}
	
	public OperateResultExOne<Double> ReadDouble(String address) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadDouble(address);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadDouble(address);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadDouble(address);
			}
			break;
		}
		return null;
	}
	
	/**
	 * Follows the same pattern as the other batch reads: the array comes from the library, and the
	 * result is null when the client is missing.
	 */
	public OperateResultExOne<double[]> ReadDouble(String address, short batchElements) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadDouble(address, batchElements);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadDouble(address, batchElements);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadDouble(address, batchElements);
			}
			break;
		}
		return null;
	}
	
	public OperateResultExOne<Boolean> ReadBool(String address) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadBool(address);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadBool(address);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadBool(address);
			}
			break;
		}
		return null;
	}
	
	/**
	 * Bit batch read; the returned array holds one boolean per element requested.
	 */
	public OperateResultExOne<boolean[]> ReadBool(String address, short batchElements) {
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				return this.melsecMcAsciiNetPlc.ReadBool(address, batchElements);
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				return this.melsecA1NetPlc.ReadBool(address, batchElements);
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				return this.melsecMcNetPlc.ReadBool(address, batchElements);
			}
			break;
		}
		return null;
	}
	
	/**
	 * The library's overloaded Write is chosen by the Java type of toWrite. This method and the
	 * short, int, long, float and double variants below differ only in which overload they select,
	 * and each returns IsSuccess.
	 */
	public Boolean WriteBool(String address, boolean toWrite) {
		// result is assigned in every branch before it is read, so the initial null is never
		// returned.
		OperateResult result=null;
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				result = this.melsecMcAsciiNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				result = this.melsecA1NetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				result = this.melsecMcNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		}
		// false here means no client was created, which is the same value returned when the
		// library reports a failed write.
		return false;
	}
	
	/**
	 * Passing a short selects the library's 16-bit Write overload.
	 */
	public Boolean WriteInt16(String address, short toWrite) {
		OperateResult result=null;
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				result = this.melsecMcAsciiNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				result = this.melsecA1NetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				result = this.melsecMcNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Passing an int selects the library's 32-bit integer Write overload.
	 */
	public Boolean WriteInt32(String address, int toWrite) {
		OperateResult result=null;
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				result = this.melsecMcAsciiNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				result = this.melsecA1NetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				result = this.melsecMcNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Passing a long selects the library's 64-bit integer Write overload.
	 */
	public Boolean WriteInt64(String address, long toWrite) {
		OperateResult result=null;
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				result = this.melsecMcAsciiNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				result = this.melsecA1NetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				result = this.melsecMcNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Passing a float selects the library's single-precision Write overload.
	 */
	public Boolean WriteFloat(String address, float toWrite) {
		OperateResult result=null;
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				result = this.melsecMcAsciiNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				result = this.melsecA1NetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				result = this.melsecMcNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Passing a double selects the library's double-precision Write overload.
	 */
	public Boolean WriteDouble(String address, double toWrite) {
		OperateResult result=null;
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				result = this.melsecMcAsciiNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				result = this.melsecA1NetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				result = this.melsecMcNetPlc.Write(address, toWrite);
				return result.IsSuccess;
			}
			break;
		}
		return false;
	}
	
	/**
	 * length is passed to the library's string Write together with the text, and the library
	 * decides how the text is fitted to it.
	 */
	public Boolean WriteString(String address, String toWrite, short length) {
		OperateResult result=null;
		switch (type) {
		case ASCIINET:
			if (this.melsecMcAsciiNetPlc != null) {
				result = this.melsecMcAsciiNetPlc.Write(address, toWrite, length);
				return result.IsSuccess;
			}
			break;
		case A1MCNET:
			if (this.melsecA1NetPlc != null) {
				result = this.melsecA1NetPlc.Write(address, toWrite, length);
				return result.IsSuccess;
			}
			break;			
		default:
			if (this.melsecMcNetPlc != null) {
				result = this.melsecMcNetPlc.Write(address, toWrite, length);
				return result.IsSuccess;
			}
			break;
		}
		// Returned only when the client for type was never created.
		return false;
	}
}
