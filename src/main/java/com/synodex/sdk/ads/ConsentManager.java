/*
 * Tracks the user's ad-consent status through Google's consent SDK and shows the consent form when
 * it is needed. requestConsent first uses a status stored in preferences, and only when none is
 * stored does it ask the consent service. If the service answers UNKNOWN, the request comes from
 * the EEA or an unknown place, and the form is enabled, it schedules the form on FYAdSDK's
 * scheduler after 10 seconds. showConsentForm builds the form on the UI thread, shows it once it
 * loads, and passes the user's choice to FYAdSDK and to storage.
 */
package com.synodex.sdk.ads;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import com.synodex.sdk.ads.util.AdUtils;
import com.synodex.sdk.ads.util.PrefsStore;

import java.util.concurrent.TimeUnit;

public class ConsentManager {
    static ConsentManager instance;

    public static synchronized ConsentManager getInstance()
    {
        if(instance==null)
            instance=new ConsentManager();
        return instance;
    }

    /**
     * Null until requestConsent runs; after that it holds the stored value, UNKNOWN while a
     * request is pending, or the latest status from the service or the form.
     */
    private ConsentStatus consentStatus=null;
    /**
     * Must be true when the consent update returns for the automatic form to be scheduled;
     * showConsentForm itself ignores it.
     */
    boolean consentFormEnabled=false;

    /**
     * Default document links passed to the form builder; setDocumentUrls replaces both.
     */
    private String privacyPolicyUrl = "https://docs.example/privacy-policy";
    private String termsUrl = "https://docs.example/terms";
    ConsentForm consentForm =null;

    public void requestConsent(String admobAppId)
    {
        String savedStatus=PrefsStore.getString(FYAdSDK.getInstance().getActivity(),"config","consentStatus");
        if(!AdUtils.isEmpty(savedStatus))
        {
            // valueOf throws IllegalArgumentException if the stored text is not a ConsentStatus
            // name; the only value written here is a name from the form callback.
            consentStatus=ConsentStatus.valueOf(savedStatus);
        }
        // In test mode with a test device id, the device is registered and the geography forced to
        // the EEA, so the EEA branches below can be exercised.
        if(FYAdSDK.getInstance().isTest()&& !AdUtils.isEmpty(FYAdSDK.getInstance().getTestDeviceId())) {
            AdLog.log(this,"set test Eea");
            ConsentInformation.getInstance(FYAdSDK.getInstance().getActivity()).addTestDevice(FYAdSDK.getInstance().getTestDeviceId());
            ConsentInformation.getInstance(FYAdSDK.getInstance().getActivity()).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }
        // A stored status skips the network request entirely, so a saved choice is not re-checked
        // here.
        if(consentStatus==null) {
            // UNKNOWN is set before the asynchronous request, so getConsentStatus returns it until
            // the service answers.
            consentStatus = ConsentStatus.UNKNOWN;
            ConsentInformation consentInformation = ConsentInformation.getInstance(FYAdSDK.getInstance().getActivity());
            // publisher id: the part before '~' without its first 7 characters
            String pubId = admobAppId.split("~")[0].substring(7);
            // For example, an app id of ca-app-pub-1234~5678 gives pub-1234; an id with fewer than
            // 7 characters before '~' makes substring throw.
            AdLog.log(this, "InEeaOrUnknown then request consent info " + pubId);
            consentInformation.requestConsentInfoUpdate(new String[]{pubId}, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus status) {
                    consentStatus = status;
                    // Only NON_PERSONALIZED is forwarded to FYAdSDK here; other statuses stay
                    // local until the form reports a choice.
                    if (status == ConsentStatus.NON_PERSONALIZED) {
                        FYAdSDK.getInstance().updateConsent(status);
                    }

                    if (consentStatus == ConsentStatus.UNKNOWN && ConsentInformation.getInstance(FYAdSDK.getInstance().getActivity()).isRequestLocationInEeaOrUnknown() && consentFormEnabled) {
                        // The form is shown 10 seconds later with force set to true, so
                        // showConsentForm skips its own EEA and status checks.
                        FYAdSDK.getInstance().scheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                AdLog.log(this,"show consent");
                                ConsentManager.getInstance().showConsentForm(true);
                            }
                        },10, TimeUnit.SECONDS);
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    AdLog.log(this, "onConsentInfoUpdated " + errorDescription);
                }

            });
        }
        else
        {
            AdLog.log(this, "local consentStatus " + consentStatus);
        }
    }
    public void setConsentFormEnabled(boolean enabled)
    {
        consentFormEnabled=enabled;
    }

    public void setDocumentUrls(String privacyPolicyUrl, String termsUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.termsUrl = termsUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public ConsentStatus getConsentStatus()
    {
        return consentStatus;
    }

    /**
     * With force false, it returns unless the request location is in the EEA or unknown and the
     * status is still UNKNOWN; force true skips both checks. The form offers personalized,
     * non-personalized and ad-free options and is shown as soon as it loads, and any failure is
     * only logged.
     */
    public void showConsentForm(final boolean force)
    {
        try {
            if(!force) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(FYAdSDK.getInstance().getActivity());
                if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                    AdLog.log(this, "not in Eea consent not need to show ");
                    return;
                }
                if (consentStatus != ConsentStatus.UNKNOWN) {
                    AdLog.log(this, "in Eea has consent not need to show " + force);
                    return;
                }
            }
            FYAdSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Each call builds a new form and replaces the field, and the loaded
                        // callback shows whichever form the field holds at that moment.
                        consentForm = new ConsentForm.Builder(FYAdSDK.getInstance().getActivity(),privacyPolicyUrl,termsUrl)
                                .withListener(new ConsentFormListener() {
                                    @Override
                                    public void onConsentFormLoaded() {
                                        consentForm.show();
                                    }

                                    @Override
                                    public void onConsentFormOpened() {
                                    }

                                    @Override
                                    public void onConsentFormClosed(
                                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                        AdLog.log(this,consentStatus.name());
                                        // The user's choice updates the in-memory status, the SDK,
                                        // and, unless it is still UNKNOWN (the ad-free option), the
                                        // stored preference, so the next requestConsent skips the
                                        // network.
                                        ConsentManager.this.consentStatus=consentStatus;
                                        FYAdSDK.getInstance().updateConsent(consentStatus);
                                        if(consentStatus!=ConsentStatus.UNKNOWN)
                                            PrefsStore.putString(FYAdSDK.getInstance().getActivity(),"config","consentStatus",consentStatus.name());
                                    }

                                    @Override
                                    public void onConsentFormError(String errorDescription) {
                                        AdLog.log(this, "onConsentFormError " + errorDescription);
                                    }
                                })
                                .withPersonalizedAdsOption()
                                .withNonPersonalizedAdsOption()
                                .withAdFreeOption()
                                .build();
                        consentForm.load();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
