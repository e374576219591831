/*
 * Orders boxed language codes by their AudioInfo.languageSuffix text, ignoring case, so
 * '_'-prefixed special tracks come before named languages.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import java.util.Comparator;

public class LanguageComparator implements Comparator<Object> {
    public int compareLanguageNames(Integer i1, Integer i2) {
        String o1 = AudioInfo.languageSuffix(i1.shortValue());
        String o2 = AudioInfo.languageSuffix(i2.shortValue());
        int strongResult = o1.compareToIgnoreCase(o2);
        return strongResult;
    }

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareLanguageNames((Integer)lhs, (Integer)rhs);
	}
}
