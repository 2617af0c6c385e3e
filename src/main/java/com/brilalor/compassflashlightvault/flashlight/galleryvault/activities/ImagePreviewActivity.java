/*
 * Shows a list of vault photos, passed in through the launching intent, as a swipeable full-screen
 * pager, with actions that rotate, unhide, share or delete the photo on screen. A page-change
 * listener keeps currentIndex equal to the visible page, and every action reads the photo at that
 * index from the photos list. Unhiding copies the file out in an AsyncTask with a progress dialog,
 * and deletion removes it in the background. After either one, the entry is dropped from the list
 * and the pager is refreshed; once the list is empty, the app opens HidePhotoVideoActivity for
 * images instead. Sharing copies the photo into a temporary share folder and hands a FileProvider
 * URI to a chooser, and the copy is removed when that chooser returns with request code 102.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.adapter.ImagePagerAdapter;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.VaultFolders;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.folders.FileVault;
import com.brilalor.compassflashlightvault.flashlight.galleryvault.media.StoredMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePreviewActivity extends MainActivity implements View.OnClickListener {
    Toolbar toolbar;
    ViewPager pager;
    ImagePagerAdapter adapter;
    /**
     * Zero-based index of the shown photo in photos. It is set from the intent, updated on every
     * page change, and clamped after a removal so it stays below the list size while the list is
     * not empty.
     */
    int currentIndex = 0;
    ProgressDialog progressDialog;
    /**
     * Copy of the photo being shared, kept in a field because onActivityResult deletes it after
     * the chooser returns.
     */
    File tempFile;
    com.a.a.b_2.a_2 toolbarToggleListener;
    ArrayList<StoredMedia> photos;


    @Override
    public void onClick(View v) {
        // Every case works on photos.get(currentIndex), so it acts on whichever page the listener
        // last reported.
        switch (v.getId()) {
            case R.id.llRotates: {
                // Steps rating through 0, 90, 180 and 270 and wraps 270 back to 0; for example,
                // 180 becomes 270. Any other value is left as it is, but played is still set and
                // the adapter is still notified.
                if (photos.get(currentIndex).rating == 0.0f) {
                    photos.get(currentIndex).rating = 90.0f;
                } else if (photos.get(currentIndex).rating == 90.0f) {
                    photos.get(currentIndex).rating = 180.0f;
                } else if (photos.get(currentIndex).rating == 180.0f) {
                    photos.get(currentIndex).rating = 270.0f;
                } else if (photos.get(currentIndex).rating == 270.0f) {
                    photos.get(currentIndex).rating = 0.0f;
                }
                photos.get(currentIndex).played = true;
                this.adapter.notifyDataSetChanged();
                break;
            }
            case R.id.llUnhides: {
                // The gallery directory is passed in as the starting path, and the string handed
                // to onText becomes the destination directory of the UnhideTask.
                FileVault.showDestinationPicker(this, "Unhide Image", "Do you want to unhide image? ", VaultFolders.getGalleryDir().getAbsolutePath(), "Unhide", new InfoDialog.TextListener() {
                    @Override
                    public void onText(String editTextValue) {
                        new UnhideTask(editTextValue).execute(new String[]{photos.get(currentIndex).file.getAbsolutePath()});
                    }
                });
                break;
            }

            case R.id.llShareA: {
                try {
                    VaultFolders.clearShareTemp();
                    String name = photos.get(currentIndex).file.getName();
                    // Set before the chooser opens; it is cleared in onActivityResult for request
                    // 102, or in the catch below if the copy fails.
                    exiting = true;
                    // A name containing the hidden folder name loses the text from its last dot
                    // onward; other names are copied unchanged.
                    if (name.contains(VaultFolders.hiddenFolderName)) {
                        name = name.substring(0, name.lastIndexOf("."));
                    }
                    tempFile = new File(VaultFolders.shareTempDir.getAbsolutePath() + "/" + name);
                    VaultFolders.copyFile(photos.get(currentIndex).file.getAbsolutePath(), tempFile.getAbsolutePath());
                    MediaScannerConnection.scanFile(this, new String[]{tempFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    // The authority is the package name plus .provider and must match a
                    // FileProvider declared by the app, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", tempFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Request code 102 is the value onActivityResult checks to remove the
                    // temporary copy.
                    startActivityForResult(Intent.createChooser(intent, "Share with"), 102);
                } catch (IOException e) {
                    // No chooser opens, so nothing comes back to clear the flag.
                    exiting = false;
                    e.printStackTrace();
                }
                break;
            }
            case R.id.llDEleteA: {
                final InfoDialog dialog = new InfoDialog(this);
                dialog.show();
                dialog.setTitleText("Delete");
                dialog.setMessageTextPlain("Image will delete for permanently.\nDo you want to delete image?");
                dialog.setOkText("Delete");
                dialog.setDefaultCancelText();
                dialog.listener = new InfoDialog.ButtonListener() {
                    @Override
                    public void onOk() {
                        dialog.dismiss();
                        // The file is deleted off the main thread, while the list and pager are
                        // only touched in onPostExecute, which runs on the main thread.
                        new AsyncTask() {
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            protected Object doInBackground(Object[] params) {
                                photos.get(currentIndex).file.delete();
                                return null;
                            }

                            protected void onPostExecute(Object o) {
                                super.onPostExecute((Void) o);
                                // The scan is requested for the path that was just deleted, so the
                                // media scanner looks at where the file was.
                                MediaScannerConnection.scanFile(ImagePreviewActivity.this, new String[]{photos.get(currentIndex).file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                                // Example: with three photos and index 2 deleted, two remain, the
                                // index is clamped to 1 and the title reads 2/2. Deleting index 0
                                // keeps index 0 and shows 1/2.
                                photos.remove(currentIndex);
                                if (photos.size() > 0) {
                                    // The pager stays on this position, now the next photo, or on
                                    // the new last one.
                                    if (currentIndex >= photos.size()) {
                                        currentIndex = photos.size() - 1;
                                    }
                                    setToolbarTitle((currentIndex + 1) + "/" + photos.size());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // With nothing left to show, this leaves the same way
                                    // onBackPressed does.
                                    ExitActivity.markInternalNavigation();
                                    Intent intent = new Intent(getApplicationContext(), HidePhotoVideoActivity.class);
                                    intent.putExtra("Type", "Image");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }.execute(new Void[0]);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                };
                break;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the share chooser uses 102. resultCode is ignored, so the copy is removed whether
        // or not a target was picked.
        if (requestCode == 102) {
            tempFile.delete();
            MediaScannerConnection.scanFile(this, new String[]{tempFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            exiting = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back always opens HidePhotoVideoActivity with Type set to Image and finishes this
        // activity, the same exit used when the last photo is removed.
        ExitActivity.markInternalNavigation();
        Intent intent = new Intent(getApplicationContext(), HidePhotoVideoActivity.class);
        intent.putExtra("Type", "Image");
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewimages);
        toolbar = findViewById(R.id.toolbar);
        pager = findViewById(R.id.pager);
        setToolbar(toolbar);
        photos = new ArrayList<>();
        // The launcher must supply a bundle under ArrYBundle that holds CurrentPosition and the
        // serialized list under ArrayParcel; without the bundle, getInt is called on null and
        // throws.
        Bundle bundle = getIntent().getBundleExtra("ArrYBundle");
        currentIndex = bundle.getInt("CurrentPosition");
        photos = (ArrayList<StoredMedia>) bundle.getSerializable("ArrayParcel");
        // Titles are one-based: CurrentPosition 0 in a list of five shows 1/5.
        setToolbarTitle(currentIndex + 1 + "/" + photos.size());
        // tapping the image shows or hides the toolbar and the bottom bar
        toolbarToggleListener = new com.a.a.b_2.a_2() {
            @Override
            public void a() {
                // The bottom bar's visibility follows the toolbar's, so the two are shown or
                // hidden together.
                if (toolbar.getVisibility() == View.VISIBLE) {
                    toolbar.setVisibility(View.GONE);
                    findViewById(R.id.llBottomm).setVisibility(View.GONE);

                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    findViewById(R.id.llBottomm).setVisibility(View.VISIBLE);
                }
            }
        };


        adapter = new ImagePagerAdapter(this, photos, toolbarToggleListener);
        // The adapter is set before setCurrentItem so the pager has pages to move to when the
        // start position is applied.
        this.pager.setAdapter(adapter);
        this.pager.setCurrentItem(currentIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex on the visible page; the actions in onClick depend on it.
                currentIndex = position;
                setToolbarTitle((currentIndex + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies one file to destDir, deletes the source once the copy is written, and publishes
     * progress as a percent string. The result is the new file name, or null if any exception is
     * thrown.
     */
    final class UnhideTask extends AsyncTask {
        String destDir;

        private UnhideTask(String destDir) {
            this.destDir = destDir;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog lives in an activity field so that onProgressUpdate and onPostExecute can
            // reach it.
            progressDialog = new ProgressDialog(ImagePreviewActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            // A max of 100 matches the percentages published below.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the dialog stays open until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Unhide image");
            progressDialog.setMessage("Unhiding image. Please wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return unhideFile((String[]) params);
        }

        private String unhideFile(String... strings) {
            // For /a/b/pic.jpg, srcName is pic.jpg and srcPath is /a/b/ with its trailing slash,
            // so srcPath + srcName rebuilds the input path.
            String srcName = strings[0].substring(strings[0].lastIndexOf("/") + 1);
            String srcPath = strings[0].substring(0, strings[0].lastIndexOf("/") + 1);
            // A name without the hidden marker is kept as it is, as the list's unhide keeps it.
            String destName = srcName;
            try {
                File dir = new File(destDir);
                if (!dir.exists()) {
                    // Creates the chosen destination and any missing parents before the output
                    // stream opens.
                    dir.mkdirs();
                }
                // The source size is read up front and serves as the denominator of the progress
                // percentage.
                long length = new File(strings[0]).length();
                InputStream inputStream = new FileInputStream(srcPath + srcName);
                if (srcName.contains(VaultFolders.hiddenFolderName)) {
                    destName = srcName.substring(0, srcName.lastIndexOf("."));
                }
                // A name already at the destination gets a "[n]" prefix, as the list's unhide does.
                destName = FileVault.nextFreeFile(destDir, destName, destName).getName();
                OutputStream output = new FileOutputStream(destDir + "/" + destName);
                byte[] buffer = new byte[1024];
                long total = 0;
                while (true) {
                    int byteReads = inputStream.read(buffer);
                    if (byteReads == -1) {
                        break;
                    }
                    total += (long) byteReads;
                    // Example: after 524288 of 1048576 bytes, total * 100 / length is 50. total is
                    // a long, so the product does not overflow an int for large files.
                    publishProgress(new String[]{"" + (int) (total * 100 / length)});
                    output.write(buffer, 0, byteReads);
                }
                inputStream.close();
                output.flush();
                output.close();
                // The source is deleted only after the copy has been written and both streams
                // closed, so an exception earlier returns null with the source still in place.
                new File(srcPath + srcName).delete();
                // Asks the media scanner to index the copy at its new path.
                MediaScannerConnection.scanFile(ImagePreviewActivity.this, new String[]{destDir + "/" + destName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                return destName;
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
                return null;
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
                return null;
            }
        }

        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate((String[]) values);
            // The percent travels from publishProgress as a string and is parsed back to an int
            // for the progress bar.
            progressDialog.setProgress(Integer.parseInt(((String[]) values)[0]));
        }

        protected void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            progressDialog.dismiss();
            // A copy that failed leaves the photo hidden, so it stays in the pager.
            if (o == null) {
                return;
            }
            // Uses the same index handling as deletion, and leaves when the list is empty.
            photos.remove(currentIndex);
            if (photos.size() > 0) {
                if (currentIndex >= photos.size()) {
                    currentIndex = photos.size() - 1;
                }
                setToolbarTitle((currentIndex + 1) + "/" + photos.size());
                adapter.notifyDataSetChanged();
                return;
            }
            ExitActivity.markInternalNavigation();
            Intent intent = new Intent(getApplicationContext(), HidePhotoVideoActivity.class);
            intent.putExtra("Type", "Image");
            startActivity(intent);
            finish();
        }
    }
}
