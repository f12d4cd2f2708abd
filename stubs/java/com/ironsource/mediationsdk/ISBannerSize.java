/* Stand-in for the IronSource mediation SDK, which no registry here serves: no network, see README.md. */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
