/*
 * Converts between a comma-separated category string and a set of category names, and tests
 * membership ignoring case. The string form of hasCategory parses through splitCategories, and
 * concatCategories joins names back with commas.
 */
package com.dranomex.weblogger.xml.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CategoryUtils {
	private final static String CATEGORY_SEP = ",";
	
	public static Set<String> splitCategories(String categories) {
		Set<String> categorySet = new HashSet<String>();
		if (categories == null) return categorySet;
		String[] categoriesArray = categories.split(CATEGORY_SEP);
		for (String singleCategory: categoriesArray) {
			singleCategory = singleCategory.trim();
			// Trimming and then skipping blanks turns " a, ,b ,a" into {a, b}; empty pieces and
			// duplicates drop out and order is lost.
			if (!singleCategory.isEmpty()) categorySet.add(singleCategory);
		}
		return categorySet;
	}
	
	public static boolean hasCategory(String category, String categories) {
		return hasCategory(category, splitCategories(categories));
	}
	
	public static boolean hasCategory(String category, Collection<String> categories) {
		// Only the argument is trimmed; collection elements are compared as they are.
		category = category.trim();
		for (String cat: categories) {
			if (cat.equalsIgnoreCase(category)) return true;
		}
		return false;
	}
	
	public static String concatCategories(Collection<String> categories) {
		StringBuilder sb=new StringBuilder();
		for (String category: categories) {
			if (sb.length()>0) sb.append(",");
			sb.append(category);
		}
		return sb.toString();
	}
}
