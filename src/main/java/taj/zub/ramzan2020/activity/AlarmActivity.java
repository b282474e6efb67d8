package taj.zub.ramzan2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import taj.zub.ramzan2020.R;
import taj.zub.ramzan2020.services.AlarmService;

/**
 * The Sehri alarm screen. It shows the alarm and starts AlarmService with the alarm's "title",
 * "extra_text" and "id", so the adhaan plays and the stop action replaces the alarm notification.
 */
public class AlarmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_alarm_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_alarm_text)).setText(intent.getStringExtra("extra_text"));

        Intent serviceIntent = new Intent(this, AlarmService.class);
        serviceIntent.putExtras(intent);
        startService(serviceIntent);
    }
}
