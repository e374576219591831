/*
 * Nine Wi-Fi image resolution steps, ordered from VerySmall at zero up to Unlimited at eight.
 */
package com.fennevio.dvdprofiler.Model.constants;

public enum WiFiImageResolution
{
    WiFiImageResVerySmall,
    WiFiImageResSmaller,
    WiFiImageResSmall,
    WiFiImageResMedium,
    WiFiImageResLarge,
    WiFiImageResLarger,
    WiFiImageResVeryLarge,
    WiFiImageResHuge,
    WiFiImageResUnlimited
}
