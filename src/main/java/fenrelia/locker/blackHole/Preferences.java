/*
 * Adds nothing to LockPreferences; its public no-argument constructor only calls the parent's
 * constructor.
 */
package fenrelia.locker.blackHole;

import fenrelia.locker.preferences.LockPreferences;

public class Preferences extends LockPreferences  {

    public Preferences() {
        super();
    }
}
