/*
 * Credit division markers; None has ordinal zero and EndGroup is last at five.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum CreditDivision
{
    CreditDivNone,
    CreditDivEpisode,
    CreditDivCrewCategory,
    CreditDivGroup,
    CreditDivTeam,
    CreditDivEndGroup
}
