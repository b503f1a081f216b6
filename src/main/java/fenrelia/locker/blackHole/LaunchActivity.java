/*
 * Points the shared launcher at this skin: startService starts the ClonedStone component, and
 * setClass records this class as selfClass.
 */
package fenrelia.locker.blackHole;

import android.content.Intent;

public class LaunchActivity extends fenrelia.locker.LaunchActivity
{
    @Override
    protected void startService()
    {
        Intent serviceIntent = new Intent(this, ClonedStone.class);
        startService(serviceIntent);
    }

    @Override
    protected void setClass()
    {
        selfClass = LaunchActivity.class;
    }
}
