/*
 * Case type choices, with DVDCaseNone first at ordinal zero and the rest following in declaration
 * order.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum CaseType
{
    DVDCaseNone,
    DVDCaseKeepCase,
    DVDCaseSnapper,
    DVDCaseJewel,
    DVDCaseClamshell,
    DVDCaseDrawer,
    DVDCaseDigipak,
    DVDCaseCustom,
    DVDCaseSlipCase,
    DVDCaseEnvelope,
    DVDCaseSteelbook,
    DVDCaseHDSlim,
    DVDCaseTHINpak,
    DVDCaseHDKeepCase,

    /**
     * Digibook and Box follow HDKeepCase, taking ordinals 14 and 15.
     */
    DVDCaseDigibook,
    DVDCaseBox
}
