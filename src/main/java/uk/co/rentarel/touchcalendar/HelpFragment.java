/*
 * Shows the help page by reading an HTML raw resource into a string and loading it into a WebView.
 * The Done button is handled by HelpDoneClickListener.
 */
package uk.co.rentarel.touchcalendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import uk.co.rentarel.touchcalendar.trial.R;

public class HelpFragment extends Fragment {

	private String loadHelpText() {

		InputStream inputStream = getResources().openRawResource(
				R.raw.help);

		// readLine strips line endings, so each line gets '\n' added back. The reader decodes with
		// the platform default charset.
		BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			while ((line = r.readLine()) != null) {
				total.append(line).append('\n');
			}
		} catch (IOException e) {
			// On a read error the text read so far is dropped and null is returned; the finally
			// block still closes the reader.
			return null;
		} finally {
			try {
				r.close();
			} catch (IOException e) {
			}
		}
		return total.toString();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help, container, false);
		WebView webview = (WebView) view.findViewById(R.id.helpWebview);
		// The HTML is handed over unchanged with a UTF-8 encoding label.
		webview.loadData(loadHelpText(), "text/html", "UTF-8");
		Button buttonDone = (Button) view.findViewById(R.id.helpBtnDone);
		buttonDone.setOnClickListener(new HelpDoneClickListener(this));
		return view;
	}
}
