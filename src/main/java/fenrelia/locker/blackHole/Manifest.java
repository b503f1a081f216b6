/*
 * Holds permission names as constants: a messaging permission scoped to this package, and the
 * platform flashlight permission.
 */
package fenrelia.locker.blackHole;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "fenrelia.locker.blackHole.permission.C2D_MESSAGE";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
