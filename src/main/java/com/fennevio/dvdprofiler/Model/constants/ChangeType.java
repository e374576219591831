/*
 * Change type values whose ordinals follow declaration order, from SetReview at zero to SetTags at
 * nine.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum ChangeType
{
    ChangeTypeSetReview,
    ChangeTypePersonalize,
    ChangeTypeSetNotes,
    ChangeTypeEditDiscInfo,
    ChangeTypeDeleteDisc,
    ChangeTypeAddWatchedBy,
    ChangeTypeLoanTo,
    ChangeTypeReturnLoan,
    ChangeTypeChangeLoanDue,
    ChangeTypeSetTags

}
