/*
 * Gates entry to the vault on storage permission, then prepares the vault folders and routes the
 * user onward. onCreate either proceeds at once or asks for permission with request code 801.
 * onRequestPermissionsResult proceeds on a grant, offers the app's settings page when
 * lacksStoragePermission reports true, and otherwise asks again. settingsReturnPending tracks a
 * trip to the settings page so that onResume rechecks the permission once on return.
 * openNextScreen renames vault files on a background thread when the vault directory exists, then
 * opens the next screen and finishes.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.normerio.galleryvault.activities.AgreementActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.PreferenceHelper;

import java.io.File;

public class ChangeDirActivity extends MainActivity {

    /**
     * Only the Settings button sets this to 1, and the next onResume clears it, so the recheck
     * runs once per trip to the settings page.
     */
    int settingsReturnPending = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // 1112 is the request code used for the settings page below; on return, the inherited
        // exiting flag is set back to FALSE.
        if (requestCode == 1112) {
            exiting = Boolean.FALSE;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_dir);
        if (FileVault.hasStoragePermission(this)) {
            MyApplication.initEngines();
            openNextScreen();
            return;
        }
        // exiting is set to TRUE before the system permission dialog takes the foreground, and set
        // back to FALSE when the result is a grant.
        exiting = Boolean.TRUE;
        FileVault.requestStoragePermission(this, 801);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, makes this method do
        // nothing.
        if (requestCode == 801 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                exiting = Boolean.FALSE;
                MyApplication.initEngines();
                openNextScreen();
                return;
            }
            // The dialog appears only when lacksStoragePermission reports true; otherwise the
            // request is repeated at once.
            if (FileVault.lacksStoragePermission(this)) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle("Permission needed");
                builder.setMessage("Grant permission to access storage");
                // The dialog cannot be cancelled, so the user must pick Settings, which opens this
                // app's details page, or Exit, which finishes the activity.
                builder.setCancelable(false);
                builder.setPositiveButton("Settings", (dialogInterface, which) -> {
                    ChangeDirActivity.this.settingsReturnPending = 1;
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + ChangeDirActivity.this.getPackageName()));
                    intent.addCategory("android.intent.category.DEFAULT");
                    ChangeDirActivity.this.exiting = Boolean.TRUE;
                    ChangeDirActivity.this.startActivityForResult(intent, 1112);
                    dialogInterface.dismiss();
                });
                builder.setNegativeButton("Exit", (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    ExitActivity.markInternalNavigation();
                    ChangeDirActivity.this.finish();
                });
                builder.create().show();
                return;
            }
            exiting = Boolean.TRUE;
            FileVault.requestStoragePermission(this, 801);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (settingsReturnPending == 1) {
            settingsReturnPending = 0;
            if (FileVault.hasStoragePermission(this)) {
                MyApplication.initEngines();
                openNextScreen();
                return;
            }
            exiting = Boolean.TRUE;
            FileVault.requestStoragePermission(this, 801);
        }
    }

    private void openNextScreen() {
        // Folder renaming runs only when the vault directory exists; otherwise routing happens
        // straight away on the calling thread.
        String directory = MyApplication.vaultDirectory;
        if (new File(directory).exists()) {
            // doInBackground does the file work off the main thread, and onPostExecute then runs
            // on the main thread, where starting an activity and calling finish are allowed.
            AsyncTask task = new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    // VaultFolders.init runs before vaultName and fakeVaultName are read to build
                    // the two paths.
                    VaultFolders.init();
                    String vaultPath = MyApplication.vaultDirectory + File.separator + VaultFolders.vaultName;
                    ChangeDirActivity.this.renameFilesRecursively(vaultPath);
                    String fakeVaultPath = MyApplication.vaultDirectory + File.separator + VaultFolders.fakeVaultName;
                    ChangeDirActivity.this.renameFilesRecursively(fakeVaultPath);
                    return null;
                }

                @Override
                protected final void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected final void onProgressUpdate(Object[] values) {
                    super.onProgressUpdate((Void[]) values);
                }

                @Override
                protected final void onPostExecute(Object value) {
                    Void result = (Void) value;
                    super.onPostExecute(result);
                    // A null security answer sends the user to SecurityQuestionActivity first.
                    // Next, a false or absent agreement flag leads to AgreementActivity. Only
                    // after that does HomeActivity open, with FROM_PASSCODE set to "YES".
                    if (ChangeDirActivity.this.app.getString(PreferenceHelper.securityAnswerKey) == null) {
                        ExitActivity.markInternalNavigation();
                        ChangeDirActivity.this.startActivity(new Intent(ChangeDirActivity.this.getApplicationContext(), SecurityQuestionActivity.class));
                    } else if (!ChangeDirActivity.this.app.getBoolean(PreferenceHelper.agreementKey, false)) {
                        ChangeDirActivity.this.startActivity(new Intent(ChangeDirActivity.this.getApplicationContext(), AgreementActivity.class));
                    } else {
                        ExitActivity.markInternalNavigation();
                        ChangeDirActivity.this.startActivity(new Intent(ChangeDirActivity.this.getApplicationContext(), HomeActivity.class).putExtra("FROM_PASSCODE", "YES"));
                    }
                    ChangeDirActivity.this.finish();
                }
            };
            task.execute(new Void[0]);
            return;
        }
        // This is the same routing as in onPostExecute, run directly when there is no vault
        // directory to process.
        if (app.getString(PreferenceHelper.securityAnswerKey) == null) {
            ExitActivity.markInternalNavigation();
            startActivity(new Intent(getApplicationContext(), SecurityQuestionActivity.class));
        } else {
            ExitActivity.markInternalNavigation();
            if (!app.getBoolean(PreferenceHelper.agreementKey, false)) {
                startActivity(new Intent(getApplicationContext(), AgreementActivity.class));
            } else {
                ExitActivity.markInternalNavigation();
                startActivity(new Intent(getApplicationContext(), HomeActivity.class).putExtra("FROM_PASSCODE", "YES"));
            }
        }
        // Finishing removes this screen, so Back from the next screen does not return to it.
        finish();
    }

    // Appends the hidden suffix to every file below the given folder that does not carry it yet.
    private void renameFilesRecursively(String path) {
        // The walk is depth first: subfolders recurse and files are handled in place. The test
        // uses contains, so a name with the suffix anywhere is left alone, and running this again
        // renames nothing new.
        if (new File(path).listFiles().length > 0) {
            File[] listFiles = new File(path).listFiles();
            int length = listFiles.length;
            for (int i = 0; i < length; i++) {
                File file = listFiles[i];
                if (file.isDirectory()) {
                    renameFilesRecursively(file.getAbsolutePath());
                } else {
                    try {
                        File renamed = new File(file.getParent(), file.getName() + VaultFolders.hiddenFolderName);
                        if (!file.getName().contains(VaultFolders.hiddenFolderName)) {
                            file.renameTo(renamed);
                        }
                        // file still holds its old name after renameTo, so this logs the new name
                        // for files that needed the suffix and "else" for the rest.
                        Log.i("Rename_to", !file.getName().contains(VaultFolders.hiddenFolderName) ? renamed.getName() : "else");
                    } catch (Throwable error) {
                        // An exception from one file is logged, and the loop goes on to the next
                        // file.
                        Log.i("Rename_to", error.getMessage());
                    }
                }
            }
        }
    }
}
