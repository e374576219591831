/*
 * Choices for what a list row's subtext shows; None comes first at ordinal zero and each other
 * constant names one field.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum ListDisplaySubtextContent
{
    ListDisplaySubtextContentNone,
    ListDisplaySubtextContentMediaTypes,
    ListDisplaySubtextContentReleaseDate,
    ListDisplaySubtextContentProductionYear,
    ListDisplaySubtextContentRating,
    ListDisplaySubtextContentRuntime,
    ListDisplaySubtextContentGenres,
    ListDisplaySubtextContentCOO,
    ListDisplaySubtextContentCollectionNumber,
    ListDisplaySubtextContentPurchaseDate,
    ListDisplaySubtextContentReview,
    ListDisplaySubtextContentLastWatched,
    /**
     * LoanedTo and LoanDue sit together at ordinals 12 and 13, with Priority last at 14.
     */
    ListDisplaySubtextContentLoanedTo,
    ListDisplaySubtextContentLoanDue,
    ListDisplaySubtextContentPriority
}
