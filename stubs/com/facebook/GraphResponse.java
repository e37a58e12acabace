package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse (the Facebook library is not used here): the
 * stand-in GraphRequest always succeeds, so it carries nothing.
 */
public class GraphResponse {
}
