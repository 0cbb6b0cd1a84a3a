package com.jalsafen.nielsenplayer;

/**
 * What the host app hands the player for its action bar; kept by NielsenPlayerController.
 */
public class ActionBarDetails {
}
