/*
 * Sort orders with ByTitle at ordinal zero; ByNone comes last, at fourteen.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum SortOrder
{
    ByTitle,
    ByCollectionNumber,
    ByReleaseDate,
    ByPurchaseDate,
    ByLastWatched,
    ByProdYear,
    ByMediaType,
    ByRating,
    ByRuntime,
    ByRandom,
    ByReview,
    ByGenre,
    ByCOO,
    ByPriority,
    ByNone
}
