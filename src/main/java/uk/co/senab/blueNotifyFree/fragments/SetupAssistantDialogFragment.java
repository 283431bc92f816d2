/*
 * Runs a three-page setup wizard inside a ViewFlipper: an intro page, then two steps that edit
 * notification, refresh and theme settings. onCreateView loads the stored preferences into the
 * checkbox, the two spinners and the theme radio group, and only then attaches the listeners. The
 * listeners record the user's choices in shared fields (refreshLevel, realtimeEnabled,
 * prefsChanged, activityFinishRequested), and the close or done buttons write those choices back.
 * Choosing the realtime refresh level makes the step 1 next button run a server registration
 * check, via CheckRegistrationsTask, before the wizard can move on.
 */
package uk.co.senab.blueNotifyFree.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.handmark.friendcaster.core.accounts.Account2;
import com.handmark.friendcaster.core.accounts.AccountLookup;

import uk.co.senab.blueNotifyFree.FPlusApplication;
import uk.co.senab.blueNotifyFree.NotifyServerClient;
import uk.co.senab.blueNotifyFree.AppUtils;
import uk.co.senab.blueNotifyFree.R;
import uk.co.senab.blueNotifyFree.activity.C2DMFollowActivity;
import uk.co.senab.blueNotifyFree.activity.SetupAssistantActivity;
import uk.co.senab.blueNotifyFree.asynctasks.FPlusAsyncTask;

public class SetupAssistantDialogFragment extends FPlusFragment
{
	private ViewFlipper flipper;
	private TextView titleText;
	private CheckBox notificationsCheckBox;
	private Spinner frequencySpinner;
	private Spinner notificationTypeSpinner;
	private Animation slideInLeftAnimation;
	private Animation slideInRightAnimation;
	private Animation slideOutLeftAnimation;
	private Animation slideOutRightAnimation;
	/**
	 * Three states: null until a registration check has finished, then the cached answer, so later
	 * presses of step 1 next skip the background task.
	 */
	private Boolean registered = null;
	/**
	 * Set by any user change to the notifications checkbox or either spinner, and returned to the
	 * calling activity as the "prefs_changed" extra.
	 */
	boolean prefsChanged = false;
	/**
	 * Set by any theme change; it makes the done button show the restart dialog instead of
	 * finishing.
	 */
	private boolean activityFinishRequested = false;
	/**
	 * True while spinner position 0 (realtime) is chosen; step 1 next clears it after it has
	 * handled the registration flow once.
	 */
	private boolean realtimeEnabled = false;
	/**
	 * Frequency spinner position from 0 to 6, where 0 is realtime and 1 to 6 map to polling
	 * intervals when saved.
	 */
	private int refreshLevel = 0;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_setup_assistant, container, false);
		this.flipper = (ViewFlipper) root.findViewById(R.id.setup_assistant_flipper);
		this.titleText = (TextView) root.findViewById(R.id.title_text);
		this.notificationsCheckBox = (CheckBox) root.findViewById(R.id.notifications_checkbox);
		this.frequencySpinner = (Spinner) root.findViewById(R.id.frequency_spinner);
		this.notificationTypeSpinner = (Spinner) root.findViewById(R.id.notification_type_spinner);
		this.slideInLeftAnimation = AnimationUtils.loadAnimation(this.getAppContext(), R.anim.slide_in_from_left);
		this.slideInRightAnimation = AnimationUtils.loadAnimation(this.getAppContext(), R.anim.slide_in_from_right);
		this.slideOutLeftAnimation = AnimationUtils.loadAnimation(this.getAppContext(), R.anim.slide_out_to_left);
		this.slideOutRightAnimation = AnimationUtils.loadAnimation(this.getAppContext(), R.anim.slide_out_to_right);
		// Notifications default to on when the key has never been written.
		final boolean notificationsEnabled = preferences.getBoolean("pref_alert_notifications", true);
		this.notificationsCheckBox.setChecked(notificationsEnabled);
		// Only marks the settings as changed; the checkbox state itself is read again when the
		// user saves.
		this.notificationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
			{
				prefsChanged = true;
			}
		});
		// Setup the button handlers
		root.findViewById(R.id.get_started_button).setOnClickListener(this.buttonClickListener);
		root.findViewById(R.id.step1_next_button).setOnClickListener(this.buttonClickListener);
		root.findViewById(R.id.step1_back_button).setOnClickListener(this.buttonClickListener);
		root.findViewById(R.id.step2_done_button).setOnClickListener(this.buttonClickListener);
		root.findViewById(R.id.step2_back_button).setOnClickListener(this.buttonClickListener);
		root.findViewById(R.id.close_button).setOnClickListener(this.buttonClickListener);
		// Frequency Spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.setup_refresh_labels, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_drop_down_list_item);
		this.frequencySpinner.setAdapter(adapter);
		this.frequencySpinner.setOnItemSelectedListener(frequencySelectedListener);
		// Selects the spinner item for the stored refresh type before the notification spinner is
		// set up; the frequency listener ignores its first callback, so this preset does not count
		// as a user change.
		updateRefreshSelection();
		// Notification Type Spinner
		adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.setup_notification_types_labels, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_drop_down_list_item);
		this.notificationTypeSpinner.setAdapter(adapter);
		this.notificationTypeSpinner.setOnItemSelectedListener(this.notificationTypeSelectedListener);
		// Load the initial value
		final boolean[] values = new boolean[] {
		        preferences.getBoolean("pref_alert_messages", true), preferences.getBoolean("pref_alert_birthdays",
		                true), preferences.getBoolean("pref_alert_friend_requests", true),
		        preferences.getBoolean("pref_event_invites", true), preferences.getBoolean("pref_group_invites", true) };
		// Counts how many of the five alert flags are on, so the combination can be mapped back to
		// one spinner position.
		int numTrue = 0;
		for (int iX = 0; iX < values.length; iX++)
		{
			if (values[iX])
			{
				++numTrue;
			}
		}
		// The mapping mirrors what the save code writes: all five on gives 0, only messages gives
		// 2, only birthdays gives 3, none gives 4, and any other mix gives 1. For example,
		// messages, friend requests and event invites on gives 1.
		if (numTrue == values.length)
		{
			this.notificationTypeSpinner.setSelection(0);
		}
		else if ((numTrue == 1) && (values[0] == true))
		{
			this.notificationTypeSpinner.setSelection(2);
		}
		else if ((numTrue == 1) && (values[1] == true))
		{
			this.notificationTypeSpinner.setSelection(3);
		}
		else if (numTrue == 0)
		{
			this.notificationTypeSpinner.setSelection(4);
		}
		else
		{
			this.notificationTypeSpinner.setSelection(1);
		}
		// Themes
		final RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.radio_group_themes);
		final String theme = AppUtils.getThemeName(this.getAppContext(), this.getSession());
		int checkedId;
		// Any stored theme name not listed here falls back to the facebook_blue button.
		if ("facebook_blue_dark".equals(theme))
		{
			checkedId = R.id.radio_button_facebook_blue_dark;
		}
		else if ("facebook_blue".equals(theme))
		{
			checkedId = R.id.radio_button_facebook_blue;
		}
		else if ("slate_grey_dark".equals(theme))
		{
			checkedId = R.id.radio_button_slate_grey_dark;
		}
		else if ("field_green".equals(theme))
		{
			checkedId = R.id.radio_button_field_green;
		}
		else if ("sunlight_orange".equals(theme))
		{
			checkedId = R.id.radio_button_sunlight_orange;
		}
		else if ("just_pink".equals(theme))
		{
			checkedId = R.id.radio_button_just_pink;
		}
		else
		{
			checkedId = R.id.radio_button_facebook_blue;
		}
		final RadioButton themeButton = (RadioButton) radioGroup.findViewById(checkedId);
		themeButton.setChecked(true);
		// Attached after the initial setChecked, so restoring the current theme does not mark a
		// theme change.
		radioGroup.setOnCheckedChangeListener(this.themeChangeListener);
		// Preselects realtime only when realtime is not disabled, the device is Froyo or above,
		// the stored type is still polling (or unset), the active account can use realtime, and
		// the application's ad config default refresh type is "realtime".
		final String refreshType = preferences.getString("pref_refresh_type", "polling");
		if (!AppUtils.isRealtimeDisabled(this.getAppContext()))
		{
			if (AppUtils.isFroyoOrAbove(this.getAppContext()))
			{
				if ("polling".equals(refreshType))
				{
					final Account2 account = AccountLookup.getActiveAccount(this.getAppContext());
					if (account.canUseRealtime())
					{
						final String setupAssistantRefreshType = ((FPlusApplication) this.getActivity().getApplicationContext()).getAdConfig().getDefaultRefreshType();
						if ((setupAssistantRefreshType != null) && "realtime".equals(setupAssistantRefreshType))
						{
							this.realtimeEnabled = true;
							this.refreshLevel = 0;
							this.frequencySpinner.setSelection(this.refreshLevel);
						}
					}
				}
			}
		}
		return root;
	}
	
	@Override
	public final void refresh(boolean force)
	{
	}
	
	/**
	 * Derives refreshLevel from the stored refresh type and interval and shows it in the frequency
	 * spinner. The types "c2dm", "k9" and "gmail" all map to level 0.
	 */
	private void updateRefreshSelection()
	{
		final String refreshType = preferences.getString("pref_refresh_type", "polling");
		if ("c2dm".equals(refreshType) || "k9".equals(refreshType) || "gmail".equals(refreshType))
		{
			this.refreshLevel = 0;
		}
		else
		{
			final int interval = Integer.parseInt(preferences.getString("pref_interval", "10"));
			// The interval is parsed from a string preference with a default of "10". Example: "5"
			// gives 1, "10" gives 2, "7" or "15" gives 3, "60" gives 4, "240" gives 5, and "1440"
			// gives 6.
			if (interval <= 5)
			{
				this.refreshLevel = 1;
			}
			else if (interval == 10)
			{
				this.refreshLevel = 2;
			}
			else if (interval <= 30)
			{
				this.refreshLevel = 3;
			}
			else if (interval <= 120)
			{
				this.refreshLevel = 4;
			}
			else if (interval <= 720)
			{
				this.refreshLevel = 5;
			}
			else
			{
				this.refreshLevel = 6;
			}
		}
		this.frequencySpinner.setSelection(this.refreshLevel);
	}
	
	/**
	 * Matches the title to the page the flipper is showing; any child index other than 0, 1 or 2
	 * leaves the title unchanged.
	 */
	private void updateTitle()
	{
		if (this.flipper != null)
		{
			switch (this.flipper.getDisplayedChild())
			{
				case 0:
					this.titleText.setText(this.getString(R.string.setup_assistant));
					break;
				case 1:
					this.titleText.setText(this.getString(R.string.setup_assistant_step_1_title));
					break;
				case 2:
					this.titleText.setText(this.getString(R.string.setup_assistant_step_2_title));
					break;
			}
		}
	}
	
	/**
	 * Asks the notify server in the background whether this device is registered, then continues
	 * the same realtime flow as the step 1 next button.
	 */
	private final class CheckRegistrationsTask extends FPlusAsyncTask
	{
		public CheckRegistrationsTask(final Context context)
		{
			super(context, true, SetupAssistantDialogFragment.this.getString(R.string.c2dm_checking_new_registrations));
		}
		
		@Override
		protected final void beforeTask()
		{
		}
		
		@Override
		protected final void afterTask()
		{
		}
		
		@Override
		protected final Object doInBackground(final Object[] params)
		{
			// Without a primary account this returns false without contacting the server;
			// otherwise it returns the server's answer for this device's uid.
			return AccountLookup.getPrimaryAccount(getAppContext()) != null ? NotifyServerClient.isAccepting(NotifyServerClient.getDeviceUid(getAppContext())) : false;
		}
		
		@Override
		protected final void onPostExecute(final Object result)
		{
			// Caches the answer in registered. If it is true, the activity's login dialog is
			// shown. If it is false, the stored refresh type is removed, the spinner falls back to
			// the polling level, and the follow activity is started.
			final Boolean registrations = (Boolean) result;
			super.onPostExecute(registrations);
			if (registrations != null)
			{
				registered = registrations;
				final Boolean tempRegistrations = registered;
				final SetupAssistantDialogFragment tempThis = SetupAssistantDialogFragment.this;
				if (tempRegistrations != null)
				{
					if (tempRegistrations)
					{
						((SetupAssistantActivity) tempThis.getActivity()).showC2dmLoginDialog();
					}
					else
					{
						tempThis.preferences.edit().remove("pref_refresh_type").commit();
						tempThis.updateRefreshSelection();
						tempThis.startActivity(new Intent(tempThis.getActivity(), C2DMFollowActivity.class));
					}
				}
				else
				{
					tempThis.new CheckRegistrationsTask(tempThis.getActivity()).execute();
				}
			}
		}
	}
	
	/**
	 * Handles all six wizard buttons. Back and next move the flipper with mirrored slide
	 * animations, and close and done save the settings.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(final View view)
		{
			final int viewId = view.getId();
			switch (viewId)
			{
				case R.id.step1_back_button:
				case R.id.step2_back_button:
				{
					// On the intro page the back buttons do nothing.
					if ((flipper != null) && (flipper.getDisplayedChild() != 0))
					{
						flipper.setInAnimation(slideInLeftAnimation);
						flipper.setOutAnimation(slideOutRightAnimation);
						flipper.showPrevious();
						updateTitle();
					}
				}
					break;
				case R.id.close_button:
				{
					// Lets save the data...
					final SharedPreferences.Editor editor = preferences.edit();
					// Close saves exactly what done saves, then always finishes with RESULT_OK,
					// even when the theme has changed.
					editor.putBoolean("pref_alert_notifications", notificationsCheckBox.isChecked());
					// Each position writes all five alert flags so no older value survives,
					// keeping them in line with the mapping used in onCreateView.
					switch (notificationTypeSpinner.getSelectedItemPosition())
					{
						case 0:
						{
							editor.putBoolean("pref_alert_messages", true);
							editor.putBoolean("pref_alert_birthdays", true);
							editor.putBoolean("pref_alert_friend_requests", true);
							editor.putBoolean("pref_event_invites", true);
							editor.putBoolean("pref_group_invites", true);
						}
							break;
						case 1:
						{
							editor.putBoolean("pref_alert_messages", true);
							editor.putBoolean("pref_alert_birthdays", false);
							editor.putBoolean("pref_alert_friend_requests", true);
							editor.putBoolean("pref_event_invites", true);
							editor.putBoolean("pref_group_invites", false);
						}
							break;
						case 2:
						{
							editor.putBoolean("pref_alert_messages", true);
							editor.putBoolean("pref_alert_birthdays", false);
							editor.putBoolean("pref_alert_friend_requests", false);
							editor.putBoolean("pref_event_invites", false);
							editor.putBoolean("pref_group_invites", false);
						}
							break;
						case 3:
						{
							editor.putBoolean("pref_alert_messages", false);
							editor.putBoolean("pref_alert_birthdays", true);
							editor.putBoolean("pref_alert_friend_requests", false);
							editor.putBoolean("pref_event_invites", false);
							editor.putBoolean("pref_group_invites", false);
						}
							break;
						case 4:
						{
							editor.putBoolean("pref_alert_messages", false);
							editor.putBoolean("pref_alert_birthdays", false);
							editor.putBoolean("pref_alert_friend_requests", false);
							editor.putBoolean("pref_event_invites", false);
							editor.putBoolean("pref_group_invites", false);
						}
							break;
					}
					// Level 0 (realtime) matches no case here, so the stored refresh type and
					// interval are left unchanged by this save.
					switch (refreshLevel)
					{
						case 1:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "5");
						}
							break;
						case 2:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "10");
						}
							break;
						case 3:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "15");
						}
							break;
						case 4:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "60");
						}
							break;
						case 5:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "240");
						}
							break;
						case 6:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "1440");
						}
							break;
					}
					editor.commit();
					// The calling activity learns through this extra whether anything was edited.
					final Intent result = new Intent();
					result.putExtra("prefs_changed", prefsChanged);
					getActivity().setResult(Activity.RESULT_OK, result);
					getActivity().finish();
				}
					break;
				case R.id.get_started_button:
				case R.id.step1_next_button:
				{
					// When realtime is chosen, step 1 next runs the registration flow instead of
					// advancing. It uses the cached answer when one exists and otherwise starts
					// CheckRegistrationsTask.
					if (viewId == R.id.step1_next_button)
					{
						if (realtimeEnabled)
						{
							if (registered != null)
							{
								if (registered)
								{
									((SetupAssistantActivity) getActivity()).showC2dmLoginDialog();
								}
								else
								{
									preferences.edit().remove("pref_refresh_type").commit();
									updateRefreshSelection();
									startActivity(new Intent(getActivity(), C2DMFollowActivity.class));
								}
							}
							else
							{
								new CheckRegistrationsTask(getActivity()).execute();
							}
							// Cleared before break, so the following press of next advances the
							// flipper unless realtime is chosen again.
							realtimeEnabled = false;
							break;
						}
					}
					// The flipper never advances past its last child.
					if ((flipper != null) && (flipper.getDisplayedChild() != (flipper.getChildCount() - 1)))
					{
						flipper.setInAnimation(slideInRightAnimation);
						flipper.setOutAnimation(slideOutLeftAnimation);
						flipper.showNext();
						updateTitle();
					}
				}
					break;
				case R.id.step2_done_button:
				{
					// Lets save the data...
					final SharedPreferences.Editor editor = preferences.edit();
					// Same preference writes as the close button.
					editor.putBoolean("pref_alert_notifications", notificationsCheckBox.isChecked());
					switch (notificationTypeSpinner.getSelectedItemPosition())
					{
						case 0:
						{
							editor.putBoolean("pref_alert_messages", true);
							editor.putBoolean("pref_alert_birthdays", true);
							editor.putBoolean("pref_alert_friend_requests", true);
							editor.putBoolean("pref_event_invites", true);
							editor.putBoolean("pref_group_invites", true);
						}
							break;
						case 1:
						{
							editor.putBoolean("pref_alert_messages", true);
							editor.putBoolean("pref_alert_birthdays", false);
							editor.putBoolean("pref_alert_friend_requests", true);
							editor.putBoolean("pref_event_invites", true);
							editor.putBoolean("pref_group_invites", false);
						}
							break;
						case 2:
						{
							editor.putBoolean("pref_alert_messages", true);
							editor.putBoolean("pref_alert_birthdays", false);
							editor.putBoolean("pref_alert_friend_requests", false);
							editor.putBoolean("pref_event_invites", false);
							editor.putBoolean("pref_group_invites", false);
						}
							break;
						case 3:
						{
							editor.putBoolean("pref_alert_messages", false);
							editor.putBoolean("pref_alert_birthdays", true);
							editor.putBoolean("pref_alert_friend_requests", false);
							editor.putBoolean("pref_event_invites", false);
							editor.putBoolean("pref_group_invites", false);
						}
							break;
						case 4:
						{
							editor.putBoolean("pref_alert_messages", false);
							editor.putBoolean("pref_alert_birthdays", false);
							editor.putBoolean("pref_alert_friend_requests", false);
							editor.putBoolean("pref_event_invites", false);
							editor.putBoolean("pref_group_invites", false);
						}
							break;
					}
					switch (refreshLevel)
					{
						case 1:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "5");
						}
							break;
						case 2:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "10");
						}
							break;
						case 3:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "15");
						}
							break;
						case 4:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "60");
						}
							break;
						case 5:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "240");
						}
							break;
						case 6:
						{
							editor.putString("pref_refresh_type", "polling");
							editor.putString("pref_interval", "1440");
						}
							break;
					}
					editor.commit();
					// After a theme change the activity's restart dialog takes over, and this
					// handler neither sets a result nor finishes the activity.
					if (activityFinishRequested) // Check if theme has changed
					{
						((SetupAssistantActivity) getActivity()).showRestartDialog();
					}
					else
					{
						Toast.makeText(getAppContext(), "Settings saved", Toast.LENGTH_SHORT).show();
						final Intent result = new Intent();
						result.putExtra("prefs_changed", prefsChanged);
						getActivity().setResult(Activity.RESULT_OK, result);
						getActivity().finish();
					}
				}
					break;
			}
		}
	};
	
	/**
	 * Maps the checked radio button to a theme name, using facebook_blue for an unknown id. The
	 * theme is applied at once through AppUtils and the change is flagged for the done button.
	 */
	private RadioGroup.OnCheckedChangeListener themeChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public final void onCheckedChanged(final RadioGroup _radioGroup, final int _checkedId)
		{
			activityFinishRequested = true;
			final RadioGroup radioGroup = _radioGroup;
			final String theme;
			final int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
			switch (checkedRadioButtonId)
			{
				case R.id.radio_button_facebook_blue_dark:
				{
					theme = "facebook_blue_dark";
				}
					break;
				case R.id.radio_button_facebook_blue:
				{
					theme = "facebook_blue";
				}
					break;
				case R.id.radio_button_slate_grey_dark:
				{
					theme = "slate_grey_dark";
				}
					break;
				case R.id.radio_button_field_green:
				{
					theme = "field_green";
				}
					break;
				case R.id.radio_button_sunlight_orange:
				{
					theme = "sunlight_orange";
				}
					break;
				case R.id.radio_button_just_pink:
				{
					theme = "just_pink";
				}
					break;
				default:
				{
					theme = "facebook_blue";
				}
					break;
			}
			AppUtils.setTheme(getAppContext(), getSession(), theme);
		}
	};
	
	/**
	 * Tracks the user's refresh choice. Choosing realtime (position 0) is refused unless the
	 * device is Froyo or above and the primary account is the session's account.
	 */
	private AdapterView.OnItemSelectedListener frequencySelectedListener = new AdapterView.OnItemSelectedListener()
	{
		// The first callback comes from the selection set in onCreateView, so it only sets this
		// flag.
		private boolean initialised = false;
		
		@Override
		public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
		{
			if (this.initialised)
			{
				prefsChanged = true;
				if (position == 0)
				{
					if (!AppUtils.isFroyoOrAbove(getAppContext()))
					{
						AppUtils.showToast(getAppContext(), getResources().getString(R.string.c2dm_froyo_above), true);
						// Puts the spinner back on the previous level and returns before
						// refreshLevel or realtimeEnabled change.
						parent.setSelection(refreshLevel);
						return;
					}
					else if ((AccountLookup.getPrimaryAccount(getAppContext()) == null) || !AccountLookup.getPrimaryAccount(getAppContext()).isSameAccount(getSession()))
					{
						AppUtils.showToast(getAppContext(), getResources().getString(R.string.main_user_only_function_message), false);
						parent.setSelection(refreshLevel);
						return;
					}
					else
					{
						realtimeEnabled = true;
					}
				}
				else
				{
					realtimeEnabled = false;
				}
				// Every accepted position, realtime included, becomes the level that is saved
				// later.
				refreshLevel = position;
			}
			else
			{
				this.initialised = true;
			}
		}
		
		@Override
		public final void onNothingSelected(final AdapterView<?> parent)
		{
		}
	};
	
	/**
	 * Only flags a user change; the chosen position is read when the user saves. The first
	 * callback is skipped, as in the frequency listener.
	 */
	private AdapterView.OnItemSelectedListener notificationTypeSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		private boolean initialised = false;
		
		@Override
		public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
		{
			if (this.initialised)
			{
				prefsChanged = true;
			}
			else
			{
				this.initialised = true;
			}
		}
		
		@Override
		public final void onNothingSelected(final AdapterView<?> parent)
		{
		}
	};
}
