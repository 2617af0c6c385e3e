/*
 * Each field mirrors the R.id value of the same name, so ViewIds.x and R.id.x always hold the same
 * int. An id removed from the resources makes this class fail to compile. This class says nothing
 * about which screen or view carries an id.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.ids;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.R;

/**
 * View ids under the names the screens look them up by; each is the R.id of the same name.
 */
public final class ViewIds {
    /**
     * The fields are listed alphabetically, not grouped by screen.
     */
    public static final int btnBottom = R.id.btnBottom;
    public static final int edtNOte = R.id.edtNOte;
    public static final int edtNoteName = R.id.edtNoteName;
    public static final int ivShare = R.id.ivShare;
    public static final int myTemplate = R.id.myTemplate;
    public static final int preview_vv = R.id.preview_vv;
    public static final int rlEditNoteLayout = R.id.rlEditNoteLayout;
    public static final int rlHelp = R.id.rlHelp;
    public static final int rlListNoteArea = R.id.rlListNoteArea;
    public static final int rlSaveStatus = R.id.rlSaveStatus;
    public static final int rlbbtm = R.id.rlbbtm;
    public static final int rvListNotes = R.id.rvListNotes;
    public static final int rvMycreation = R.id.rvMycreation;
    public static final int rvViewAll = R.id.rvViewAll;
    public static final int tmbt = R.id.tmbt;
    public static final int toolsA = R.id.toolsA;
    public static final int tvAddedDate = R.id.tvAddedDate;
    public static final int tvEditedDate = R.id.tvEditedDate;
    public static final int tvEmp = R.id.tvEmp;
    public static final int tvclick = R.id.tvclick;
    public static final int viewAllTemplate = R.id.viewAllTemplate;
    public static final int vpStatus = R.id.vpStatus;
}
