/*
 * Adult rating choices; declaration order fixes each constant's ordinal, with AdultRatingDefNone
 * at zero.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum AdultRating
{
    AdultRatingDefNone,
    AdultRatingDefAdult,
    AdultRatingDef16,
    AdultRatingDef17,
    AdultRatingDef18,
    AdultRatingDef19,
    AdultRatingDef20,
    AdultRatingDef21
}
