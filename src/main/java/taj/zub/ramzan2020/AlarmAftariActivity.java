package taj.zub.ramzan2020;

import taj.zub.ramzan2020.activity.AlarmActivity;

/**
 * The Aftari alarm screen; it works as the Sehri one.
 */
public class AlarmAftariActivity extends AlarmActivity {
}
