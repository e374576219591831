package com.fennevio.dvdprofiler.Model.Collection.filter;

import java.util.Comparator;

/**
 * Helper to quickly sort filter items by label (case insensitive)
 */
public class FilterItemComparator implements Comparator { 
	  /**
	   * Throws if either label is null.
	   */
	  public int compareLabels(FilterItem a, FilterItem b)
	   {
		  return a.label.compareToIgnoreCase(b.label);
	   }
	   @Override
	   public int compare(Object a, Object b)
	   {
		  return compareLabels((FilterItem)a,(FilterItem) b);
	   }
}
