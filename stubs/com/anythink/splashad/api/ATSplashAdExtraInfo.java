// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.splashad.api;

/** Extra details of a dismissed splash; the stand-in has none. */
public class ATSplashAdExtraInfo {
}
