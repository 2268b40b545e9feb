/*
 * Runtime-kept annotation that gives each plugin type an id and a display name.
 */
package velrifen.common.utils.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IPregenPlugin {
	String id();

	String name();
}
