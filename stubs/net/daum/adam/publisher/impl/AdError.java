// Stand-in for Daum AdAM's AdError (an ad service, which is not rebuilt here).
package net.daum.adam.publisher.impl;

public enum AdError {
    NO_AD
}
