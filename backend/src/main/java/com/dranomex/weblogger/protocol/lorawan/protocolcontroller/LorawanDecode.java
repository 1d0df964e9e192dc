/*
 * Contract for sensor payload decoders. adddata_payload takes a message as a hex string and fills
 * in the readings, and decode_payload extracts one field. The getters return a boxed Double so
 * that a reading can be absent.
 */
package com.dranomex.weblogger.protocol.lorawan.protocolcontroller;

public interface LorawanDecode {

    String decode_payload(String data,String param,int pos);
	
    void adddata_payload(String data);
	
	Double getBattery() ;

	void setBattery(double battery) ;

	Double getHum() ;

	void setHum(double Hum);

	Double getTemp() ;

	void setTemp(double Temp);

	Double getCo2();

	void setCo2(double Co2);

	Double getActivity() ;

	void setActivity(double Activity);

	Double getIllumination() ;

	void setIllumination(double Illumination);

	Double getLum() ;

	void setLum(double Lum);

	Double getVis() ;

	void setVis(double Vis);

	Double getInfra();

	void setInfra(double Infra);
	
	Double getTvoc() ;

	void setTvoc(double Tvoc);

	Double getBarometric();

	void setBarometric(double Barometric);

}
