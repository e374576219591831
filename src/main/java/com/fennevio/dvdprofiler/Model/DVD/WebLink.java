/*
 * Models one web link for a DVD and ties its URL to a known site, a link category, a display name
 * and drawable icons. Three constructors fill the public fields: from a category alone, from a URL
 * plus title, or from an "L" XML element whose missing values are inferred from the URL.
 * siteForUrl is the core lookup; categoryFromUrl, siteNameForUrl and getSiteIcon all run it on the
 * URL, so they need a non-null url. getDisplayTitle and getFullUrl prepare the link for showing
 * and opening.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import com.fennevio.dvdprofiler.Model.constants.LinkCategory;
import com.fennevio.dvdprofiler.Model.constants.LinkSite;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebLink {
    public String title;
    public String url;
    public LinkCategory category = LinkCategory.LinkCategoryNone;
    /**
     * Only the XML constructor assigns site; links from the other two constructors keep
     * IDSiteNone, so WebLinkComparator treats them as site-less.
     */
    public LinkSite site = LinkSite.IDSiteNone;

    /**
     * True only for links built from a category alone, which leave url null.
     */
    public boolean  isPredefined;

    public WebLink(LinkCategory category)
    {
        super();
        // Title is the localized category name; for LinkCategoryNone categoryName yields "".
        title = categoryName(category);
        this.category = category;
        this.isPredefined = true;
    }

    public WebLink(String url, String title, LinkCategory category)
    {
        this.isPredefined = false;
        this.url = url;
        this.title = title;

        if(category == LinkCategory.LinkCategoryNone)
            this.category = categoryFromUrl(url);
        else
            this.category = category;
    }

    // XML-based weblinks are a little different because we store the site, title
    // and category along with the link.
    public WebLink(XmlPullParser parser) throws IOException, XmlPullParserException {

        // XmlPullParser.require throws XmlPullParserException unless the parser is on the start
        // tag of an "L" element.
        parser.require(XmlPullParser.START_TAG, null, "L");
        url = parser.getAttributeValue(null, "URL");
        title = parser.getAttributeValue(null, "D");
        // C and S hold enum ordinals, parsed with the None ordinal as the fallback and then used
        // as an index into values().
        category = LinkCategory.values()[AppContext.parseInt(parser.getAttributeValue(null, "C"),LinkCategory.LinkCategoryNone.ordinal())];
        site = LinkSite.values()[AppContext.parseInt(parser.getAttributeValue(null, "S"),LinkSite.IDSiteNone.ordinal())];

        // With no D attribute the name comes from the site table; an unrecognized URL gives "",
        // and getDisplayTitle then shows the url instead.
        if(title == null)
            title = siteNameForUrl(url);

        if(category == LinkCategory.LinkCategoryNone)
            category = categoryFromUrl(url);

        // The site is inferred only when S gave none, so a stored site takes precedence over the
        // URL match.
        if(site == LinkSite.IDSiteNone)
            site = siteForUrl(url);

        // Consume the link tag.
        while(parser.next() != XmlPullParser.END_TAG);
    }

    /**
     * Groups matched sites into categories; sites without a case here (Movie Mistakes,
     * Movie-censorship) and unmatched URLs fall through to LinkCategoryOther.
     */
    public static LinkCategory categoryFromUrl(String url)
    {
        switch(siteForUrl(url))
        {
            case IDSiteAboutDotCom:
            case IDSiteWikipedia:
            case IDSiteComingSoon:
            case IDSiteYahoo:
            case IDSiteMovieWeb:
            case IDSiteIMDB:    return LinkCategory.LinkCategoryGeneral;

            case IDSiteAppleTrailers:
            case IDSiteYouTube:
            case IDSiteVideoDetective:
                                return LinkCategory.LinkCategoryTrailers;

            case IDSiteRottenTomatoes:
            case IDSiteDVDTalk:
            case IDSiteDVDTown:
            case IDSiteMovieGuide:
            case IDSiteMetacritic:    return LinkCategory.LinkCategoryReviews;

            case IDSiteKidsInMind:
            case IDSiteFamilyStyle:
            case IDSiteParentPreviews:
                                return LinkCategory.LinkCategoryRatings;

            case IDSiteSony:   return LinkCategory.LinkCategoryOfficial;

            case IDSiteAllMovieGuide: return LinkCategory.LinkCategoryGeneral;
        }

        return LinkCategory.LinkCategoryOther;

    }

    /**
     * Returns -1 for LinkCategoryNone, which has no case.
     */
    private static int categoryIconResource(LinkCategory category)
    {
        int rv = -1;
        switch(category)
        {
            case LinkCategoryOfficial: rv = R.drawable.link_cat_official; break;
            case LinkCategoryFanSite:      rv = R.drawable.link_cat_fans; break;
            case LinkCategoryTrailers:      rv = R.drawable.link_cat_trailers; break;
            case LinkCategoryReviews:         rv = R.drawable.link_cat_reviews; break;
            case LinkCategoryRatings:          rv = R.drawable.link_cat_ratings; break;
            case LinkCategoryGeneral:          rv = R.drawable.link_cat_general; break;
            case LinkCategoryGames:          rv = R.drawable.link_cat_games; break;
            case LinkCategoryOther:          rv = R.drawable.link_cat_other; break;
        }

        return rv;
    }

    /**
     * Resolves the category's string resource through AppContext; LinkCategoryNone has no resource
     * and returns "".
     */
    public static String categoryName(LinkCategory category)
    {
        int resourceIndex = -1;
        switch(category)
        {
            case LinkCategoryOfficial:      resourceIndex = R.string.official_websites; break;
            case LinkCategoryFanSite:       resourceIndex = R.string.fan_sites; break;
            case LinkCategoryTrailers:      resourceIndex = R.string.trailers; break;
            case LinkCategoryReviews:       resourceIndex = R.string.reviews; break;
            case LinkCategoryRatings:       resourceIndex = R.string.ratings_information; break;
            case LinkCategoryGeneral:       resourceIndex = R.string.general_information; break;
            case LinkCategoryGames:         resourceIndex = R.string.games; break;
            case LinkCategoryOther:         resourceIndex = R.string.other; break;
        }

        return (resourceIndex < 0) ? "" : AppContext.getString2(resourceIndex);
    }

    /**
     * Names are fixed strings, not resources; IDSiteNone returns "".
     */
    public static String siteNameForUrl(String url)
    {
        String rv = "";

        switch(siteForUrl(url))
        {
            case IDSiteAboutDotCom:   rv = "About.com"; break;
            case IDSiteWikipedia:               rv = "Wikipedia"; break;
            case IDSiteComingSoon:            rv = "ComingSoon.net"; break;
            case IDSiteIMDB:          rv = "IMDb"; break;
            case IDSiteAppleTrailers:    rv = "iTunes Movie Trailers"; break;
            case IDSiteYouTube:       rv = "YouTube"; break;
            case IDSiteVideoDetective:  rv = "Video Detective"; break;
            case IDSiteRottenTomatoes:    rv = "Rotten Tomatoes"; break;
            case IDSiteDVDTalk:    rv = "DVD Talk"; break;
            case IDSiteDVDTown:           rv = "DVD Town"; break;
            case IDSiteMovieGuide:        rv = "All Movie"; break;
            case IDSiteMetacritic:    rv = "Metacritic"; break;
            case IDSiteKidsInMind:    rv = "Kids-In-Mind"; break;
            case IDSiteFamilyStyle:    rv = "Familystyle Film Guide"; break;
            case IDSiteParentPreviews:   rv = "Parent Previews"; break;
            case IDSiteSony:   rv = "Sony Pictures"; break;

            case IDSiteMovieWeb:   rv = "Movie Web"; break;
            case IDSiteYahoo:   rv = "Yahoo"; break;
            case IDSiteMovieCensorship:   rv = "Movie-censorship.com"; break;
            case IDSiteMovieMistakes:   rv = "Movie Mistakes"; break;
            case IDSiteAllMovieGuide:     rv = "All Movie"; break;
        }

        return rv;
    }

    /**
     * Matching runs on a lowercased copy with the scheme removed, so http and https URLs in any
     * case match alike; the first test that matches wins.
     */
    public static LinkSite siteForUrl(String url)
    {
        String lc = url.toLowerCase();

        // Chop the unnecessary starting parts off the url.
        if(lc.startsWith("http://"))
            lc = lc.substring(7);
        else if(lc.startsWith("https://"))
            lc = lc.substring(8);

        if(lc.startsWith("www.imdb.com/title/"))
            return LinkSite.IDSiteIMDB;
        else if(lc.startsWith("www.apple.com/trailers"))
            return LinkSite.IDSiteAppleTrailers;
        else if(lc.contains(".rottentomatoes.com/"))
            return LinkSite.IDSiteRottenTomatoes;
        else if(lc.startsWith("www.kids-in-mind.com/"))
            return LinkSite.IDSiteKidsInMind;
        else if(lc.startsWith("www.familystyle.com/"))
            return LinkSite.IDSiteFamilyStyle;
        else if(lc.startsWith("www.parentpreviews.com"))
            return LinkSite.IDSiteParentPreviews;
        else if(lc.startsWith("www.allmovieguide.com") || lc.startsWith("www.allmovie.com"))
            return LinkSite.IDSiteAllMovieGuide;
        else if(lc.contains("wikipedia.org/"))
            return LinkSite.IDSiteWikipedia;
        else if(lc.startsWith("www.youtube.com/"))
            return LinkSite.IDSiteYouTube;
        else if(lc.startsWith("www.metacritic.com/"))
            return LinkSite.IDSiteMetacritic;
        else if(lc.startsWith("movies.yahoo.com/"))
            return LinkSite.IDSiteYahoo;
        else if(lc.startsWith("www.comingsoon.net/"))
            return LinkSite.IDSiteComingSoon;
        else if(lc.startsWith("www.sonypictures.com/"))
            return LinkSite.IDSiteSony;
        else if(lc.startsWith("www.moviemistakes.com/"))
            return LinkSite.IDSiteMovieMistakes;
        else if(lc.startsWith("www.movie-censorship.com/"))
            return LinkSite.IDSiteMovieCensorship;
        else if(lc.startsWith("www.dvdtalk.com"))
            return LinkSite.IDSiteDVDTalk;
        else if(lc.startsWith("www.dvdtown.com/reviews/"))
            return LinkSite.IDSiteDVDTown;
        else if(lc.startsWith("www.dvdmg.com/"))
            return LinkSite.IDSiteMovieGuide;
        else if(lc.startsWith("movies.about.com/"))
            return LinkSite.IDSiteAboutDotCom;
        else if(lc.startsWith("www.movieweb.com/"))
            return LinkSite.IDSiteMovieWeb;
        else if(lc.startsWith("www.videodetective.com/"))
            return LinkSite.IDSiteVideoDetective;

        // Returned for any URL no test above matched.
        return LinkSite.IDSiteNone;
    }

    public String getFullUrl()
    {
        // add the http:// header.
        if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://") && !url.toLowerCase().startsWith("file://"))
            return String.format("http://%s", url);
        else
            return url;
    }

    public boolean isLocalFile()
    {
        return url.toLowerCase().startsWith("file://");
    }

    public String getDisplayTitle()
    {
        // Null or empty titles fall back to the raw url.
        return (title == null || title.length() == 0) ? url : title;
    }

    public int getSiteIcon()
    {
        int rv = -1;

        // Matches the url again on each call instead of reading the site field, so a site stored
        // from XML does not choose the icon.
        switch(siteForUrl(url))
        {
            case IDSiteIMDB:        rv = R.drawable.link_imdb; break;
            case IDSiteKidsInMind:      rv = R.drawable.link_kim; break;
            case IDSiteParentPreviews:     rv = R.drawable.link_pp; break;
            case IDSiteFamilyStyle: rv = R.drawable.link_fs; break;
            case IDSiteRottenTomatoes:        rv = R.drawable.link_rt; break;
            case IDSiteAppleTrailers:  rv = R.drawable.link_at; break;
            case IDSiteMetacritic:  rv = R.drawable.link_mc; break;
            case IDSiteYahoo: rv = R.drawable.link_yahoo; break;
            case IDSiteComingSoon:  rv = R.drawable.link_cs; break;
            case IDSiteAllMovieGuide:   rv = R.drawable.link_amg; break;
            case IDSiteYouTube:   rv = R.drawable.link_youtube; break;
            case IDSiteMovieMistakes:   rv = R.drawable.link_mm; break;
            case IDSiteMovieCensorship: rv = R.drawable.link_mcc; break;
            case IDSiteWikipedia:   rv = R.drawable.link_wiki; break;
            case IDSiteDVDTalk:          rv = R.drawable.link_dt; break;
            case IDSiteDVDTown:         rv = R.drawable.link_dtn; break;
            case IDSiteMovieGuide:          rv = R.drawable.link_dmg; break;
            case IDSiteAboutDotCom:          rv = R.drawable.link_a; break;
            case IDSiteMovieWeb:          rv = R.drawable.link_mw; break;
            case IDSiteSony:          rv = R.drawable.link_sony; break;
            case IDSiteVideoDetective:          rv = R.drawable.link_vd; break;

            // Unmatched URLs get a placeholder drawable rather than -1.
            default: rv = R.drawable.link_none; break;
        }

        return rv;
    }

    public int getCategoryIcon()
    {
        // Yields -1 for LinkCategoryNone.
        return categoryIconResource(category);
    }

}
