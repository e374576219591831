/*
 * Fields a collection filter can test, sixteen in all, with Title at ordinal zero and Loaned last
 * at fifteen.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum CollectionFilterType
{
    CollectionFilterTypeTitle,
    CollectionFilterTypeProdYear,
    CollectionFilterTypeGenres,
    CollectionFilterTypeRuntime,
    CollectionFilterTypeCollNum,
    CollectionFilterTypeLocality,
    CollectionFilterTypeCOO,
    /**
     * Released, Purchased and LastWatched sit together at ordinals 7 to 9.
     */
    CollectionFilterTypeReleased,
    CollectionFilterTypePurchased,
    CollectionFilterTypeLastWatched,
    CollectionFilterTypeReview,
    CollectionFilterTypeRating,
    CollectionFilterTypeTags,
    CollectionFilterTypeMedia,
    CollectionFilterTypeEdition,
    CollectionFilterTypeLoaned
}
