package taj.zub.ramzan2020.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import taj.zub.ramzan2020.R;
import taj.zub.ramzan2020.fragment.DailyFragment;
import taj.zub.ramzan2020.fragment.Monthly;

/**
 * Holds the daily and monthly screens and opens the settings. It makes the notification channels
 * that the alarm receivers and AlarmService post on.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        createNotificationChannels();

        if (savedInstanceState == null) {
            showFragment(new DailyFragment());
        }
        findViewById(R.id.btn_daily).setOnClickListener(v -> showFragment(new DailyFragment()));
        findViewById(R.id.btn_monthly).setOnClickListener(v -> showFragment(new Monthly()));
        findViewById(R.id.btn_settings).setOnClickListener(v ->
                startActivity(new Intent(MainActivity.this, SettingActivity.class)));
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * On Android 8 and later a notification on a channel that does not exist is dropped.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel("ID_SEHRI",
                    "Sehri", NotificationManager.IMPORTANCE_HIGH));
            notificationManager.createNotificationChannel(new NotificationChannel("ID_AFTARI",
                    "Aftari", NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
