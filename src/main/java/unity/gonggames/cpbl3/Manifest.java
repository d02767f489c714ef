/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package unity.gonggames.cpbl3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "unity.gonggames.cpbl3.permission.C2D_MESSAGE";
    }
}
