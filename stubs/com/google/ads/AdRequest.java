// Stand-in for the Google AdMob SDK's ad request (the SDK is not available here).
package com.google.ads;

public class AdRequest {
}
