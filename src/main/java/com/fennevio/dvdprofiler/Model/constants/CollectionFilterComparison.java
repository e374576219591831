/*
 * Comparison operators for collection filters, set apart by blank lines into text and numeric
 * tests, not-equal, date tests, ever and never, set membership and loan state.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum CollectionFilterComparison
{
    CollectionFilterCompStartsWith,
    CollectionFilterCompContains,
    CollectionFilterCompEqualTo,
    CollectionFilterCompLessThan,
    CollectionFilterCompGreaterThan,
    CollectionFilterCompContainsAll,
    CollectionFilterCompContainsAny,

    /**
     * NotEqualTo has ordinal 7, so the groups below it start at 8.
     */
    CollectionFilterCompNotEqualTo,

    CollectionFilterCompBefore,
    CollectionFilterCompOn,
    CollectionFilterCompAfter,

    CollectionFilterCompEver,
    CollectionFilterCompNever,

    CollectionFilterCompAnyOf,
    CollectionFilterCompNoneOf,

    /**
     * The three loan comparisons take ordinals 15 to 17 and close the enum.
     */
    CollectionFilterCompLoaned,
    CollectionFilterCompNotLoaned,
    CollectionFilterCompOverdue

}
