/*
 * Groups a station code, label code and template name with optional Led and Label parts; all
 * values are plain strings except the LED pattern id, and nothing is checked or defaulted. Led and
 * Label are inner classes, not static, so each instance has to be created through an existing
 * GatewayPtlMessage, for example msg.new Led(color, duration), and then attached with setLed or
 * setLabel.
 */
package com.dranomex.weblogger.messagebeans.solumn;

public class GatewayPtlMessage {
	private String stationCode;
	private String labelCode;
	private String template;
	private Led led;
	private Label label;
	
	public String getStationCode() {
		return stationCode;
	}
	
	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}
	
	public String getLabelCode() {
		return labelCode;
	}
	
	public void setLabelCode(String labelCode) {
		this.labelCode = labelCode;
	}
	
	public Led getLed() {
		return led;
	}

	public void setLed(Led led) {
		this.led = led;
	}

	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	public String getTemplate() {
		return template;
	}
	
	public void setTemplate(String template) {
		this.template = template;
	}

	public class Led {
		public String color;
		public String duration;
		public String labelCode;
		/**
		 * Boxed so it can stay null; only the four-argument constructor sets it.
		 */
		public Integer patternId;

		/**
		 * Leaves labelCode and patternId null; the three-argument form leaves only patternId null.
		 */
		public Led(String color, String duration) {
			this.color = color;
			this.duration = duration;
		}
		
		public Led(String color, String duration, String labelCode) {
			this.color = color;
			this.duration = duration;
			this.labelCode = labelCode;
		}
		
		public Led(String color, String duration, String labelCode, Integer patternId) {
			this.color = color;
			this.duration = duration;
			this.labelCode = labelCode;
			this.patternId = patternId;
		}
		
		public String getColor() {
			return color;
		}

		public String getDuration() {
			return duration;
		}
		public void setColor(String color) {
			this.color = color;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public String getLabelCode() {
			return labelCode;
		}
		
		public void setLabelCode(String labelCode) {
			this.labelCode = labelCode;
		}
		
		public Integer getPatternId() {
			return patternId;
		}
		
		public void setPatternId(Integer patternId) {
			this.patternId = patternId;
		}
	};
	
	public class Label {
		/**
		 * Public like the Led fields, so it can be read or replaced without the accessors.
		 */
		public String text;
		
		public Label(String text) {
			this.text = text;
		}
		
		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	};
}
