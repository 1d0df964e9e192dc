/*
 * Channel description for a digital channel: the labels for its two states, each read from a
 * 16-byte text field and trimmed.
 */
package com.dranomex.weblogger.protocol.smanet.bean.getcinfo;

public class DigitalChannelInfo extends ChannelInfo {
	private String txtLo; // stringa relativa al valore 0x00
	private String txtHi; // stringa relativa al valore 0x01
	
	public String getTxtLo() {
		return txtLo;
	}
	
	public void setTxtLo(final String txtLo) {
		this.txtLo = txtLo;
	}
	
	public String getTxtHi() {
		return txtHi;
	}
	
	public void setTxtHi(final String txtHi) {
		this.txtHi = txtHi;
	}
	
	@Override
	public String toString() {
		return "DigitalChannelInfo [txtLo=" + txtLo + ", txtHi=" + txtHi + ", toString()=" + super.toString() + "]";
	}
	
}
