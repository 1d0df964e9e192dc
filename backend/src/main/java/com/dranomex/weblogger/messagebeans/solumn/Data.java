/*
 * Carries one article record as flat string fields, including prices, weights and categories, with
 * no parsing or checking of any value. Every field starts null except the store code, which the
 * constructor sets to a fixed default. Callers such as Article fill in only the fields they need
 * through the matching setters, and getters return the stored value unchanged.
 */
package com.dranomex.weblogger.messagebeans.solumn;

public class Data {
	/**
	 * Alias has two getters, getAlias and getALIAS, both reading this field; under JavaBeans
	 * naming they expose it as the properties alias and ALIAS.
	 */
	private String ALIAS;
	private String ITEM_NAME;
	private String ARTICLE_ID;
	/**
	 * Prices are kept as text, so any format the caller supplies passes through untouched, and an
	 * unset price stays null rather than zero.
	 */
	private String LIST_PRICE;
	private String A_MARKER;
	private String BARCODE;
	private String UNIT_PRICE;
	private String ORIGIN;
	/**
	 * The numbered ETC fields are declared out of numeric order; this does not affect the getters
	 * or setters, which are matched by name.
	 */
	private String ETC_2;
	private String ETC_1;
	private String ETC_0;
	/**
	 * Category levels one to five are independent strings; setting one does not clear or check the
	 * others.
	 */
	private String CATEGORY2;
	private String ETC_6;
	private String CATEGORY3;
	private String ETC_5;
	private String CATEGORY4;
	private String ETC_4;
	private String CATEGORY5;
	private String ETC_3;
	/**
	 * Weight and its unit are stored separately; nothing pairs or converts them, so WEIGHT_UNIT
	 * must be set by the caller if a unit is wanted.
	 */
	private String WEIGHT;
	private String UNIT_DIMENSION;
	private String TYPE;
	private String ETC_9;
	private String WEIGHT_UNIT;
	private String DISPLAY_TYPE;
	private String ETC_8;
	private String UNIT_PRICE_UNIT;
	private String CATEGORY1;
	private String ETC_7;
	private String DISPLAY_TYPE3;
	private String DISPLAY_TYPE2;
	private String R_MARKER;
	private String MANUFACTURER;
	private String NFC_URL;
	private String SALE_PRICE;
	/**
	 * The only field with a non-null starting value, set in the constructor below.
	 */
	private String STORE_CODE;

	/**
	 * Seeds STORE_CODE with the literal Default, so a record that is built and never touched still
	 * reports a store code; setSTORE_CODE overwrites it, including with null.
	 */
	public Data() {
		this.STORE_CODE = "Default";
	}
	
	/**
	 * Each setter assigns its argument as given, so null or empty values are stored as they are.
	 */
	public void setALIAS(String aLIAS) {
		ALIAS = aLIAS;
	}

	/**
	 * Returns the same value as getALIAS at the end of the class.
	 */
	public String getAlias() {
		return ALIAS;
	}
	
	public String getARTICLE_ID() {
		return ARTICLE_ID;
	}
	public String getITEM_NAME() {
		return ITEM_NAME;
	}
	public void setARTICLE_ID(String aRTICLE_ID) {
		ARTICLE_ID = aRTICLE_ID;
	}
	public void setITEM_NAME(String iTEM_NAME) {
		ITEM_NAME = iTEM_NAME;
	}
	public String getLIST_PRICE() {
		return LIST_PRICE;
	}
	public void setLIST_PRICE(String lIST_PRICE) {
		LIST_PRICE = lIST_PRICE;
	}
	public String getA_MARKER() {
		return A_MARKER;
	}
	public void setA_MARKER(String a_MARKER) {
		A_MARKER = a_MARKER;
	}
	public String getBARCODE() {
		return BARCODE;
	}
	public void setBARCODE(String bARCODE) {
		BARCODE = bARCODE;
	}
	public String getUNIT_PRICE() {
		return UNIT_PRICE;
	}
	public void setUNIT_PRICE(String uNIT_PRICE) {
		UNIT_PRICE = uNIT_PRICE;
	}
	public String getORIGIN() {
		return ORIGIN;
	}
	public void setORIGIN(String oRIGIN) {
		ORIGIN = oRIGIN;
	}
	public String getETC_2() {
		return ETC_2;
	}
	public void setETC_2(String eTC_2) {
		ETC_2 = eTC_2;
	}
	public String getETC_1() {
		return ETC_1;
	}
	public void setETC_1(String eTC_1) {
		ETC_1 = eTC_1;
	}
	public String getETC_0() {
		return ETC_0;
	}
	public void setETC_0(String eTC_0) {
		ETC_0 = eTC_0;
	}
	public String getCATEGORY2() {
		return CATEGORY2;
	}
	public void setCATEGORY2(String cATEGORY2) {
		CATEGORY2 = cATEGORY2;
	}
	public String getETC_6() {
		return ETC_6;
	}
	public void setETC_6(String eTC_6) {
		ETC_6 = eTC_6;
	}
	public String getCATEGORY3() {
		return CATEGORY3;
	}
	public void setCATEGORY3(String cATEGORY3) {
		CATEGORY3 = cATEGORY3;
	}
	public String getETC_5() {
		return ETC_5;
	}
	public void setETC_5(String eTC_5) {
		ETC_5 = eTC_5;
	}
	public String getCATEGORY4() {
		return CATEGORY4;
	}
	public void setCATEGORY4(String cATEGORY4) {
		CATEGORY4 = cATEGORY4;
	}
	public String getETC_4() {
		return ETC_4;
	}
	public void setETC_4(String eTC_4) {
		ETC_4 = eTC_4;
	}
	public String getCATEGORY5() {
		return CATEGORY5;
	}
	public void setCATEGORY5(String cATEGORY5) {
		CATEGORY5 = cATEGORY5;
	}
	public String getETC_3() {
		return ETC_3;
	}
	public void setETC_3(String eTC_3) {
		ETC_3 = eTC_3;
	}
	public String getWEIGHT() {
		return WEIGHT;
	}
	public void setWEIGHT(String wEIGHT) {
		WEIGHT = wEIGHT;
	}
	public String getUNIT_DIMENSION() {
		return UNIT_DIMENSION;
	}
	public void setUNIT_DIMENSION(String uNIT_DIMENSION) {
		UNIT_DIMENSION = uNIT_DIMENSION;
	}
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
	public String getETC_9() {
		return ETC_9;
	}
	public void setETC_9(String eTC_9) {
		ETC_9 = eTC_9;
	}
	public String getWEIGHT_UNIT() {
		return WEIGHT_UNIT;
	}
	public void setWEIGHT_UNIT(String wEIGHT_UNIT) {
		WEIGHT_UNIT = wEIGHT_UNIT;
	}
	public String getDISPLAY_TYPE() {
		return DISPLAY_TYPE;
	}
	public void setDISPLAY_TYPE(String dISPLAY_TYPE) {
		DISPLAY_TYPE = dISPLAY_TYPE;
	}
	public String getETC_8() {
		return ETC_8;
	}
	public void setETC_8(String eTC_8) {
		ETC_8 = eTC_8;
	}
	public String getUNIT_PRICE_UNIT() {
		return UNIT_PRICE_UNIT;
	}
	public void setUNIT_PRICE_UNIT(String uNIT_PRICE_UNIT) {
		UNIT_PRICE_UNIT = uNIT_PRICE_UNIT;
	}
	public String getCATEGORY1() {
		return CATEGORY1;
	}
	public void setCATEGORY1(String cATEGORY1) {
		CATEGORY1 = cATEGORY1;
	}
	public String getETC_7() {
		return ETC_7;
	}
	public void setETC_7(String eTC_7) {
		ETC_7 = eTC_7;
	}
	public String getDISPLAY_TYPE3() {
		return DISPLAY_TYPE3;
	}
	public void setDISPLAY_TYPE3(String dISPLAY_TYPE3) {
		DISPLAY_TYPE3 = dISPLAY_TYPE3;
	}
	public String getDISPLAY_TYPE2() {
		return DISPLAY_TYPE2;
	}
	public void setDISPLAY_TYPE2(String dISPLAY_TYPE2) {
		DISPLAY_TYPE2 = dISPLAY_TYPE2;
	}
	public String getR_MARKER() {
		return R_MARKER;
	}
	public void setR_MARKER(String r_MARKER) {
		R_MARKER = r_MARKER;
	}
	public String getMANUFACTURER() {
		return MANUFACTURER;
	}
	public void setMANUFACTURER(String mANUFACTURER) {
		MANUFACTURER = mANUFACTURER;
	}
	public String getNFC_URL() {
		return NFC_URL;
	}
	public void setNFC_URL(String nFC_URL) {
		NFC_URL = nFC_URL;
	}
	public String getSALE_PRICE() {
		return SALE_PRICE;
	}
	public void setSALE_PRICE(String sALE_PRICE) {
		SALE_PRICE = sALE_PRICE;
	}
	/**
	 * Returns Default unless setSTORE_CODE was called.
	 */
	public String getSTORE_CODE() {
		return STORE_CODE;
	}
	public void setSTORE_CODE(String sTORE_CODE) {
		STORE_CODE = sTORE_CODE;
	}
	
	/**
	 * Second reader of ALIAS, matching the uppercase naming of the other accessors.
	 */
	public String getALIAS() {
		return ALIAS;
	}
};
