/*
 * Icon names the player's views can be given.
 */
package net.steamcrafted.materialiconlib;

/** Stand-in for the material icon library, which no registry serves: the icon values the player names. */
public class MaterialDrawableBuilder {

    public enum IconValue {
        PHONE_ROTATE_PORTRAIT, PHONE_ROTATE_LANDSCAPE, SCREEN_ROTATION, SHUFFLE, REPEAT, REPEAT_ONCE, REPEAT_OFF
    }
}
