/*
 * Menu screen whose blow entry opens BlowActivity.
 */
package unnamed;

import android.content.Intent;

public class MenuActivity extends BaseMenuActivity {

    @Override
    protected void openBlowActivity() {
        startActivity(new Intent(this, BlowActivity.class));
    }
}
