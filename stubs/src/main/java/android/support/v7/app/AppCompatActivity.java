package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat-v7's AppCompatActivity, which no registry here serves: the support-v4
 * FragmentActivity with its support fragment manager, and no action bar of its own.
 */
public class AppCompatActivity extends FragmentActivity {
}
