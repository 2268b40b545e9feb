/*
 * The three ways a drawn item can line up against its anchor point.
 */
package velrifen.base.api;

public enum Align {
    START,
    CENTER,
    END
}
