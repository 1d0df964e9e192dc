/*
 * Maps three category codes to label keys and resolves them through ZK Labels, so decode returns
 * localized text, and any other code gets the not-decoded label.
 */
package com.dranomex.weblogger.web.client.ui;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;
import org.zkoss.util.resource.Labels;

/**
 * Decode the variable category to presentable string.
 * 
 */
@Component
public class CategoryDecoder {

  /**
   * The map is static but filled by the bean's PostConstruct method, so before Spring initializes
   * the bean decode finds an empty map.
   */
  private static final Map<String, String> varCategoriesLabelMap = new HashMap<>();
  private static final String NOT_DECODED_TEXT = "category.notDecoded";

  @PostConstruct
  private void initialize() {
    varCategoriesLabelMap.put("alarm", "category.alarms");
    varCategoriesLabelMap.put("warning", "category.warnings");
    varCategoriesLabelMap.put("main", "category.main");
  }

  public String decode(String xmodCategory) {
    // Keys are case-sensitive, so Alarm gets the not-decoded label, and a null argument does too
    // because no null key is stored.
    return varCategoriesLabelMap.containsKey(xmodCategory) ? Labels.getLabel(varCategoriesLabelMap.get(xmodCategory)) : Labels.getLabel(NOT_DECODED_TEXT); 
  }
}
