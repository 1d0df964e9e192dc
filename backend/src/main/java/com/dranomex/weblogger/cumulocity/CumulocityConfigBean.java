/*
 * Holds up to thirty configuration snapshots, one per numbered slot from config1 to config30,
 * where each snapshot is a list of variables with a timestamp. The constructor fills exactly one
 * slot, chosen by its first argument, and leaves the other twenty-nine null, so a freshly built
 * instance carries at most one snapshot. Getters and setters then read or replace any slot on its
 * own. Slots share no state, and nothing beyond construction has to happen in a set order.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class CumulocityConfigBean {
	
	/**
	 * Slot 1 stays null unless the constructor gets which equal to 1 or setConfig1 assigns it.
	 * Slots 2 to 30 below follow the same rule, each with its own number.
	 */
	private CumulocitySingleConfigBean config1;
	private CumulocitySingleConfigBean config2;
	private CumulocitySingleConfigBean config3;
	private CumulocitySingleConfigBean config4;
	private CumulocitySingleConfigBean config5;
	private CumulocitySingleConfigBean config6;
	private CumulocitySingleConfigBean config7;
	private CumulocitySingleConfigBean config8;
	private CumulocitySingleConfigBean config9;
	private CumulocitySingleConfigBean config10;
	private CumulocitySingleConfigBean config11;
	private CumulocitySingleConfigBean config12;
	private CumulocitySingleConfigBean config13;
	private CumulocitySingleConfigBean config14;
	private CumulocitySingleConfigBean config15;
	private CumulocitySingleConfigBean config16;
	private CumulocitySingleConfigBean config17;
	private CumulocitySingleConfigBean config18;
	private CumulocitySingleConfigBean config19;
	private CumulocitySingleConfigBean config20;
	private CumulocitySingleConfigBean config21;
	private CumulocitySingleConfigBean config22;
	private CumulocitySingleConfigBean config23;
	private CumulocitySingleConfigBean config24;
	private CumulocitySingleConfigBean config25;
	private CumulocitySingleConfigBean config26;
	private CumulocitySingleConfigBean config27;
	private CumulocitySingleConfigBean config28;
	private CumulocitySingleConfigBean config29;
	private CumulocitySingleConfigBean config30;
	
	
	/**
	 * Builds the wrapper with one slot filled: which picks the slot, and vars and timestamp go
	 * into a new CumulocitySingleConfigBean for it. For example, which = 4 stores the snapshot in
	 * config4, so getConfig4 returns it and every other getter returns null. The timestamp is
	 * stored as given and is never checked.
	 */
	public CumulocityConfigBean(int which, List<VariableBean> vars, long timestamp) {
		// There is no default branch, so a which of 0, a negative number or anything above 30
		// matches no case. The object is then built with all thirty slots null and no error is
		// raised.
		switch (which) {
			// Each case ends in break, so only the matching slot is assigned. The vars list is
			// passed on as the same reference, not as a copy.
			case 1: this.config1 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 2: this.config2 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 3: this.config3 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 4: this.config4 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 5: this.config5 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 6: this.config6 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 7: this.config7 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 8: this.config8 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 9: this.config9 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 10: this.config10 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 11: this.config11 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 12: this.config12 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 13: this.config13 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 14: this.config14 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 15: this.config15 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 16: this.config16 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 17: this.config17 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 18: this.config18 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 19: this.config19 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 20: this.config20 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 21: this.config21 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 22: this.config22 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 23: this.config23 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 24: this.config24 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 25: this.config25 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 26: this.config26 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 27: this.config27 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 28: this.config28 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 29: this.config29 = new CumulocitySingleConfigBean(vars, timestamp); break;
			case 30: this.config30 = new CumulocitySingleConfigBean(vars, timestamp); break;
		}
	}

	
	/**
	 * Returns the slot as stored, which may be null. Callers must check for null before they read
	 * its list or timestamp.
	 */
	public CumulocitySingleConfigBean getConfig1() {
		return config1;
	}

	/**
	 * Replaces slot 1 outright, including with null. The previous snapshot is dropped, not merged
	 * with the new one.
	 */
	public void setConfig1(CumulocitySingleConfigBean config1) {
		this.config1 = config1;
	}

	public CumulocitySingleConfigBean getConfig2() {
		return config2;
	}

	public void setConfig2(CumulocitySingleConfigBean config2) {
		this.config2 = config2;
	}

	public CumulocitySingleConfigBean getConfig3() {
		return config3;
	}

	public void setConfig3(CumulocitySingleConfigBean config3) {
		this.config3 = config3;
	}

	public CumulocitySingleConfigBean getConfig4() {
		return config4;
	}

	public void setConfig4(CumulocitySingleConfigBean config4) {
		this.config4 = config4;
	}

	public CumulocitySingleConfigBean getConfig5() {
		return config5;
	}

	public void setConfig5(CumulocitySingleConfigBean config5) {
		this.config5 = config5;
	}

	public CumulocitySingleConfigBean getConfig6() {
		return config6;
	}

	public void setConfig6(CumulocitySingleConfigBean config6) {
		this.config6 = config6;
	}

	public CumulocitySingleConfigBean getConfig7() {
		return config7;
	}

	public void setConfig7(CumulocitySingleConfigBean config7) {
		this.config7 = config7;
	}

	public CumulocitySingleConfigBean getConfig8() {
		return config8;
	}

	public void setConfig8(CumulocitySingleConfigBean config8) {
		this.config8 = config8;
	}

	public CumulocitySingleConfigBean getConfig9() {
		return config9;
	}

	public void setConfig9(CumulocitySingleConfigBean config9) {
		this.config9 = config9;
	}

	/**
	 * The two-digit slots behave exactly like the single-digit ones: the switch maps which = 10 to
	 * config10, and this getter returns that field.
	 */
	public CumulocitySingleConfigBean getConfig10() {
		return config10;
	}

	public void setConfig10(CumulocitySingleConfigBean config10) {
		this.config10 = config10;
	}

	public CumulocitySingleConfigBean getConfig11() {
		return config11;
	}

	public void setConfig11(CumulocitySingleConfigBean config11) {
		this.config11 = config11;
	}

	public CumulocitySingleConfigBean getConfig12() {
		return config12;
	}

	public void setConfig12(CumulocitySingleConfigBean config12) {
		this.config12 = config12;
	}

	public CumulocitySingleConfigBean getConfig13() {
		return config13;
	}

	public void setConfig13(CumulocitySingleConfigBean config13) {
		this.config13 = config13;
	}

	public CumulocitySingleConfigBean getConfig14() {
		return config14;
	}

	public void setConfig14(CumulocitySingleConfigBean config14) {
		this.config14 = config14;
	}

	public CumulocitySingleConfigBean getConfig15() {
		return config15;
	}

	public void setConfig15(CumulocitySingleConfigBean config15) {
		this.config15 = config15;
	}

	public CumulocitySingleConfigBean getConfig16() {
		return config16;
	}

	public void setConfig16(CumulocitySingleConfigBean config16) {
		this.config16 = config16;
	}

	public CumulocitySingleConfigBean getConfig17() {
		return config17;
	}

	public void setConfig17(CumulocitySingleConfigBean config17) {
		this.config17 = config17;
	}

	public CumulocitySingleConfigBean getConfig18() {
		return config18;
	}

	public void setConfig18(CumulocitySingleConfigBean config18) {
		this.config18 = config18;
	}

	public CumulocitySingleConfigBean getConfig19() {
		return config19;
	}

	public void setConfig19(CumulocitySingleConfigBean config19) {
		this.config19 = config19;
	}

	/**
	 * Getters return the held object itself. Changing its list or timestamp through the returned
	 * reference therefore changes what this wrapper holds.
	 */
	public CumulocitySingleConfigBean getConfig20() {
		return config20;
	}

	public void setConfig20(CumulocitySingleConfigBean config20) {
		this.config20 = config20;
	}

	public CumulocitySingleConfigBean getConfig21() {
		return config21;
	}

	public void setConfig21(CumulocitySingleConfigBean config21) {
		this.config21 = config21;
	}

	public CumulocitySingleConfigBean getConfig22() {
		return config22;
	}

	public void setConfig22(CumulocitySingleConfigBean config22) {
		this.config22 = config22;
	}

	public CumulocitySingleConfigBean getConfig23() {
		return config23;
	}

	public void setConfig23(CumulocitySingleConfigBean config23) {
		this.config23 = config23;
	}

	public CumulocitySingleConfigBean getConfig24() {
		return config24;
	}

	public void setConfig24(CumulocitySingleConfigBean config24) {
		this.config24 = config24;
	}

	public CumulocitySingleConfigBean getConfig25() {
		return config25;
	}

	public void setConfig25(CumulocitySingleConfigBean config25) {
		this.config25 = config25;
	}

	public CumulocitySingleConfigBean getConfig26() {
		return config26;
	}

	public void setConfig26(CumulocitySingleConfigBean config26) {
		this.config26 = config26;
	}

	public CumulocitySingleConfigBean getConfig27() {
		return config27;
	}

	public void setConfig27(CumulocitySingleConfigBean config27) {
		this.config27 = config27;
	}

	public CumulocitySingleConfigBean getConfig28() {
		return config28;
	}

	public void setConfig28(CumulocitySingleConfigBean config28) {
		this.config28 = config28;
	}

	public CumulocitySingleConfigBean getConfig29() {
		return config29;
	}

	public void setConfig29(CumulocitySingleConfigBean config29) {
		this.config29 = config29;
	}

	/**
	 * This is the last slot, and there is no slot 31. A constructor call with which = 31 leaves
	 * every field null, and no getter can expose such a value.
	 */
	public CumulocitySingleConfigBean getConfig30() {
		return config30;
	}

	/**
	 * Setting a slot does not clear the others. After a few setter calls an instance can hold
	 * several filled slots, unlike a freshly constructed one, which holds at most one.
	 */
	public void setConfig30(CumulocitySingleConfigBean config30) {
		this.config30 = config30;
	}
	
	
	
	

}
