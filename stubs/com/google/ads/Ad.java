// Stand-in for the ad service's SDK: the ad that a listener hears of. No ad network is reached.
package com.google.ads;

public interface Ad {
}
