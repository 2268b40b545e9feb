package velrifen.client.helpers;

import java.util.List;

import velrifen.common.tracker.TypeEntry;

/**
 * Receives a synced list of type entries for an id; the implementation decides what to do with it.
 */
public interface ITypeAcceptor {
	
	/**
	 * Callback for when a list of {@link velrifen.common.tracker.TypeEntry TypeEntry} was synced
	 *
	 * @param id The id the synced types belong to
	 * @param types The synced {@link velrifen.common.tracker.TypeEntry TypeEntry} list
	 */
	void onTypesSynced(int id, List<TypeEntry> types);
}
