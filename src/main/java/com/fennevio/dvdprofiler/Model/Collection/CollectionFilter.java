/*
 * Represents one filter over a disc collection as a type, a comparison and a string value, and
 * turns it into an SQL WHERE fragment, a readable label or a binary record. buildWhereClause
 * switches on the type and builds a fragment against Z-prefixed columns, adding each LIKE pattern
 * to the caller's parameter list in placeholder order. How value is encoded depends on the type:
 * plain text or a number, a formatted date, or comma-separated ids whose names come from the
 * active database or the app settings. writeTo and readFrom must stay mirror images: both start
 * with the type and comparison ordinals, then a type-specific payload in which genre, tag and
 * custom media ids may travel as names and are resolved back to ids against the active database on
 * read.
 */
package com.fennevio.dvdprofiler.Model.Collection;

import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.constants.CollectionFilterComparison;
import com.fennevio.dvdprofiler.Model.constants.CollectionFilterType;
import com.fennevio.dvdprofiler.Model.sync.Rating;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.BinaryInputStream;
import com.fennevio.dvdprofiler.util.BinaryOutputStream;
import com.fennevio.dvdprofiler.util.AppContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CollectionFilter
{
    /**
     * The defaults pair up as a starts-with title filter, which is also what setDefaultComparison
     * picks for the title type.
     */
    public CollectionFilterType filterType = CollectionFilterType.CollectionFilterTypeTitle;
    public CollectionFilterComparison comparison = CollectionFilterComparison.CollectionFilterCompStartsWith;
    /**
     * Encoded per filterType: free text or a number for title, edition, year, runtime and
     * collection number; a date string for the date types; a single id for locality and country;
     * comma-separated ids for genres, tags and media; and comma-separated {cc;r;a;rv} groups for
     * ratings. Null means nothing has been chosen yet.
     */
    public String value;
    /**
     * Starts at -1; copyFrom, readFrom and writeTo never touch it.
     */
    public int index = -1;

    //	generate a where clause based on the collection filter
    public String buildWhereClause(ArrayList<String> parameters)
    {
        // Stays null for any type without a case below, such as the review type. Numbers are
        // formatted straight into the SQL, while text goes through ? placeholders whose values are
        // added to parameters. Most fragments end with a space so that several filters can be
        // concatenated.
        String where = null;
        String lbl;
        int intVal;

        switch (filterType)
        {
        case CollectionFilterTypeTitle:
	//	title compare OR original title compare
            if (comparison.equals(CollectionFilterComparison.CollectionFilterCompAnyOf))
            {
                // Any-of adds two patterns per column. value% matches a title that starts with the
                // value, and % value% matches a word inside it that starts with the value; e.g.
                // star gives star% and % star%. The four parameters are added in the same order as
                // the four placeholders.
                lbl = String.format("%s%%", value);
                parameters.add(lbl);
                lbl = String.format("%% %s%%", value);
                parameters.add(lbl);
                lbl = String.format("%s%%", value);
                parameters.add(lbl);
                lbl = String.format("%% %s%%", value);
                parameters.add(lbl);
                where = String.format("((ZTitle LIKE ?) OR (ZTitle LIKE ?) OR (ZOriginalTitle LIKE ?) OR (ZOriginalTitle LIKE ?)) ");
            }
            else
            {
                // Contains wraps the value in % on both sides, and every other comparison becomes
                // a starts-with pattern. The same pattern is added twice, once for each column.
                if (comparison.equals(CollectionFilterComparison.CollectionFilterCompContains))
                    lbl = String.format("%%%s%%", value);
                else
                    lbl = String.format("%s%%", value);
                parameters.add(lbl);
                parameters.add(lbl);
                where = String.format("((ZTitle LIKE ?) OR (ZOriginalTitle LIKE ?)) ");
            }

            break;

        case CollectionFilterTypeProdYear:

            // A year that doesn't parse becomes -1. Any comparison other than less-than or
            // equal-to falls through to greater-than.
            intVal = AppContext.parseInt(value, -1);
            if (comparison.equals(CollectionFilterComparison.CollectionFilterCompLessThan))
                where = String.format("(ZProductionYear < %d) ", intVal);
            else if (comparison.equals(CollectionFilterComparison.CollectionFilterCompEqualTo))
                where = String.format("(ZProductionYear == %d) ", intVal);
            else
                where = String.format("(ZProductionYear > %d) ", intVal);
            break;

        case CollectionFilterTypeGenres:
	//	check the genre list
            List<String> lst = new ArrayList<String>(Arrays.asList(value.split(",")));
            StringBuilder builder = new StringBuilder();
            for (String str : lst)
	//	loop, generate the compare
            {
                intVal = AppContext.parseInt(str, -1);
                // The first item opens the outer parenthesis instead of adding a joiner.
                if (builder.length() == 0)
                    builder.append("(");
                else if (comparison.equals(CollectionFilterComparison.CollectionFilterCompContainsAll) || (comparison.equals(CollectionFilterComparison.CollectionFilterCompNoneOf)))
                    builder.append(" AND ");
                else
                    builder.append(" OR ");
                // None-of requires the id to be absent from every slot, so the AND-joined tests
                // exclude a profile that has any listed genre.
                if (comparison.equals(CollectionFilterComparison.CollectionFilterCompNoneOf))
                    builder.append(String.format("((ZGenre1<>%d) AND (ZGenre2<>%d) AND (ZGenre3<>%d) AND (ZGenre4<>%d) AND (ZGenre5<>%d)) ", intVal,intVal,intVal,intVal,intVal));
                else
                    builder.append(String.format("((ZGenre1=%d) OR (ZGenre2=%d) OR (ZGenre3=%d) OR (ZGenre4=%d) OR (ZGenre5=%d)) ", intVal,intVal,intVal,intVal,intVal));
            }
            // The outer parenthesis is closed only if one was opened.
            if (builder.length() > 0)
                builder.append(") ");
            where = builder.toString();
            break;

        case CollectionFilterTypeRuntime:
            // Same three-way pattern as the production year, applied to running time.
            intVal = AppContext.parseInt(value, -1);
            if (comparison.equals(CollectionFilterComparison.CollectionFilterCompLessThan))
                where = String.format("(ZRunningTime < %d) ", intVal);
            else if (comparison.equals(CollectionFilterComparison.CollectionFilterCompEqualTo))
                where = String.format("(ZRunningTime == %d) ", intVal);
            else
                where = String.format("(ZRunningTime > %d) ", intVal);
            break;

        case CollectionFilterTypeCollNum:
            // Unlike the other numeric types, a value that doesn't parse becomes 0 here.
            intVal = AppContext.parseInt(value, 0);
            if (comparison.equals(CollectionFilterComparison.CollectionFilterCompLessThan))
            {
                // A nonzero less-than bound also requires a positive number, so profiles whose
                // collection number is 0 or below are left out; e.g. 10 gives ((ZCollectionNumber
                // < 10) AND (ZCollectionNumber > 0)). A bound of 0 keeps the plain test.
                if (intVal == 0)
                    where = String.format("(ZCollectionNumber < %d) ", intVal);
                else
                    where = String.format("((ZCollectionNumber < %d) AND (ZCollectionNumber > 0)) ", intVal);
            }
            else if (comparison.equals(CollectionFilterComparison.CollectionFilterCompEqualTo))
                where = String.format("(ZCollectionNumber == %d) ", intVal);
            else
                where = String.format("(ZCollectionNumber > %d) ", intVal);

            break;

        case CollectionFilterTypeLocality:
            // value holds one locality id. Equal-to matches it, and every other comparison
            // excludes it.
            intVal = AppContext.parseInt(value, -1);
            if (comparison.equals(CollectionFilterComparison.CollectionFilterCompEqualTo))
                where = String.format("(ZLocality == %d) ", intVal);
            else
                where = String.format("(ZLocality != %d) ", intVal);
            break;

        case CollectionFilterTypeCOO:
            // Same equal or not-equal choice as locality, on the country of origin id.
            intVal = AppContext.parseInt(value, -1);
            if (comparison.equals(CollectionFilterComparison.CollectionFilterCompEqualTo))
                where = String.format("(ZCountryOfOrigin == %d) ", intVal);
            else
                where = String.format("(ZCountryOfOrigin != %d) ", intVal);
            break;

        case CollectionFilterTypeReleased:
            // The date string is parsed with AppContext.parseDateLong and compared as
            // Date.getTime() milliseconds. Comparisons other than before and on become after.
            Date d = AppContext.parseDateLong(value);
            if (comparison.equals(CollectionFilterComparison.CollectionFilterCompBefore))
                where = String.format("(ZDVDReleaseDate < %d) ", d.getTime());
            else if (comparison.equals(CollectionFilterComparison.CollectionFilterCompOn))
                where = String.format("(ZDVDReleaseDate == %d) ", d.getTime());
            else
                where = String.format("(ZDVDReleaseDate > %d) ", d.getTime());
            break;

        case CollectionFilterTypePurchased:
            // Same as the release date, on the purchase date column.
            Date d2 = AppContext.parseDateLong(value);
            if (comparison.equals(CollectionFilterComparison.CollectionFilterCompBefore))
                where = String.format("(ZPurchaseDate < %d) ", d2.getTime());
            else if (comparison.equals(CollectionFilterComparison.CollectionFilterCompOn))
                where = String.format("(ZPurchaseDate == %d) ", d2.getTime());
            else
                where = String.format("(ZPurchaseDate > %d) ", d2.getTime());
            break;

        case CollectionFilterTypeLastWatched:
            // value is parsed only when it is non-null. Before and after compare against the
            // parsed date, ever matches any date later than AppContext.getEpochDate, and the
            // remaining comparison matches exactly that epoch date.
            Date d3 = null;
            if (value != null)
                d3 = AppContext.parseDateLong(value);
            if (comparison.equals(CollectionFilterComparison.CollectionFilterCompBefore))
                where = String.format("(ZLastWatched < %d) ", d3.getTime());
            else if (comparison.equals(CollectionFilterComparison.CollectionFilterCompAfter))
                where = String.format("(ZLastWatched > %d) ", d3.getTime());
            else if (comparison.equals(CollectionFilterComparison.CollectionFilterCompEver))
                where = String.format("(ZLastWatched > %d) ", AppContext.getEpochDate().getTime());
            else
                where = String.format("(ZLastWatched == %d) ", AppContext.getEpochDate().getTime());
            break;

        case CollectionFilterTypeRating:

            // Each comma-separated entry has the form {cc;r;a;rv}. The braces are stripped and the
            // four ;-separated numbers are matched against locality, rating system, rating age and
            // rating variant; e.g. {1;2;3;0} with any-of gives ((ZLocality=1) AND
            // (ZRatingSystem=2) AND (ZRatingAge=3) AND (ZRatingVariant=0)).
            List<String> lst2 = new ArrayList<String>(Arrays.asList(value.split(",")));
            StringBuilder builder2 = new StringBuilder();
            for (String str : lst2)
            {
                // Only none-of joins entries with AND; any-of and the other comparisons use OR.
                if (builder2.length() == 0)
                    builder2.append("(");
                else if (comparison.equals(CollectionFilterComparison.CollectionFilterCompNoneOf))
                    builder2.append(" AND ");
                else
                    builder2.append(" OR ");

                String[] items = str.replace("{", "").replace("}", "").split(";");
                // An entry that does not split into exactly four parts adds no test of its own.
                if (items.length == 4)
                {
                    int cc = AppContext.parseInt(items[0],-1);
                    int r = AppContext.parseInt(items[1],-1);
                    int a = AppContext.parseInt(items[2],-1);
                    int rv = AppContext.parseInt(items[3],-1);
                    // Any-of needs all four fields to be equal. Otherwise the negation is used,
                    // where at least one field differs, so with the AND joiner each listed rating
                    // is excluded.
                    if (comparison.equals(CollectionFilterComparison.CollectionFilterCompAnyOf))
                        builder2.append(String.format("((ZLocality=%d) AND (ZRatingSystem=%d) AND (ZRatingAge=%d) AND (ZRatingVariant=%d)) ", cc, r, a, rv));
                    else
                        builder2.append(String.format("((ZLocality<>%d) OR (ZRatingSystem<>%d) OR (ZRatingAge<>%d) OR (ZRatingVariant<>%d)) ", cc, r, a, rv));
                }
            }
            if (builder2.length() > 0)
                builder2.append(") ");
            where = builder2.toString();
            break;

        case CollectionFilterTypeTags:
            // Tags are resolved up front to a list of UPCs through the active database, passing
            // false for contains-all and true for the other comparisons. The fragment then tests
            // ZUPC membership in that list, and none-of wraps the test in NOT.
            ArrayList<String> upcs = null;
            if (comparison.equals(CollectionFilterComparison.CollectionFilterCompContainsAll))
                upcs = AppContext.getActiveDatabase().getProfileIdsForTags(value, false);
            else
                upcs = AppContext.getActiveDatabase().getProfileIdsForTags(value, true);
            if (comparison.equals(CollectionFilterComparison.CollectionFilterCompNoneOf))
                where = String.format("(NOT (ZUPC IN %s)) ", AppContext.toSqlInList(upcs));
            else
                where = String.format("(ZUPC IN %s) ", AppContext.toSqlInList(upcs));
            break;

        case CollectionFilterTypeMedia:
            // Media ids are comma-separated. -1, -2 and -3 select the built-in DVD, Blu-ray and HD
            // DVD flag columns, and any other id is a custom media type matched against
            // ZMediaTypeCustom. The joiners follow the genre rule: AND for contains-all and
            // none-of, OR otherwise.
            List<String> lst3 = new ArrayList<String>(Arrays.asList(value.split(",")));
            StringBuilder builder3 = new StringBuilder();
            for (String str : lst3)
            //	loop, generate the compare
            {
                intVal = AppContext.parseInt(str, -1);
                if (builder3.length() == 0)
                    builder3.append("(");
                else if (comparison.equals(CollectionFilterComparison.CollectionFilterCompContainsAll) || (comparison.equals(CollectionFilterComparison.CollectionFilterCompNoneOf)))
                    builder3.append(" AND ");
                else
                    builder3.append(" OR ");
                	// None-of uses != on each flag or custom id, so the AND-joined tests exclude
                	// every listed media type.
                	switch (intVal)
                {
                case -1:
                	if (comparison.equals(CollectionFilterComparison.CollectionFilterCompNoneOf))
	                	builder3.append("(ZMediaTypeDVD != 1) ");
                	else
                		builder3.append("(ZMediaTypeDVD == 1) ");
                    break;
                case -2:
                	if (comparison.equals(CollectionFilterComparison.CollectionFilterCompNoneOf))
	                	builder3.append("(ZMediaTypeBD != 1) ");
                	else
                		builder3.append("(ZMediaTypeBD == 1) ");
                    break;
                case -3:
                	if (comparison.equals(CollectionFilterComparison.CollectionFilterCompNoneOf))
	                	builder3.append("(ZMediaTypeHDDVD != 1) ");
                	else
                		builder3.append("(ZMediaTypeHDDVD == 1) ");
                    break;
                default:
                	if (comparison.equals(CollectionFilterComparison.CollectionFilterCompNoneOf))
	                	builder3.append(String.format("(ZMediaTypeCustom != %d) ", intVal));
                	else
                		builder3.append(String.format("(ZMediaTypeCustom == %d) ", intVal));
                	break;
                }
            }
            if (builder3.length() > 0)
                builder3.append(") ");
            where = builder3.toString();
            break;
            
        case CollectionFilterTypeEdition:
                // Same pattern choice as the title filter, but only against the edition column, so
                // just one parameter is added.
                if (comparison.equals(CollectionFilterComparison.CollectionFilterCompContains))
                    lbl = String.format("%%%s%%", value);
                else
                    lbl = String.format("%s%%", value);
                parameters.add(lbl);
                where = String.format("(ZEdition LIKE ?) ");
                break;
                
        case CollectionFilterTypeLoaned:
        	// Overdue means loaned out with a due date earlier than AppContext.getToday(). Any
        	// comparison other than loaned or overdue matches items that are not loaned out.
        	if (comparison.equals(CollectionFilterComparison.CollectionFilterCompLoaned))
        		where = "(ZIsLoanedOut == 1)";
        	else if (comparison.equals(CollectionFilterComparison.CollectionFilterCompOverdue))
        		where = String.format("((ZIsLoanedOut=1) AND (ZLoanDue<%d))", AppContext.getToday().getTime());
        	else
        		where = "(ZIsLoanedOut == 0)";
        	break;

        }
        return where;
    }

    //	build a value string
    public String getDisplayValue(boolean prompt)
    {
        String data = null;
        int x;

        // With no value yet, the prompt flag chooses between the localized select prompt and an
        // empty string.
        if (value == null)
        {
            if (prompt)
                return AppContext.getString2(R.string.select);
            return "";
        }

        // Id-list and lookup types are turned into names. Every other type shows value as stored,
        // such as the raw date string or the entered number.
        switch (filterType)
        {
        case CollectionFilterTypeGenres:
            //	check the genre list
            data = getItemNames();
            break;

        case CollectionFilterTypeLocality:
            x = AppContext.parseInt(value, -1);
            // value is a single id, and its description comes from the app's search settings.
            data = AppContext.getInstance2().searchSettings.getDescription(x);
            break;

        case CollectionFilterTypeCOO:
            x = AppContext.parseInt(value, -1);
            data = AppContext.getInstance2().coosData.getDescriptionById(x);
            break;

        case CollectionFilterTypeRating:
            data = getRatingNames();
            break;

        case CollectionFilterTypeTags:
            data = getLeafNames();
            break;
            
        case CollectionFilterTypeMedia:
            data = getMediaTypeNames();
            break;

        default:
            data = value;
        }

        return data;
    }

    //	initialize any default values
    public void resetValue()
    {
        // Types not listed below, such as genres, rating, tags, media, locality, country, loaned
        // and review, keep a null value, which getDisplayValue shows as the select prompt.
        value = null;
        switch (filterType)
        {
        case CollectionFilterTypeTitle:
        case CollectionFilterTypeProdYear:
        case CollectionFilterTypeRuntime:
        case CollectionFilterTypeCollNum:
        case CollectionFilterTypeEdition:
            value = "";
            break;

        case CollectionFilterTypeReleased:
        case CollectionFilterTypePurchased:
        case CollectionFilterTypeLastWatched:
            // Date types start at today, formatted with AppContext.formatDateLong.
            value = AppContext.formatDateLong(AppContext.getToday());
            break;
        }
    }

    public void copyFrom(CollectionFilter collectionFilter)
    {
        // Copies the type, comparison and value only; index keeps its current value.
        filterType = collectionFilter.filterType;
        comparison = collectionFilter.comparison;
        value = collectionFilter.value;
    }

    //	describe the filter as type, comparison and (where applicable) value
    public String getDescription()
    {
        // Ever and never need no value, so the description stops after the comparison label.
        // Otherwise it reads type, then comparison, then value, e.g. the title label, the
        // starts-with label and the entered text.
        String lbl = getDisplayValue(false);
        if (lbl == null || comparison.equals(CollectionFilterComparison.CollectionFilterCompEver) || comparison.equals(CollectionFilterComparison.CollectionFilterCompNever))
            return String.format("%s %s", getTypeLabel(filterType), getComparisonLabel(comparison));
        else
            return String.format("%s %s %s", getTypeLabel(filterType), getComparisonLabel(comparison), lbl);
    }

    //	write genre ids to the segment
    public void writeShortIds(BinaryOutputStream ms) throws IOException
    {
        // Writes the entry count, then a flag for each entry. A true flag is followed by the id as
        // a short when the id is at most 0x001d; a false flag is followed by the name from the
        // collection holder. An entry that doesn't parse becomes -1 and takes the short path.
        List<String> lst = new ArrayList<String>(Arrays.asList(value.split(",")));
        short newId;
        ms.writeInt(lst.size());
        for (String chk : lst)
        {
            newId = AppContext.parseShort(chk, (short) -1);
            if (newId <= 0x001d)
            {
                ms.writeBoolean(true);
                ms.writeShort(newId);
            } else
            {
                ms.writeBoolean(false);
                ms.writeString(AppContext.getActiveDatabase().getCollectionHolder().getNameById(newId));
            }
        }
    }

    //	read short id's from the segment
    public void readShortIds(BinaryInputStream ms) throws IOException
    {
        // Mirrors writeShortIds. A true flag means a literal short, and a false flag means a name
        // that is resolved back to an id through the collection holder and narrowed to short. Only
        // ids above 0 are kept, so a -1 entry is dropped; the result is a comma-joined list such
        // as 3,7.
        StringBuilder builder = new StringBuilder();
        int cnt = ms.readInt();
        short id;
        for (int i = 0; i < cnt; i++)
        {
            if (ms.readBoolean())
                id = ms.readShort();
            else
                id = (short) AppContext.getActiveDatabase().getCollectionHolder().getIdByName(ms.readString());
            if (id > 0)
            {
                if (builder.length() > 0)
                    builder.append(",");
                builder.append(String.format("%d", id));
            }
        }
        value = builder.toString();
    }

    //	read int id's from the segment
    public void readIntIds(BinaryInputStream ms) throws IOException
    {
        // Mirrors writeIntIds. A true flag carries a built-in media id as a short, and a false
        // flag carries a custom media type name that is looked up in the active database. Every id
        // except 0 is kept, so the negative built-in ids survive.
        StringBuilder builder = new StringBuilder();
        int cnt = ms.readInt();
        int id;
        for (int i = 0; i < cnt; i++)
        {
            if (ms.readBoolean())
                id = (int)ms.readShort();
            else
                id = AppContext.getActiveDatabase().getCustomMediaTypeList().getIdByName(ms.readString());
            if (id != 0)
            {
                if (builder.length() > 0)
                    builder.append(",");
                builder.append(String.format("%d", id));
            }
        }
        value = builder.toString();
    }

    //	read name id's from the segment
    public void readNamedIds(BinaryInputStream ms) throws IOException
    {
        // Each tag arrives as its path and is mapped back to an id with getTagId. Only ids of 0 or
        // above are kept, so a name that the active database doesn't know is dropped.
        StringBuilder builder = new StringBuilder();
        int cnt = ms.readInt();
        int id;
        for (int i = 0; i < cnt; i++)
        {
            String nm = ms.readString();
            id = AppContext.getActiveDatabase().getTagId(nm);
            if (id >= 0)
            {
                if (builder.length() > 0)
                    builder.append(",");
                builder.append(String.format("%d", id));
            }
        }
        value = builder.toString();
    }

    //	write names to the segment
    public void writeNames(BinaryOutputStream ms) throws IOException
    {
        // Writes the count, then the full tag path for each id, which is the form that
        // readNamedIds resolves back. An id that doesn't parse becomes 0.
        List<String> lst = new ArrayList<String>(Arrays.asList(value.split(",")));
        ms.writeInt(lst.size());
        int id;
        for (String chk : lst)
        {
        	id = AppContext.parseInt(chk, 0);
            ms.writeString(AppContext.getActiveDatabase().getTagPath(id));
        }
    }

    //	write int id's to the segment
    public void writeIntIds(BinaryOutputStream ms) throws IOException
    {
        // Negative ids, the built-in media types, go out as flagged shorts. Zero and positive ids
        // are written as custom media type names, and an entry that doesn't parse becomes 0 and
        // takes the name path.
        List<String> lst = new ArrayList<String>(Arrays.asList(value.split(",")));
        int newId;
        ms.writeInt(lst.size());
        for (String chk : lst)
        {
        	newId = AppContext.parseInt(chk, 0);
            if (newId < 0)
            {
                ms.writeBoolean(true);
                ms.writeShort((short)newId);
            } else
            {
                ms.writeBoolean(false);
                ms.writeString(AppContext.getActiveDatabase().getCustomMediaTypeList().getNameById(newId));
            }
        }
    }

    //	get the human readable text from the saved id's
    public String getItemNames()
    {
        StringBuilder builder = new StringBuilder();
        int x;
        String str;

        // Genre ids become names through DVDProfile.getGenreName, joined with a comma and a space.
        // An id with no name adds nothing, but its separator is still written.
        List<String> lst = new ArrayList<String>(Arrays.asList(value.split(",")));

        for (int index = 0; index < lst.size(); index++)
        {
            if (index > 0)
                builder.append(", ");
            x = AppContext.parseInt(lst.get(index), 0);
            str = DVDProfile.getGenreName(x);
            if (str != null)
                builder.append(str);

        }
        return builder.toString();
    }
    
    //	get the last path part of each saved tag
    public String getLeafNames()
    {
        StringBuilder builder = new StringBuilder();
        int x;

        // Each id is mapped to its full tag path, and only the segment after the last slash is
        // shown; e.g. the path Movies/Action shows Action.
        List<String> lst = new ArrayList<String>(Arrays.asList(value.split(",")));
        for (int index = 0; index < lst.size(); index++)
        {
	        if (index > 0)
	        	builder.append(", ");
	        x = AppContext.parseInt(lst.get(index), 0);
	        String fullName = AppContext.getActiveDatabase().getTagPath(x);
	        String[] names = fullName.split("/");
	        if ((names != null) && (names.length > 0))
	        	builder.append(names[names.length-1]);
        }
        return builder.toString();
    }
    
    //	get the human readable text from the saved id's
    public String getMediaTypeNames()
    {
        StringBuilder builder = new StringBuilder();
        int x;
        String nm;

        List<String> lst = new ArrayList<String>(Arrays.asList(value.split(",")));
        for (int index = 0; index < lst.size(); index++)
        {
            nm = "";
            x = AppContext.parseInt(lst.get(index), 0);
            if (index > 0)
            	builder.append(", ");
            
            // -1, -2 and -3 map to the localized built-in names, the same ids that
            // buildWhereClause treats as the DVD, Blu-ray and HD DVD flags. Any other id comes
            // from the custom media type list.
            switch (x)
	        {
            case -1:
				nm = AppContext.getString2(R.string.dvd);
	            break;
            case -2:
				nm = AppContext.getString2(R.string.blu_ray);
	            break;
            case -3:
				nm = AppContext.getString2(R.string.hd_dvd);
	            break;
            default:
				nm = AppContext.getActiveDatabase().getCustomMediaTypeList().getNameById(x);
            	break;
	        }
            builder.append(nm);

        }
        return builder.toString();
    }
    
    /**
     * Parses the same {cc;r;a;rv} entries as the rating where clause and looks up each one with
     * searchSettings.findRating. An entry that is malformed or matches no rating is skipped, and a
     * matched rating whose name is null or empty shows as NR.
     */
    public String getRatingNames()
    {
        StringBuilder builder = new StringBuilder();
        int cc;
        int r;
        int a;
        int rv;
        Rating rt;

        List<String> lst = new ArrayList<String>(Arrays.asList(value.split(",")));
        for (int index = 0; index < lst.size(); index++)
	    {
		    String[] items = lst.get(index).replace("{", "").replace("}", "").split(";");

		    if (items.length == 4)
		    {
		    	cc = AppContext.parseInt(items[0],-1);
		        r = AppContext.parseInt(items[1],-1);
		        a = AppContext.parseInt(items[2],-1);
		        rv = AppContext.parseInt(items[3],-1);
	            rt = AppContext.getInstance2().searchSettings.findRating(cc,r,a,rv);
	            if (rt != null)
	            {
	            	// The separator depends on the entry's position in the list, not on how many
	            	// names were written, so a skipped first entry still puts a comma before the
	            	// next name.
	            	if (index > 0)
	                	builder.append(", ");
	            	if ((rt.name != null) && (rt.name.length() != 0))
	            		builder.append(rt.name);
	            	else
	            		builder.append("NR");
	            }
		    }
	    }
        return builder.toString();
    }
    
    public void readFrom(BinaryInputStream ms) throws IOException
    {
        // Reads what writeTo writes: the type and comparison as enum ordinals stored in shorts,
        // then the payload for the type. Because ordinals are stored, reordering or inserting enum
        // constants changes what existing data decodes to, and an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        filterType = CollectionFilterType.values()[ms.readShort()];
        comparison = CollectionFilterComparison.values()[ms.readShort()];
        switch (filterType)
        {
        case CollectionFilterTypeGenres:
            readShortIds(ms);
            break;
        case CollectionFilterTypeTags:
            readNamedIds(ms);
            break;
        case CollectionFilterTypeMedia:
            readIntIds(ms);
            break;
        default:
            value = ms.readString();
        }
    }

    public void writeTo(BinaryOutputStream ms) throws IOException
    {
        // The field order must match readFrom. Genres, tags and media use their own id encodings,
        // and every other type writes value as a plain string.
        ms.writeShort((short)filterType.ordinal());
        ms.writeShort((short)comparison.ordinal());
        switch (filterType)
        {
        case CollectionFilterTypeGenres:
            writeShortIds(ms);
            break;
        case CollectionFilterTypeTags:
            writeNames(ms);
            break;
        case CollectionFilterTypeMedia:
            writeIntIds(ms);
            break;
        default:
            ms.writeString(value);
        }
    }

    static public String getTypeLabel(CollectionFilterType filterType)
    {
        String name = "";

        // Gives the localized label for the type, or an empty string for a type with no case.
        switch (filterType)
        {
        case CollectionFilterTypeTitle:
            name = AppContext.getString2(R.string.title);
            break;
        case CollectionFilterTypeProdYear:
            name = AppContext.getString2(R.string.production_year);
            break;
        case CollectionFilterTypeGenres:
            name = AppContext.getString2(R.string.genres);
            break;
        case CollectionFilterTypeRuntime:
            name = AppContext.getString2(R.string.run_time);
            break;
        case CollectionFilterTypeCollNum:
            name = AppContext.getString2(R.string.collection_number);
            break;
        case CollectionFilterTypeLocality:
            name = AppContext.getString2(R.string.locality);
            break;
        case CollectionFilterTypeCOO:
            name = AppContext.getString2(R.string.country_of_origin);
            break;
        case CollectionFilterTypeReleased:
            name = AppContext.getString2(R.string.release_date);
            break;
        case CollectionFilterTypePurchased:
            name = AppContext.getString2(R.string.purchase_date);
            break;
        case CollectionFilterTypeLastWatched:
            name = AppContext.getString2(R.string.last_watched);
            break;
        case CollectionFilterTypeReview:
            name = AppContext.getString2(R.string.review);
            break;
        case CollectionFilterTypeRating:
            name = AppContext.getString2(R.string.rating);
            break;
        case CollectionFilterTypeTags:
            name = AppContext.getString2(R.string.tags);
            break;

        case CollectionFilterTypeMedia:
            name = AppContext.getString2(R.string.media_type);
            break;

        case CollectionFilterTypeEdition:
            name = AppContext.getString2(R.string.edition);
            break;
            
        case CollectionFilterTypeLoaned:
            name = AppContext.getString2(R.string.loaned);
            break;
        }
        return name;
    }

    static public String getComparisonLabel(CollectionFilterComparison comparison)
    {
        String name = "";

        // Gives the localized label for the comparison, or an empty string if it has no case.
        // Contains-any and any-of use separate string resources.
        switch (comparison)
        {
        case CollectionFilterCompStartsWith:
            name = AppContext.getString2(R.string.starts_with);
            break;
        case CollectionFilterCompContains:
            name = AppContext.getString2(R.string.contains);
            break;
        case CollectionFilterCompEqualTo:
            name = AppContext.getString2(R.string.equal_to);
            break;
        case CollectionFilterCompLessThan:
            name = AppContext.getString2(R.string.less_than);
            break;
        case CollectionFilterCompGreaterThan:
            name = AppContext.getString2(R.string.greater_than);
            break;
        case CollectionFilterCompContainsAll:
            name = AppContext.getString2(R.string.all_of_);
            break;
        case CollectionFilterCompContainsAny:
            name = AppContext.getString2(R.string.any_of_);
            break;
        case CollectionFilterCompNotEqualTo:
            name = AppContext.getString2(R.string.not);
            break;
        case CollectionFilterCompBefore:
            name = AppContext.getString2(R.string.before);
            break;
        case CollectionFilterCompOn:
            name = AppContext.getString2(R.string.on);
            break;
        case CollectionFilterCompAfter:
            name = AppContext.getString2(R.string.after);
            break;
        case CollectionFilterCompEver:
            name = AppContext.getString2(R.string.ever);
            break;
        case CollectionFilterCompNever:
            name = AppContext.getString2(R.string.never);
            break;
        case CollectionFilterCompAnyOf:
            name = AppContext.getString2(R.string.any_of);
            break;
        case CollectionFilterCompNoneOf:
            name = AppContext.getString2(R.string.none_of);
            break;
        case CollectionFilterCompLoaned:
            name = AppContext.getString2(R.string._loaned_out);
            break;
        case CollectionFilterCompNotLoaned:
            name = AppContext.getString2(R.string._not_loaned_out);
            break;
        case CollectionFilterCompOverdue:
            name = AppContext.getString2(R.string._overdue);
            break;
        }
        return name;
    }

    //	set a default comparison available to the filter type
    public void setDefaultComparison()
    {
        // Gives text types starts-with, numbers less-than, id lists any-of, single lookups
        // equal-to, dates before and the loan type loaned. The review type keeps whatever
        // comparison it already had.
        switch (filterType)
        {
        case CollectionFilterTypeTitle:
        case CollectionFilterTypeEdition:
            comparison = CollectionFilterComparison.CollectionFilterCompStartsWith;
            break;

        case CollectionFilterTypeProdYear:
        case CollectionFilterTypeRuntime:
        case CollectionFilterTypeCollNum:
            comparison = CollectionFilterComparison.CollectionFilterCompLessThan;
            break;

        case CollectionFilterTypeGenres:
        case CollectionFilterTypeRating:
        case CollectionFilterTypeTags:
        case CollectionFilterTypeMedia:
            comparison = CollectionFilterComparison.CollectionFilterCompAnyOf;
            break;

        case CollectionFilterTypeLocality:
        case CollectionFilterTypeCOO:
            comparison = CollectionFilterComparison.CollectionFilterCompEqualTo;
            break;

        case CollectionFilterTypeReleased:
        case CollectionFilterTypePurchased:
        case CollectionFilterTypeLastWatched:
            comparison = CollectionFilterComparison.CollectionFilterCompBefore;
            break;
            
        case CollectionFilterTypeLoaned:
        	comparison = CollectionFilterComparison.CollectionFilterCompLoaned;
        	break;
        }
    }
}
