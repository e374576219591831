/*
 * Pairs a name with a ProfileField value and holds no behavior.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import com.fennevio.dvdprofiler.Model.constants.ProfileField;

final class CreditRef {
	String name;
	
	ProfileField person;
}
