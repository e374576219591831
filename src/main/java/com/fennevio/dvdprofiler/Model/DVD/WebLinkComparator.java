/*
 * Sorts WebLinks by category ordinal, then within a category puts links whose site is IDSiteNone
 * before links with a site, then by display title ignoring case. compare casts both arguments to
 * WebLink.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import com.fennevio.dvdprofiler.Model.constants.LinkSite;

import java.util.Comparator;

public class WebLinkComparator implements Comparator {

    public WebLinkComparator() { }

    public int compareLinks(WebLink lhs, WebLink rhs)
    {
        int rv = -1;

        if(lhs.category.ordinal() < rhs.category.ordinal())
            rv = -1;
        else if(lhs.category.ordinal() > rhs.category.ordinal())
            rv = 1;
        else
        {
            // Example: within Reviews, a link with IDSiteNone sorts ahead of a Rotten Tomatoes
            // link regardless of titles.
            if(lhs.site != LinkSite.IDSiteNone && rhs.site == LinkSite.IDSiteNone)
                rv = 1;
            else if(lhs.site == LinkSite.IDSiteNone && rhs.site != LinkSite.IDSiteNone)
                rv = -1;
            else
                rv = lhs.getDisplayTitle().compareToIgnoreCase(rhs.getDisplayTitle());
        }

        return rv;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareLinks((WebLink) lhs, (WebLink)rhs);
    }
}
