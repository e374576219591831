/*
 * Currency choices named by three-letter codes, bracketed by dtDefault at ordinal zero and dtEnd
 * last.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum CurrencyType
{
    dtDefault,
    dtARP,
    dtAUD,
    dtBSD,
    dtBRL,
    dtCAD,
    dtCLP,
    dtCNY,
    dtCOP,
    dtDKK,
    dtEUR,
    dtFJD,
    dtGHC,
    dtGBP,
    dtHNL,
    dtHKD,
    dtISK,
    dtINR,
    dtIDR,
    dtILS,
    dtJPY,
    dtMYR,
    dtMXP,
    dtMAD,
    dtNZD,
    dtNOK,
    dtPKR,
    dtPAB,
    dtPEN,
    dtPHP,
    dtRUR,
    dtSGD,
    dtZAR,
    dtKRW,
    dtLKR,
    dtSEK,
    dtCHF,
    dtTWD,
    dtTHB,
    dtTTD,
    dtTND,
    dtTRL,
    dtUSD,
    dtVEB,
    /**
     * dtEnd follows the last currency, so its ordinal, 44, equals the count of constants declared
     * before it.
     */
    dtEnd
}
