/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package lt.cyvania.ozas;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "lt.cyvania.ozas.permission.C2D_MESSAGE";
    }
}
