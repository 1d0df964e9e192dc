/*
 * Builds a link between one label and a template: the constructor puts a single article id, A_
 * followed by the label code, into the list and stamps a batch id taken from a counter.
 */
package com.dranomex.weblogger.messagebeans.solumn;

import java.util.ArrayList;
import java.util.List;

public class Link {
	private List<String> articleIdList;
	private String customBatchId;
	private String labelCode;
	private String templateName;
	
	/**
	 * Static, so shared by every Link; each construction takes the current value and then
	 * increments it, giving batch ids 0, 1, 2 in creation order.
	 */
	private static Integer customBatchIdInt = 0;
	
	public Link(String labelCode, String templateName) {
		this.articleIdList = new ArrayList<String>();
		this.articleIdList.add("A_" + labelCode);
		this.labelCode = labelCode;
		this.templateName = templateName;
		this.customBatchId = String.valueOf(customBatchIdInt++);
	}
	
	public List<String> getArticleIdList() {
		return articleIdList;
	}
	
	public void setArticleIdList(List<String> articleIdList) {
		this.articleIdList = articleIdList;
	}
	
	public String getCustomBatchId() {
		return customBatchId;
	}
	
	public void setCustomBatchId(String customBatchId) {
		this.customBatchId = customBatchId;
	}
	
	public String getLabelCode() {
		return labelCode;
	}
	
	public void setLabelCode(String labelCode) {
		this.labelCode = labelCode;
	}
	
	public String getTemplateName() {
		return templateName;
	}
	
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
};
