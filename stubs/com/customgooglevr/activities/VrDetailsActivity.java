// Stand-in for the customgooglevr VR viewer module (not a published artifact): the VR video screen.
package com.customgooglevr.activities;

import android.app.Activity;

public class VrDetailsActivity extends Activity {
}
