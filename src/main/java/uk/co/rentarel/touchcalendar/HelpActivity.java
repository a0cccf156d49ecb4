/*
 * Shows HTML help text, read from a raw resource, in a WebView, with a done button wired to a
 * listener built from this activity. onCreate sets the layout first, then fills the view with what
 * loadHelpText returns.
 */
package uk.co.rentarel.touchcalendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import uk.co.rentarel.touchcalendar.trial.R;

public class HelpActivity extends Activity {

    private View.OnClickListener doneListener = new HelpDoneListener(this);

    /**
     * This is used to smuggle the help stuff from res/raw into a String.
     *
     * @return the help content, or null if something went wrong
     */
    private String loadHelpText() {
        InputStream inputStream = getResources().openRawResource(R.raw.help);
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder total = new StringBuilder();
        String line;
        String ret = null;
        try {
            // readLine strips line terminators, so each line gets "\n" added back; a file with no
            // final newline still ends with one.
            while ((line = r.readLine()) != null) {
                total.append(line).append("\n");
            }
            // Only set after the whole file is read, so an IOException partway through leaves
            // null.
            ret = total.toString();
        } catch (IOException e) {
        } finally {
            try {
                // Closing the reader also closes the raw stream, whether or not reading succeeded.
                r.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or both lookups below return null.
        this.setContentView(R.layout.help);
        
        ((WebView)findViewById(R.id.helpWebview)).loadData(loadHelpText(), "text/html",  "UTF-8");
        ((Button)findViewById(R.id.helpBtnDone)).setOnClickListener(doneListener);
    }
}
