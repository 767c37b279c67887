// Stand-in for the Nokia UI API interface com.nokia.mid.ui.DirectGraphics, which no package
// registry serves. The game only keeps a reference to it, so it declares no members.
package com.nokia.mid.ui;

/**
 * None of Nokia's drawing methods are declared here.
 */
public interface DirectGraphics {
}
