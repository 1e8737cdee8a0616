// Stand-in for the customgooglevr VR viewer module (not a published artifact): the cardboard viewer's entry screen.
package com.customgooglevr.activities;

import android.app.Activity;

public class CardBoardInfoActivity extends Activity {
}
