/*
 * Serves as the vault's home screen. It sends the user to the security-question screen when no
 * answer is stored; otherwise it sets up storage access, one-time prefs, ads, the rate prompt and
 * the info dialog. Status media paths are loaded in the background once storage permission is
 * held, and the shared statusLoaded callback refreshes the horizontal thumbnail strip when loading
 * ends. That same create-folder-then-load step runs from onCreate, from the permission result for
 * code 101, and from onResume after a trip to the app settings screen, which settingsReturn marks.
 * The section buttons each start another activity and then finish this one.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.ads.InterstitialAd;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.interstitial.AdPlacementIds;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.interstitial.InterstitialAdManager;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.GoogleAdManager;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.TemplateView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.PrefsHelper;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.RateDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.customeview.EmptyRecyclerView;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.UniformSpacingItemDecoration;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.notes.ListNotesActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.storage.StatusImages;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.ImageTransform;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each exit path out of this screen finishes it, so coming back means a new instance and a full
 * onCreate run again.
 */
public class HomeActivity extends MainActivity {

    /**
     * Reused by OpenHiddenAudio and OpenNotes to hold the intent they start; no other method reads
     * it.
     */
    Intent launchIntent;
    Toolbar toolbar;
    /**
     * Set to 1 just before opening the app details settings and reset to 0 in onResume, so the
     * permission recheck runs once per settings visit.
     */
    int settingsReturn;
    EmptyRecyclerView statusList;
    /**
     * Stays null unless the package check in onCreate passes, and statusLoaded tests for that
     * before notifying.
     */
    HomeActivity.StatusAdapter statusAdapter;
    // The strip's adapter holds the list that loadStatusPaths fills later: tell it when filled
    final Runnable statusLoaded = () -> { if (statusAdapter != null) statusAdapter.notifyDataSetChanged(); };
    /**
     * These three ad objects are only built when the screen is opened with FROM_PASSCODE set to
     * YES.
     */
    InterstitialAdManager adManager;
    InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd admobAd;

    @Override
    public void onBackPressed() {
        final InfoDialog dialog = new InfoDialog(HomeActivity.this);
        dialog.show();
        dialog.setTitleText("Close App?");
        dialog.setMessageTextPlain("Do you want to exit ?.");
        dialog.messageView.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.white));
        dialog.messageView.setTextSize(17);
        dialog.messageView.setGravity(Gravity.LEFT);
        dialog.setOkText("Exit");
        dialog.setDefaultCancelText();
        dialog.listener = new InfoDialog.ButtonListener() {
            @Override
            public void onOk() {
                try {
                    // Flags the exit on ExitActivity before closing every activity in the task; if
                    // finishAffinity throws, the catch falls back to finishing just this activity.
                    ExitActivity.markInternalNavigation();
                    finishAffinity();
                } catch (Throwable e) {
                    finish();
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        };
    }
    PrefsHelper prefs;
    boolean infoAcknowledged = true;

    List<String> imagePaths = new ArrayList<>();
    List<String> videoPaths = new ArrayList<>();
    /**
     * Walks the full installed-package list and returns true on the first exact match of one fixed
     * package name, or false after the last entry.
     */
    private boolean hasWhatsApp(){
        List<PackageInfo> packList = getApplicationContext().getPackageManager().getInstalledPackages(0);
        for ( int i=0; i < packList.size(); i++ )
        {
            PackageInfo packInfo = packList.get(i);
            if((packInfo.packageName.equals("com.whatsapp"))) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        MyApplication.initEngines();
        statusList=findViewById(R.id.empStatus);
        toolbar=findViewById(R.id.tool_bar);
        setToolbar(toolbar);
        setToolbarTitle("Vault");
        // Creates the shared PrefsHelper on first use under the prefs name myapprater; later
        // screens and launches reuse the same static instance.
        if (PrefsHelper.instance == null) {
            PrefsHelper.instance = new PrefsHelper(HomeActivity.this, "myapprater");
        }
        prefs = PrefsHelper.instance;
        // With no security answer stored this screen hands over to SecurityQuestionActivity and
        // sets up nothing more.
        if (app.getString(PreferenceHelper.securityAnswerKey) == null) {
            ExitActivity.markInternalNavigation();
            startActivity(new Intent(getApplicationContext(), SecurityQuestionActivity.class));
            finish();
            return;
        }
        // infoAcknowledged holds the same flag that the info dialog below sets when the user taps OK.
        infoAcknowledged = app.getBoolean(PreferenceHelper.alertDialogKey, false);
        // The load only starts when the cached path list is empty, so a list already filled by an
        // earlier visit is reused. Without permission, request code 101 routes the answer to
        // onRequestPermissionsResult.
        if(FileVault.hasStoragePermission(HomeActivity.this)){
            if(StatusImages.getStatusPaths().size()<=0){
                StatusImages.Companion.createStatusFolder();
                StatusImages.Companion.loadStatusPaths(statusLoaded);
            }
        }
        else
            FileVault.requestStoragePermission(this,101);

        // RATE US
        try {
            // Runs once per install: install_date is written only while first_time_added is still
            // false, and the flag is then set so later launches skip it.
            if (!prefs.preferences.getBoolean("first_time_added", false)) {
                SharedPreferences.Editor editor = prefs.preferences.edit();
                editor.putLong("install_date", new Date().getTime());
                editor.apply();
                SharedPreferences.Editor flagEditor = prefs.preferences.edit();
                flagEditor.putBoolean("first_time_added", true);
                flagEditor.apply();
            }
            // Ads and the rate-counter step happen only when the caller passed FROM_PASSCODE equal
            // to YES, compared without case; a plain launch skips both.
            String fromPasscode = getIntent().getStringExtra("FROM_PASSCODE");
            if (fromPasscode != null && fromPasscode.equalsIgnoreCase("YES")) {
                adManager = new InterstitialAdManager();
                this.interstitialAd = new InterstitialAd(this, AdPlacementIds.facebookInterstitialPlacementId);
                admobAd = new com.google.android.gms.ads.InterstitialAd(this);
                // If the first interstitial loads, it is shown at once. If it fails, the callback
                // falls back to the other ad manager loading its own interstitial, so at most one
                // network is tried after the other.
                GoogleAdManager.loadInterstitial(admobAd, new GoogleAdManager.LoadCallback() {
                    @Override
                    public final void onLoadResult(boolean loaded) {
                        if (loaded) {
                            GoogleAdManager.showInterstitialIfLoaded();
                        } else {
                            adManager.loadInterstitial(interstitialAd);
                        }
                    }
                });


                showRate();
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
        // The dialog can't be cancelled and its cancel button is hidden, so only OK dismisses it.
        // OK also stores the flag, which means it returns on every launch until OK is tapped once.
        if (!app.getBoolean(PreferenceHelper.alertDialogKey, false)) {
            final InfoDialog infoDialog = new InfoDialog(HomeActivity.this);
            infoDialog.show();
            infoDialog.setCancelable(false);
            infoDialog.setTitleText("Info");
            // The message is HTML so the vault root path shows in bold and colour, followed by two
            // separate warnings.
            infoDialog.setMessageText(Html.fromHtml("Do not delete <b><font color=#02cfa4>" + VaultFolders.getRootDir().getAbsolutePath() + "</font></b> folder,otherwise you will lose your hidden files." + "<br><br>" + "Do not clean any file which are hidden when using clean tool"));
            infoDialog.setOkText(infoDialog.context.getString(R.string.got_it));

            infoDialog.cancelButton.setVisibility(View.INVISIBLE);
            infoDialog.listener = new InfoDialog.ButtonListener() {
                @Override
                public void onOk() {
                    app.putBoolean(PreferenceHelper.alertDialogKey, true);
                    infoDialog.dismiss();
                }

                @Override
                public void onCancel() {

                }
            };
        }
        GoogleAdManager.loadNativeAd(HomeActivity.this, (TemplateView) findViewById(R.id.tmplate));
        // The status strip, its View All button and its My Creation button are only wired up when
        // the package check passes. Otherwise the section stays in its layout default and
        // statusAdapter remains null.
        if(hasWhatsApp()){
            findViewById(R.id.RelativeLayouts).setVisibility(View.VISIBLE);
            statusList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // Adds 8 as uniform spacing between the horizontal thumbnails.
            statusList.addItemDecoration(new UniformSpacingItemDecoration(8));
            // Any error from clearing old child views is ignored so adapter setup continues.
            try {
                statusList.removeAllViews();
            } catch (Throwable e) {
            }
            ArrayList<String> items = StatusImages.getStatusPaths();
            // The adapter holds this list reference, so it shows whatever the loader has filled by
            // the time statusLoaded calls notifyDataSetChanged.
            statusAdapter = new HomeActivity.StatusAdapter(items);
            statusList.setAdapter(statusAdapter);
            findViewById(R.id.btnViewAll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(HomeActivity.this, ViewAllActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            });
            findViewById(R.id.btnMyCreation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(HomeActivity.this, MyCreation.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            });
        }
    }
    /**
     * Binds each status file path to a thumbnail cell. A tap opens the full preview at that index.
     */
    final class StatusAdapter extends RecyclerView.Adapter<HomeActivity.StatusAdapter.StatusViewHolder> {

        ArrayList<String> items;

        public StatusAdapter(ArrayList<String> items) {
            this.items = items;
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root layout_ attributes of raw_status are not
            // applied to the cell.
            View imagesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_status, null);
            return new HomeActivity.StatusAdapter.StatusViewHolder(imagesView);
        }
        public final class StatusViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail,playIcon;
            public StatusViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.ivStatusSave);
                playIcon = itemView.findViewById(R.id.playpause);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final StatusViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // A path counts as video only when it ends in exactly .mp4 or .MP4. A mixed case such
            // as .Mp4 gets no play icon.
            if(items.get(position).endsWith(".mp4")||items.get(position).endsWith(".MP4")){
                // Visibility is set in both branches because recycled holders keep the previous
                // item's state.
                holder.playIcon.setVisibility(View.VISIBLE);
            }
            else
                holder.playIcon.setVisibility(View.GONE);
            // Glide loads the path straight from disk, shows a half-size thumbnail first, and then
            // applies ImageTransform to the full result.
            Glide.with(HomeActivity.this).load(items.get(position)).thumbnail(0.5f).transform(new BitmapTransformation[]{new ImageTransform(HomeActivity.this)}).into(holder.thumbnail);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the whole path list plus the tapped position, so the preview can page
                    // through every status starting from that one; this screen then finishes.
                    startActivity(new Intent(HomeActivity.this, StatusPreviewActivity.class).
                            putStringArrayListExtra("ARRAY", items).
                            putExtra("POSITION", position).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            });
        }
    }
    /**
     * The Type extra with the value Image picks the photo mode of the shared
     * HidePhotoVideoActivity; OpenHiddenVideos passes Video to the same screen.
     */
    public void OpenHiddenImages(View view) {
        // A failure while starting the screen is printed and the method returns, leaving the home
        // screen open.
        try {
            ExitActivity.markInternalNavigation();
            Intent in=new Intent(getApplicationContext(), HidePhotoVideoActivity.class );
            in.putExtra("Type", "Image");
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public void OpenHiddenVideos(View view) {
        ExitActivity.markInternalNavigation();
        Intent in=new Intent(getApplicationContext(), HidePhotoVideoActivity.class );
        in.putExtra("Type", "Video");
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }


    /**
     * Starts the audio screen without calling markInternalNavigation and without CLEAR_TOP, then
     * finishes this screen.
     */
    public void OpenHiddenAudio(View view) {
        launchIntent=new Intent(getApplicationContext(),HiddenAudioActivity.class);
        startActivity(launchIntent);
        finish();
    }

    /**
     * Opens the notes list in the same way as the audio screen and finishes this screen.
     */
    public void OpenNotes(View view){
        launchIntent=new Intent(getApplicationContext(),ListNotesActivity.class);
        startActivity(launchIntent);
        finish();
    }

    /**
     * Opens vault settings with CLEAR_TOP after flagging internal navigation, then finishes this
     * screen.
     */
    public void OpenSettings(View view) {
        ExitActivity.markInternalNavigation();
        Intent it = new Intent(HomeActivity.this, VaultSettingActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101, the storage request made here and in onResume, is handled; other
        // codes fall through.
        switch (requestCode) {
            case 101: {
                // An empty result array, which Android gives when the request is interrupted,
                // leads to no action.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // On a grant, this does the same folder creation and load as onCreate,
                        // guarded by the same empty-list check.
                        if((StatusImages.getStatusPaths().size()<=0)){
                            StatusImages.Companion.createStatusFolder();
                            StatusImages.Companion.loadStatusPaths(statusLoaded);
                        }
                    } else {
                        // When FileVault.lacksStoragePermission returns true, a dialog offers
                        // app settings or exit. Otherwise the permission is requested again right
                        // away.
                        if(FileVault.lacksStoragePermission(HomeActivity.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                            builder.setTitle("Permission needed");
                            builder.setMessage("Grant permission to access storage");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Marks the settings trip so onResume rechecks permission when
                                    // the user comes back.
                                    settingsReturn = 1;
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    startActivityForResult(intent, 1112);
                                    dialogInterface.dismiss();
                                }
                            });
                            // Exit only finishes this activity after flagging internal navigation;
                            // the dialog can't be dismissed any other way.
                            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    ExitActivity.markInternalNavigation();
                                    finish();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();

                        }
                        else {
                            FileVault.requestStoragePermission(this, 101);
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow shows the same exit confirm dialog as the back key. Every item
        // returns true, so any menu selection counts as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    RateDialog rateDialog;

    /**
     * The prompt appears only when the stored counter is exactly 4; every other call just advances
     * the counter. For example, counts 0, 1, 2 and 3 become 1, 2, 3 and 4 on four passcode
     * launches, and the fifth launch shows the dialog.
     */
    private void showRate() {
        if (prefs.getInt("_rate_counter") == 4) {
            rateDialog = new RateDialog(this);
            rateDialog.setCancelable(false);
            rateDialog.show();

            rateDialog.listener = new RateDialog.RateListener() {
                @Override
                public void onPositive() {
                    try {
                        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        // The store app link is tried first. If no activity handles it,
                        // startActivity throws and the catch opens the web listing instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (Exception e) {
                        String appPackageName = getPackageName();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));

                    }
                    // Both buttons reset the counter to 0, so the prompt comes back only after
                    // four more passcode launches.
                    prefs.putInt("_rate_counter", 0);
                    rateDialog.dismiss();
                }

                @Override
                public void onNegative() {
                    prefs.putInt("_rate_counter", 0);
                    rateDialog.dismiss();
                }
            };
        } else {
            // The counter read here is never 4, since that case takes the branch above.
            int rateCounter = prefs.getInt("_rate_counter");

            rateCounter++;

            prefs.putInt("_rate_counter", rateCounter);
            // Caps the stored value at 4. For example, a stored 5 becomes 6, is rewritten as 4,
            // and the dialog then shows on the next passcode launch.
            if (rateCounter > 4)
                prefs.putInt("_rate_counter", 4);
        }
    }

    /**
     * Opens the store listing directly, with the same fallback from the app link to the web page
     * and no counter change.
     */
    public void rateApp(View view) {
        try {
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception e) {
            String appPackageName = getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));

        }
    }

    /**
     * Shows the rate dialog on demand whatever the counter holds, with the negative button
     * relabelled Cancel. Either button resets the counter to 0.
     */
    public void rateAppD2(View view) {
        rateDialog = new RateDialog(this);
        rateDialog.setCancelable(false);
        rateDialog.show();
        rateDialog.setNegativeText("Cancel");

        rateDialog.listener = new RateDialog.RateListener() {
            @Override
            public void onPositive() {
                // Resets the counter before the store launch here, while showRate resets it after.
                prefs.putInt("_rate_counter", 0);
                try {
                    String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (Exception e) {
                    String appPackageName = getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));

                }
                rateDialog.dismiss();
            }

            @Override
            public void onNegative() {
                prefs.putInt("_rate_counter", 0);
                rateDialog.dismiss();
            }
        };
    }

    /**
     * Builds a plain-text send intent with the app name and its store listing, and lets the user
     * pick the target from a chooser.
     */
    public void shareApp(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", "Check out " + getResources().getString(R.string.app_name) + ", free app for hide media. https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(shareIntent, "Share " + getResources().getString(R.string.app_name)));
    }
    @Override
    public void onResume() {
        super.onResume();

        // Returning from the app details settings screen
        if(settingsReturn == 1) {
            settingsReturn = 0;
            // Repeats the onCreate storage step: load status paths if permission is now held and
            // the list is still empty, or request permission again with code 101.
            if(FileVault.hasStoragePermission(HomeActivity.this)){
                if(StatusImages.getStatusPaths().size() <= 0){
                    StatusImages.Companion.createStatusFolder();
                    StatusImages.Companion.loadStatusPaths(statusLoaded);
                }
            }
            else
                FileVault.requestStoragePermission(this,101);
        }
    }
}
