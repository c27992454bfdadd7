/*
 * Builds the settings screen: a Facebook sign-in/out button with the user's name, and radio
 * buttons for Lithuanian, English and Russian. The radio that starts checked comes from
 * Language.getCurrent. Checking another one stores that language and recreates the main activity
 * pointed back at settings. Sign-in state is read from the saved FacebookUser each time the labels
 * refresh, and a null access token means signed out.
 */
package lt.cyvania.ozas.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import lt.cyvania.ozas.ActionbarView;
import lt.cyvania.ozas.R;
import lt.cyvania.ozas.helpers.Analytics;
import lt.cyvania.ozas.helpers.ContentUri;
import lt.cyvania.ozas.models.FacebookUser;
import lt.cyvania.ozas.models.Language;
import lt.cyvania.ozas.services.UpdateService;
import signin.FacebookSignIn;

public class SettingsFragment extends ActionbarFragment {
	private static final String	TAG	= SettingsFragment.class.getSimpleName();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final Context context = inflater.getContext();
		final View view = inflater.inflate(R.layout.fragment_settings, null);

		final String language = Language.getCurrent(context);
		updateFacebookName(view);
		view.findViewById(R.id.facebookLoginButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				signInOrOut(v.getContext());
			}
		});
		RadioButton radio = (RadioButton) view.findViewById(R.id.lithuanianRadio);
		// setChecked runs before the listener is attached, so setting the initial state does not
		// store a language or recreate the activity.
		radio.setChecked(language.equals("lt"));
		radio.setOnCheckedChangeListener(new PreferenceSetter(context, "lt"));
		radio = (RadioButton) view.findViewById(R.id.englishRadio);
		radio.setChecked(language.equals("en"));
		radio.setOnCheckedChangeListener(new PreferenceSetter(context, "en"));
		radio = (RadioButton) view.findViewById(R.id.russianRadio);
		radio.setChecked(language.equals("ru"));
		radio.setOnCheckedChangeListener(new PreferenceSetter(context, "ru"));
		return view;
	}

	@Override
	protected void initActionbarView(ActionbarView actionbar) {
		actionbar.setTitle(getString(R.string.navigation_settings));
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.onScreenOpen(getActivity(), Analytics.Screen.SETTINGS);
	}

	/**
	 * A new sign-in is saved not registered, so the update service registers its token.
	 */
	private void signInOrOut(final Context context) {
		// A null stored access token means nobody is signed in, so the click signs in; otherwise
		// the stored user is cleared.
		if (FacebookUser.load(context).getAccessToken() == null) {
			final FacebookSignIn signIn = FacebookSignIn.signIn(context);
			final FacebookUser user = FacebookUser.load(context);
			user.setUserId(signIn.userId);
			user.setAccessToken(signIn.accessToken);
			user.setName(signIn.name);
			user.save(context);
			context.startService(new Intent(context, UpdateService.class));
		} else {
			FacebookUser.clear(context);
		}
		// Refreshes the labels after either branch; the no-argument overload does nothing once the
		// fragment's view is gone.
		updateFacebookName();
	}

	private void updateFacebookName() {
		final View view = getView();
		if (view != null) {
			updateFacebookName(view);
		}
	}

	private static void updateFacebookName(View view) {
		final FacebookUser user = FacebookUser.load(view.getContext());
		final TextView name = (TextView) view.findViewById(R.id.facebookUserName);
		name.setText(user.getName());
		final Button button = (Button) view.findViewById(R.id.facebookLoginButton);
		// The button flips between login and logout by the same null-token test that signInOrOut
		// uses.
		button.setText(user.getAccessToken() == null ? R.string.button_login : R.string.button_logout);
	}

	private class PreferenceSetter implements CompoundButton.OnCheckedChangeListener {
		private final String	mLanguage;
		private final Context	mContext;

		public PreferenceSetter(final Context context, final String language) {
			mLanguage = language;
			// Keeps the application context, which outlives the activity that is recreated when
			// the language changes.
			mContext = context.getApplicationContext();
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the check event acts; an uncheck is ignored, so one language change stores and
			// recreates once.
			if (isChecked) {
				Language.setCurrent(mContext, mLanguage);
				recreateMainActivity(new ContentUri(ContentUri.Screen.SETTINGS).toString());
			}
		}
	}
}
