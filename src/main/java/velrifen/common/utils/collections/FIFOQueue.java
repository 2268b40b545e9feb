/*
 * A first-in first-out queue, unchanged from fastutil's array-backed ObjectArrayFIFOQueue.
 */
package velrifen.common.utils.collections;

import it.unimi.dsi.fastutil.objects.ObjectArrayFIFOQueue;

public class FIFOQueue<T> extends ObjectArrayFIFOQueue<T> {

	private static final long serialVersionUID = 6140364731870441963L;
}
