/*
 * Collection kinds: None, three named lists, then ten numbered custom slots.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum CollectionType
{
    CollectionTypeNone,
    CollectionTypeOwned,
    CollectionTypeOrdered,
    CollectionTypeWishList,
    /**
     * Custom0 has ordinal 4, so CustomN has ordinal N plus 4 and Custom9 has 13.
     */
    CollectionTypeCustom0,
    CollectionTypeCustom1,
    CollectionTypeCustom2,
    CollectionTypeCustom3,
    CollectionTypeCustom4,
    CollectionTypeCustom5,
    CollectionTypeCustom6,
    CollectionTypeCustom7,
    CollectionTypeCustom8,
    CollectionTypeCustom9
}
