/*
 * Sites a link can point at, with IDSiteNone first at ordinal zero.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum LinkSite
{
    IDSiteNone,
    IDSiteIMDB,
    IDSiteRottenTomatoes,
    IDSiteAppleTrailers,
    IDSiteKidsInMind,
    IDSiteFamilyStyle,
    IDSiteParentPreviews,
    IDSiteAllMovieGuide,
    IDSiteWikipedia,
    IDSiteYouTube,
    IDSiteMetacritic,
    IDSiteYahoo,
    IDSiteComingSoon,
    IDSiteSony,
    IDSiteMovieMistakes,
    IDSiteMovieCensorship,
    IDSiteDVDTalk,
    IDSiteDVDTown,
    IDSiteMovieGuide,
    IDSiteAboutDotCom,
    IDSiteMovieWeb,
    /**
     * IDSiteVideoDetective is last at ordinal 21; constants appended after it leave every earlier
     * ordinal unchanged.
     */
    IDSiteVideoDetective
}
