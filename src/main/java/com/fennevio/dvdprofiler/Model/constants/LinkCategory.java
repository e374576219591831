/*
 * Nine link categories, None at ordinal zero and Other last at eight; the closing semicolon is
 * optional here.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum LinkCategory
{
    LinkCategoryNone,
    LinkCategoryOfficial,
    LinkCategoryFanSite,
    LinkCategoryTrailers,
    LinkCategoryReviews,
    LinkCategoryRatings,
    LinkCategoryGeneral,
    LinkCategoryGames,
    LinkCategoryOther;


}
