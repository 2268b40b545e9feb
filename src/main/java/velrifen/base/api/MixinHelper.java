package velrifen.base.api;

public class MixinHelper {

    /**
     * Lithium's POI changes add its own interfaces and fields to the class they change, so their
     * presence shows that they were applied.
     */
    public static boolean isLithiumLoaded(Class<?> type) {
        for (Class<?> face : type.getInterfaces())
            if (face.getName().contains(".lithium."))
                return true;
        for (java.lang.reflect.Field field : type.getDeclaredFields())
            if (field.getType().getName().contains(".lithium."))
                return true;
        return false;
    }
}
