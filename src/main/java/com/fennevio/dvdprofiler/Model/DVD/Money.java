/*
 * Holds a price as a BigDecimal amount, a CurrencyType and an empty flag, and maps currency types
 * to symbol labels and country names. setAmount parses text with US-English number rules, while
 * getFormattedAmount formats with the device's default locale; getFormattedAmountWithSymbol wraps
 * that result with a currency prefix or suffix. getSortedCurrencies returns 30 fixed currencies
 * ordered by CountryComparator, which in turn calls back into getCountryName.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import com.fennevio.dvdprofiler.Model.constants.CurrencyType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class Money {
	
	public BigDecimal amount = new BigDecimal(0);
	public CurrencyType currency = CurrencyType.dtDefault;
	/**
	 * Starts true and stays true until setAmount parses a number; while it is true both formatting
	 * methods return "".
	 */
	public boolean empty = true;
	
	/**
	 * A null type throws NullPointerException at the switch; many types, including dtDefault, map
	 * to "".
	 */
	public static String getCurrencySymbol(CurrencyType type)
	{
		switch (type)
		{
			case dtCLP:
			{
				return "$ (CLP)";
			}
			case dtMXP:
			{
				return "$ (MXP)";
			}
			case dtUSD:
			{
				return "$ (USD)";
			}
			case dtARP:
			{
				return "$ (ARP)";
			}
			case dtCAD:
			{
				return "$ (CAD)";
			}
			case dtEUR:
			{
				return "\u20ac (EUR)";
			}
			case dtGBP:
			{
				return "\u00a3 (GBP)";
			}
			case dtJPY:
			{
				return "\u2022 (JPY)";
			}
			case dtILS:
			{
				return "$ (ILS)";
			}
			case dtAUD:
			{
				return "$ (AUD)";
			}
			case dtSGD:
			{
				return "$ (SGD)";
			}
			case dtNZD:
			{
				return "$ (NZD)";
			}
			case dtTHB:
			{
				return "B (THB)";
			}
			case dtINR:
			{
				return "Rs (INR)";
			}
			case dtCHF:
			{
				return "Fr (CHF)";
			}
			case dtTRL:
			{
				return "\u00a3 (TRL)";
			}
			case dtKRW:
			{
				return "(KRW)";
			}
			case dtHKD:
			{
				return "$ (HKD)";
			}
			case dtTWD:
			{
				return "$ (TWD)";
			}
			case dtRUR:
			{
				return "$ (RUR)";
			}
			case dtZAR:
			{
				return "R (ZAR)";
			}
			case dtPHP:
			{
				return "$ (PHP)";
			}
			case dtMYR:
			{
				return "(MYR)";
			}
			case dtBRL:
			{
				return "$ (BRL)";
			}
			case dtCNY:
			{
				return "Y (CNY)";
			}
			case dtPEN:
			{
				return "";
			}
			case dtDKK:
			{
				return "kr (DKK)";
			}
			case dtNOK:
			{
				return "kr (NOK)";
			}
			case dtSEK:
			{
				return "kr (SEK)";
			}
			case dtISK:
			{
				return "kr (ISK)";
			}
			case dtIDR:
			{
				return "Rp (IDR)";
			}
			case dtHNL:
			{
				return "";
			}
			case dtGHC:
			{
				return "";
			}
			case dtFJD:
			{
				return "";
			}
			case dtDefault:
			{
				return "";
			}
			case dtTTD:
			{
				return "";
			}
			case dtLKR:
			{
				return "";
			}
			case dtMAD:
			{
				return "";
			}
			case dtPAB:
			{
				return "";
			}
			case dtTND:
			{
				return "";
			}
			case dtBSD:
			{
				return "";
			}
			case dtCOP:
			{
				return "";
			}
			case dtVEB:
			{
				return "";
			}
			case dtEnd:
			{
				return "";
			}
			default:
			{
				return "";
			}
		}
	}
	
	public String getAmountString()
	{
		// Always formats with en-US rules, whatever the device locale, so 1234.5 becomes
		// "1,234.5". Default DecimalFormat rounding keeps at most three fraction digits.
		NumberFormat nf = NumberFormat.getInstance(new Locale("en", "US"));
		DecimalFormat df = (DecimalFormat)nf;
		return df.format(amount);
	}
	
	public void setAmount(String value)
	{
		// Null and "" both reset the amount to zero and mark it empty.
		if (value == null || value.length() == 0)
		{
			amount = new BigDecimal(0);
			empty = true;
		}
		else
		{
			NumberFormat nf = NumberFormat.getInstance(new Locale("en", "US"));
			DecimalFormat df = (DecimalFormat)nf;
			// Makes parse return a BigDecimal, which the cast below relies on; "1,234.50" parses
			// to 1234.50, with grouping accepted.
			df.setParseBigDecimal(true);

			// Parsing starts at index 0 and stops at the first character it cannot read, so "12.99
			// USD" gives 12.99. If nothing parses, the amount is zero and marked empty.
			amount = (BigDecimal)df.parse(value, new ParsePosition(0));
			empty = amount == null;
			if (empty) amount = new BigDecimal(0);
		}
	}

	public String getFormattedAmount()
	{
		if (empty)
		{
			return "";
		}
		// CLP and KRW are shown as whole numbers with no grouping, truncated by intValue, so
		// 1234.99 becomes "1234".
		if (currency == CurrencyType.dtCLP || currency == CurrencyType.dtKRW)
		{
			return String.format("%d", amount.intValue());
		}
		else
		{
			// Uses the device locale, so the same amount 12.5 shows as "12.50" under US English
			// and "12,50" under German.
			NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
			DecimalFormat df = (DecimalFormat)nf;
			
			// Always show at least two fraction digits
			df.setMinimumFractionDigits(2);
			return df.format(amount);
		}
	}
	
	public String getFormattedAmountWithSymbol()
	{
		if (empty)
		{
			return "";
		}
		// Most currencies get a prefix, SEK gets "kr" appended directly and ISK " kr"; any type
		// not listed falls to the default "$" prefix. For example EUR 12.5 in a US locale gives
		// "€12.50".
		switch (currency)
		{
			case dtCHF:
				return String.format("Fr %s", getFormattedAmount());
			case dtHKD:
			case dtAUD:
			case dtCAD:
			case dtMXP:
			case dtBRL:
			case dtSGD:
			case dtNZD:
			case dtUSD:
			case dtPHP:
			case dtARP:
				return String.format("$%s", getFormattedAmount());
			case dtEUR:
				return String.format("\u20ac%s", getFormattedAmount());
			case dtKRW:
				return String.format("%s", getFormattedAmount());
			case dtTWD:
				return String.format("$%s", getFormattedAmount());
			case dtJPY:
				return String.format("\u2022%s", getFormattedAmount());
			case dtCNY:
				return String.format("Y%s", getFormattedAmount());
			case dtGBP:
				return String.format("\u00a3%s", getFormattedAmount());
			case dtTRL:
				return String.format("\u00a3%s", getFormattedAmount());
			case dtCLP:
				return String.format("$%s", getFormattedAmount());
			case dtZAR:
				return String.format("R%s", getFormattedAmount());
			case dtILS:
				return String.format("$%s", getFormattedAmount());
			case dtMYR:
				return String.format("$%s", getFormattedAmount());
			case dtTHB:
				return String.format("B%s", getFormattedAmount());
			case dtSEK:
				return String.format("%skr", getFormattedAmount());
			case dtDKK:
			case dtNOK:
				return String.format("kr%s", getFormattedAmount());
			case dtISK:
				return String.format("%s kr", getFormattedAmount());
			case dtINR:
				return String.format("Rs %s", getFormattedAmount());
			case dtIDR:
				return String.format("Rp %s", getFormattedAmount());
			default:
				return String.format("$%s", getFormattedAmount());
		}
	}
	
	/**
	 * Also serves as the sort key for CountryComparator; types mapped to "" would sort before all
	 * named ones.
	 */
	public static String getCountryName(CurrencyType type)
	{
		switch (type)
		{
			case dtCLP:
			{
				return "Chile (Peso)";
			}
			case dtMXP:
			{
				return "Mexico (New Peso)";
			}
			case dtUSD:
			{
				return "United States (Dollar)";
			}
			case dtARP:
			{
				return "Argentina (Peso)";
			}
			case dtCAD:
			{
				return "Canada (Dollar)";
			}
			case dtEUR:
			{
				return "Europe (Euro)";
			}
			case dtGBP:
			{
				return "Great Britain (Pound)";
			}
			case dtJPY:
			{
				return "Japan (Yen)";
			}
			case dtILS:
			{
				return "Israel (Shekel)";
			}
			case dtAUD:
			{
				return "Australia (Dollar)";
			}
			case dtSGD:
			{
				return "Singapore (Dollar)";
			}
			case dtNZD:
			{
				return "New Zealand (Dollar)";
			}
			case dtTHB:
			{
				return "Thailand (Baht)";
			}
			case dtINR:
			{
				return "India (Rupee)";
			}
			case dtCHF:
			{
				return "Switzerland (Franc)";
			}
			case dtTRL:
			{
				return "Turkey (1 million Lira)";
			}
			case dtKRW:
			{
				return "South Korea (Won)";
			}
			case dtHKD:
			{
				return "Hong Kong (Dollar)";
			}
			case dtTWD:
			{
				return "Taiwan (Dollar)";
			}
			case dtRUR:
			{
				return "Russia (Rouble)";
			}
			case dtZAR:
			{
				return "South Africa (Rand)";
			}
			case dtPHP:
			{
				return "Philippines (Peso)";
			}
			case dtMYR:
			{
				return "Malaysia (Ringgit)";
			}
			case dtBRL:
			{
				return "Brazil (Real)";
			}
			case dtCNY:
			{
				return "China (Renminbi)";
			}
			case dtPEN:
			{
				return "";
			}
			case dtDKK:
			{
				return "Denmark (Krone)";
			}
			case dtNOK:
			{
				return "Norway (Krone)";
			}
			case dtSEK:
			{
				return "Sweden (Krona)";
			}
			case dtISK:
			{
				return "Iceland (Krona)";
			}
			case dtIDR:
			{
				return "Indonesia (Rupiah)";
			}
			case dtHNL:
			{
				return "";
			}
			case dtGHC:
			{
				return "";
			}
			case dtFJD:
			{
				return "";
			}
			case dtDefault:
			{
				return "";
			}
			case dtTTD:
			{
				return "";
			}
			case dtLKR:
			{
				return "";
			}
			case dtMAD:
			{
				return "";
			}
			case dtPAB:
			{
				return "";
			}
			case dtTND:
			{
				return "";
			}
			case dtBSD:
			{
				return "";
			}
			case dtCOP:
			{
				return "";
			}
			case dtVEB:
			{
				return "";
			}
			case dtEnd:
			{
				return "";
			}
			default:
			{
				return "";
			}
		}
	}

	/**
	 * None of the 30 listed types has an empty country name. The insertion order is irrelevant
	 * because the sort below sets the final order.
	 */
	public static ArrayList getSortedCurrencies()
	{
		ArrayList result = new ArrayList();
		
		result.add(CurrencyType.dtARP);
		result.add(CurrencyType.dtAUD);
		result.add(CurrencyType.dtBRL);
		result.add(CurrencyType.dtCAD);
		result.add(CurrencyType.dtCLP);
		result.add(CurrencyType.dtCNY);
		result.add(CurrencyType.dtDKK);
		result.add(CurrencyType.dtEUR);
		result.add(CurrencyType.dtGBP);
		result.add(CurrencyType.dtHKD);
		result.add(CurrencyType.dtISK);
		result.add(CurrencyType.dtINR);
		result.add(CurrencyType.dtIDR);
		result.add(CurrencyType.dtILS);
		result.add(CurrencyType.dtJPY);
		result.add(CurrencyType.dtMXP);
		result.add(CurrencyType.dtNZD);
		result.add(CurrencyType.dtNOK);
		result.add(CurrencyType.dtMYR);
		result.add(CurrencyType.dtPHP);
		result.add(CurrencyType.dtRUR);
		result.add(CurrencyType.dtSGD);
		result.add(CurrencyType.dtZAR);
		result.add(CurrencyType.dtKRW);
		result.add(CurrencyType.dtSEK);
		result.add(CurrencyType.dtCHF);
		result.add(CurrencyType.dtTWD);
		result.add(CurrencyType.dtTHB);
		result.add(CurrencyType.dtTRL);
		result.add(CurrencyType.dtUSD);
		
		// Sorting by country label puts, for example, "Europe (Euro)" between "Denmark (Krone)"
		// and "Great Britain (Pound)".
		Collections.sort(result, new CountryComparator());
		
		return result;
	}
}
