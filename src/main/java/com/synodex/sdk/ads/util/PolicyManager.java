package com.synodex.sdk.ads.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.synodex.sdk.ads.ConsentManager;
import com.synodex.sdk.ads.FYAdSDK;

/**
 * 隐私政策: once per install, a dialog on FYAdSDK's activity with the privacy policy and terms
 * addresses and one button to agree. The agreement is stored, and the dialog is not shown again.
 */
public class PolicyManager {
	static PolicyManager instance;

	public static synchronized PolicyManager getInstance() {
		if (instance == null) {
			instance = new PolicyManager();
		}
		return instance;
	}

	public void showPolicy() {
		final Activity activity = FYAdSDK.getInstance().getActivity();
		// Only the Agree button writes this flag. Until it is tapped, every call shows the dialog
		// again.
		if (PrefsStore.getBoolean(activity, "config", "policyAgreed")) {
			return;
		}
		// The dialog is built on the UI thread, so showPolicy may be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call made before agreement shows a new dialog. Cancel is off, so only Agree
				// dismisses it.
				new AlertDialog.Builder(activity)
						.setTitle("Privacy Policy")
						.setMessage("Privacy policy: " + ConsentManager.getInstance().getPrivacyPolicyUrl()
								+ "\nTerms of service: " + ConsentManager.getInstance().getTermsUrl())
						.setCancelable(false)
						.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PrefsStore.putBoolean(activity, "config", "policyAgreed", true);
							}
						})
						.show();
			}
		});
	}
}
