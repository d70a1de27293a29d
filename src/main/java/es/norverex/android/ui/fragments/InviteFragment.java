/*
 * Lets the user send an invitation by email, by SMS or through one of three sharing apps. Each
 * container's click goes through onClick to a method that builds an intent carrying text from a
 * string resource. For two of the apps, findRemoteSupportIntent first checks that the package can
 * be launched and shows an error dialog if not. The three app methods then look among activities
 * handling a plain-text ACTION_SEND for one whose package starts with the app's package name, and
 * target it explicitly; if none matches, they show an error dialog.
 */
package es.norverex.android.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import es.norverex.android.R;
import es.norverex.android.utilities.OtherUtilities;

import java.util.List;

public class InviteFragment extends Fragment implements View.OnClickListener {

    public static InviteFragment newInstance() {
        InviteFragment fragment = new InviteFragment();
        return fragment;
    }

    public InviteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        // Every container shares this fragment as its listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.invite_email_container).setOnClickListener(this);
        view.findViewById(R.id.invite_sms_container).setOnClickListener(this);
        view.findViewById(R.id.invite_twitter_container).setOnClickListener(this);
        view.findViewById(R.id.invite_facebook_container).setOnClickListener(this);
        view.findViewById(R.id.invite_whastapp_container).setOnClickListener(this);
        return view;
    }

    public void onClick(View v){
        switch (v.getId()) {
            case R.id.invite_email_container:
                this.startEmailIntent();
                break;
            case R.id.invite_sms_container:
                this.startMessageIntent();
                break;
            case R.id.invite_twitter_container:
                this.startTwitterIntent();
                break;
            case R.id.invite_facebook_container:
                // This launch check runs first; startFacebookIntent then runs its own search among
                // share targets, so it can still fail with the same error dialog.
                if(findRemoteSupportIntent("com.facebook.katana") == null) {
                    OtherUtilities.showDialogWithMessage(getActivity(), R.string.invite_facebook_error);
                }else{
                    this.startFacebookIntent();
                }
                break;
            case R.id.invite_whastapp_container:
                if(findRemoteSupportIntent("com.whatsapp") == null) {
                    OtherUtilities.showDialogWithMessage(getActivity(), R.string.invite_whatsapp_error);
                }else{
                    this.startWhatsappIntent();
                }
                break;
        }
    }

    /**
     * getLaunchIntentForPackage gives null for a package with no launchable activity. Calling
     * addCategory on that null throws, the throw is caught, and null is returned, so a non-null
     * result means the package can be launched.
     */
    private Intent findRemoteSupportIntent(String pkg){
        Intent intent = null;
        PackageManager pm = getActivity().getPackageManager();
        try {
            intent = pm.getLaunchIntentForPackage(pkg);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }catch(Throwable ex){
            ex.printStackTrace();
        }
        return intent;
    }

    private void startEmailIntent(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The body is HTML converted with Html.fromHtml; joining it into the string takes its
        // plain text, so the tags do not reach the URI.
        final Uri data = Uri.parse("mailto:?subject=" + getString(R.string.invite_email_subject) + "&body=" + Html.fromHtml(getString(R.string.invite_email_text)));
        intent.setData(data);
        try{
            startActivity(intent);
        }catch(ActivityNotFoundException ex) {
            OtherUtilities.showDialogWithMessage(getActivity(), R.string.invite_email_text);
        }

    }

    private void startMessageIntent(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("smsto:"));
        intent.setType("vnd.android-dir/mms-sms");
        // The SMS text travels in the sms_body extra.
        intent.putExtra("sms_body" , getString(R.string.invite_sms_text));
        try{
            startActivity(intent);
        }catch(ActivityNotFoundException ex) {
            OtherUtilities.showDialogWithMessage(getActivity(), R.string.invite_sms_error);
        }
    }

    private void startTwitterIntent(){
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_twitter_text));
        tweetIntent.setType("text/plain");
        PackageManager packManager = getActivity().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones startActivity could launch for this intent.
        List<ResolveInfo> resolveInfoList = packManager.queryIntentActivities(tweetIntent,  PackageManager.MATCH_DEFAULT_ONLY);
        boolean resolved = false;
        // The first activity whose package matches the prefix wins; setClassName makes the intent
        // explicit, so it goes straight to that activity.
        for(ResolveInfo resolveInfo: resolveInfoList){
            if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
                tweetIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                resolved = true;
                break;
            }
        }
        // With no match, nothing is launched and the error dialog is shown.
        if(resolved){
            startActivity(tweetIntent);
        }else{
            OtherUtilities.showDialogWithMessage(getActivity(), R.string.invite_twitter_error);
        }
    }

    /**
     * Works like startTwitterIntent, with a different package prefix, share text and error
     * message.
     */
    private void startFacebookIntent(){
        Intent fbIntent = new Intent(Intent.ACTION_SEND);
        fbIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_facebook_text));
        fbIntent.setType("text/plain");
        PackageManager packManager = getActivity().getPackageManager();
        List<ResolveInfo> resolveInfoList = packManager.queryIntentActivities(fbIntent,  PackageManager.MATCH_DEFAULT_ONLY);
        boolean resolved = false;
        for(ResolveInfo resolveInfo: resolveInfoList){
            if(resolveInfo.activityInfo.packageName.startsWith("com.facebook.katana")){
                fbIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                resolved = true;
                break;
            }
        }
        if(resolved){
            startActivity(fbIntent);
        }else{
            OtherUtilities.showDialogWithMessage(getActivity(), R.string.invite_facebook_error);
        }
    }

    /**
     * Works like startTwitterIntent, with a different package prefix, share text and error
     * message.
     */
    private void startWhatsappIntent(){
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_whatsapp_text));
        whatsappIntent.setType("text/plain");
        PackageManager packManager = getActivity().getPackageManager();
        List<ResolveInfo> resolveInfoList = packManager.queryIntentActivities(whatsappIntent,  PackageManager.MATCH_DEFAULT_ONLY);
        boolean resolved = false;
        for(ResolveInfo resolveInfo: resolveInfoList){
            if(resolveInfo.activityInfo.packageName.startsWith("com.whatsapp")){
                whatsappIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                resolved = true;
                break;
            }
        }
        if(resolved){
            startActivity(whatsappIntent);
        }else{
            OtherUtilities.showDialogWithMessage(getActivity(), R.string.invite_whatsapp_error);
        }
    }

}
