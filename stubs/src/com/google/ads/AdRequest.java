// Stand-in for the legacy AdMob SDK's AdRequest (com.google.ads.AdRequest): an empty request.
package com.google.ads;

public class AdRequest {
}
