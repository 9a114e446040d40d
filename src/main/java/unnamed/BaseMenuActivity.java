/*
 * Abstract launcher screen that only wires a start button and the back key; each subclass decides
 * which screen the button opens.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.dorlavia.android.util.loading.PLoadingBackActivity;

/**
 * The menu screen: its button opens the blow screen; back leaves the app through
 * {@link PLoadingBackActivity}.
 */
public abstract class BaseMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        // The label is looked up in StringResources under the key menu.start.
        button.setText(StringResources.getString("menu.start"));
        button.setOnClickListener(v -> openBlowActivity());
        setContentView(button);
    }

    protected abstract void openBlowActivity();

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, PLoadingBackActivity.class));
        // Finishing after startActivity drops the menu from the back stack, so leaving
        // PLoadingBackActivity does not return here.
        finish();
    }
}
