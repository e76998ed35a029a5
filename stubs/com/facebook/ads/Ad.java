/*
 * Stand-in for the Audience Network SDK, an ad service that is not rebuilt here: only what
 * helper.AdHelper and MainActivity call. Loads succeed at once with a plain placeholder ad.
 */
package com.facebook.ads;

public interface Ad {
}
