/*
 * A running job that can be told to stop through interrupt.
 */
package velrifen.common.base;

public interface IInteruptable {

    void interrupt();
}
