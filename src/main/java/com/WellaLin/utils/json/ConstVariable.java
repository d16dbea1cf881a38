package com.WellaLin.utils.json;

/** Marker of the screens that read the server's lists. */
public interface ConstVariable {
}
