// Stand-in for the ad service's SDK: a request for an ad. No ad network is reached.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
