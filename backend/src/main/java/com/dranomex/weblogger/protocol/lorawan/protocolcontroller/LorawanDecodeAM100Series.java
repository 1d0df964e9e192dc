package com.dranomex.weblogger.protocol.lorawan.protocolcontroller;

import java.util.ArrayList;
import java.util.List;

import org.jvnet.jaxb2_commons.lang.StringUtils;

public class LorawanDecodeAM100Series implements LorawanDecode{

	Double battery=null;
	Double hum=null;
	Double temp=null;
	Double co2=null;

	Double activity=null;
	Double illumination=null;
	Double lum=null;
	Double vis=null;
	Double infra=null;
	Double tvoc=null;
	Double barometric=null;
	
	/**
	 * @return the battery
	 */
	public Double getBattery() {
		return battery;
	}
	/**
	 * @param battery the battery to set
	 */
	public void setBattery(double battery) {
		this.battery = battery;
	}
	/**
	 * @return the hum
	 */
	public Double getHum() {
		return hum;
	}
	/**
	 * @param hum the hum to set
	 */
	public void setHum(double hum) {
		this.hum = hum;
	}
	/**
	 * @return the temp
	 */
	public Double getTemp() {
		return temp;
	}
	/**
	 * @param temp the temp to set
	 */
	public void setTemp(double temp) {
		this.temp = temp;
	}
	/**
	 * @return the co2
	 */
	public Double getCo2() {
		return co2;
	}
	/**
	 * @param co2 the co2 to set
	 */
	public void setCo2(double co2) {
		this.co2 = co2;
	}
	/**
	 * @return the activity
	 */
	public Double getActivity() {
		return activity;
	}
	/**
	 * @param activity the activity to set
	 */
	public void setActivity(double activity) {
		this.activity = activity;
	}
	/**
	 * @return the illumination
	 */
	public Double getIllumination() {
		return illumination;
	}
	/**
	 * @param illumination the illumination to set
	 */
	public void setIllumination(double illumination) {
		this.illumination = illumination;
	}
	/**
	 * @return the lum
	 */
	public Double getLum() {
		return lum;
	}
	/**
	 * @param lum the lum to set
	 */
	public void setLum(double lum) {
		this.lum = lum;
	}
	/**
	 * @return the vis
	 */
	public Double getVis() {
		return vis;
	}
	/**
	 * @param vis the vis to set
	 */
	public void setVis(double vis) {
		this.vis = vis;
	}
	/**
	 * @return the infra
	 */
	public Double getInfra() {
		return infra;
	}
	/**
	 * @param infra the infra to set
	 */
	public void setInfra(double infra) {
		this.infra = infra;
	}
	/**
	 * @return the tvoc
	 */
	public Double getTvoc() {
		return tvoc;
	}
	/**
	 * @param tvoc the tvoc to set
	 */
	public void setTvoc(double tvoc) {
		this.tvoc = tvoc;
	}
	/**
	 * @return the barometric
	 */
	public Double getBarometric() {
		return barometric;
	}
	/**
	 * @param barometric the barometric to set
	 */
	public void setBarometric(double barometric) {
		this.barometric = barometric;
	}
	
	/**
	 * Finds param, upper-cased, in data and returns the pos bytes after it with their order
	 * reversed. Example: "...0367F100..." with "0367", 2 gives "00F1". The data must be upper-case
	 * hex. Too few bytes after the match makes substring throw.
	 */
	public String decode_payload(String data,String param,int pos)
	{
    	int position = (data.indexOf(param.toUpperCase()));
    	if (position==-1)
    	{
    		return null;
    	}
    	else
    	{
    		position =  position+param.length();
    	}
    	String result = data.substring(position, position+pos*2);
		List<String> arrayresult = new ArrayList<String>();
		// inverte l'ordine dei byte (little endian)
		for (int i = result.length(); i >= 2; i -= 2) {
			arrayresult.add(result.substring(i - 2, i));
		}
    	result = "";
    	for (String res : arrayresult)
    	{
    		result = result + res;
    	}
    	return result;
	}
	
	public void adddata_payload(String data )
	{
		// Payloads under 50 hex characters (25 bytes) are ignored, and all fields keep their
		// previous values.
		if (data.length()>=50) {
			// An exception stops decoding of the remaining fields. Fields already set keep their
			// new values.
			try {
				
				/*Battery 0175*/
		    	String value = decode_payload(data,"0175",1);
		    	if (!StringUtils.isEmpty(value)) {
		    		battery = (double)Integer.parseInt(value,16);
		    	}
		    	/*hum 0468*/
		    	value = decode_payload(data,"0468",1);
		    	if (!StringUtils.isEmpty(value)) {
		    		// One byte in half units: "50" = 80 gives 40.0.
		    		hum = Integer.parseInt(value,16)/2.0;
		    	}
		    	/*temp 0367*/
		    	value = decode_payload(data,"0367",2);
		    	if (!StringUtils.isEmpty(value)) {
		    		// Two bytes in tenths, read unsigned: "00F1" = 241 gives 24.1. The range is 0
		    		// to 6553.5.
		    		temp = Integer.parseInt(value,16)/10.0;
		    	}
		    	/*co2 077d*/
		    	value = decode_payload(data,"077d",2);
		    	if (!StringUtils.isEmpty(value)) {
		    		co2 = (double)Integer.parseInt(value,16);
		    	}
		    	/*activity */
		    	value = decode_payload(data,"056a",2);
		    	if (!StringUtils.isEmpty(value)) {
		    		activity = (double)Integer.parseInt(value,16);
		    	}		
		    	/*illumination 0665*/
		    	value = decode_payload(data,"0665",6);
		    	if (!StringUtils.isEmpty(value) && !StringUtils.isEmpty(value.substring(0,4)) && !StringUtils.isEmpty(value.substring(4,8)) && !StringUtils.isEmpty(value.substring(8))) {
		    		// Lux, visible+infrared and infrared, two bytes each; decode_payload gives them
		    		// in reverse order.
		    		lum= (double)Integer.parseInt(value.substring(8),16);
		    		vis= (double)Integer.parseInt(value.substring(4,8),16);
		    		infra= (double)Integer.parseInt(value.substring(0,4),16);
		    	}
		    	/*illumination */
		    	if (!StringUtils.isEmpty(value)) {
		    		illumination = (double)Integer.parseInt(value.substring(8),16);
		    	}
		    	
		    	/*tvoc 087d*/
		    	value = decode_payload(data,"087d",2);
		    	if (!StringUtils.isEmpty(value)) {
		    		tvoc = (double)Integer.parseInt(value,16);
		    	}
		    	
		    	/*barometric 0973*/
		    	value = decode_payload(data,"0973",2);
		    	if (!StringUtils.isEmpty(value)) {
		    		// Two bytes in tenths: "2710" = 10000 gives 1000.0.
		    		barometric = Integer.parseInt(value,16)/10.0;
		    	}
			} catch (Exception e) {
			}
		}
	}
	
}
