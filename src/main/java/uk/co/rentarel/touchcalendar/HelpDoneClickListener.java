package uk.co.rentarel.touchcalendar;

import android.support.v4.app.Fragment;
import android.view.View;

/** Pops the help panel off the back stack; BackStackListener then hides the container. */
class HelpDoneClickListener implements View.OnClickListener {
	final Fragment fragment;
	HelpDoneClickListener(Fragment f) {
		fragment = f;
	}
	@Override
	public void onClick(View v) {
		fragment.getFragmentManager().popBackStack();
	}
}
