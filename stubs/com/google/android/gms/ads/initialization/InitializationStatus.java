package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ad service's start-up status.
 */
public interface InitializationStatus {
}
