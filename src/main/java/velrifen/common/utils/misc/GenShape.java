/*
 * Area shapes a pregen task can take, as typed in its command.
 */
package velrifen.common.utils.misc;

public enum GenShape {
    SQUARE,
    CIRCLE
}
