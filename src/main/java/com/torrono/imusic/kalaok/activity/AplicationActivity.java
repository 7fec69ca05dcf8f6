package com.torrono.imusic.kalaok.activity;

import android.app.Activity;

/**
 * Base of the older screens: a plain Activity.
 */
public class AplicationActivity extends Activity {
}
