/*
 * Splash activity whose onCreate only calls the superclass, so it sets no layout and starts
 * nothing.
 */
package taj.zub.ramzan2020.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
