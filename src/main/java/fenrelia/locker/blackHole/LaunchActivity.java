package fenrelia.locker.blackHole;

import android.content.Intent;

public class LaunchActivity extends fenrelia.locker.LaunchActivity
{
    @Override
    protected void startService()
    {
        // Starts ClonedStone through an explicit intent.
        Intent _serviceIntent = new Intent(this, fenrelia.locker.blackHole.ClonedStone.class);
        startService(_serviceIntent);
    }

    @Override
    protected void setClass()
    {
        // Points selfClass at this package's own launch activity.
        selfClass = LaunchActivity.class;
    }
}
