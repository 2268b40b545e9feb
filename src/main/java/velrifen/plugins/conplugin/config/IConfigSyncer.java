/*
 * Lets edited values drop back to their stored snapshot or replace it.
 */
package velrifen.plugins.conplugin.config;

public interface IConfigSyncer {
	void reset();

	void update();
}
