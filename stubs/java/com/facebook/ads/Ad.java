/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: no network, see README.md. */
package com.facebook.ads;

/** What the listeners are handed: the ad that loaded or failed. */
public interface Ad {}
