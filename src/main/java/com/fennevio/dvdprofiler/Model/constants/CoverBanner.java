/*
 * Three cover banner settings, on, off or automatic, in that ordinal order.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum CoverBanner
{
    CoverBannerOn,
    CoverBannerOff,
    CoverBannerAuto
}
