/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the network that served an ad. */
package com.facebook.ads;

public enum AdNetwork {
    FAN, ADMOB
}
