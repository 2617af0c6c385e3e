/*
 * Shows a single screen that lists stored notes and lets the user create, view, edit and delete
 * them through NoteDao. Two layouts take turns: rlListNoteArea for the list and rlEditNoteLayout
 * for the editor. The fields viewMode, editMode, selectMode and selectedCount record the current
 * state, and onCreateOptionsMenu reads them to decide which toolbar items to show. Each database
 * call runs in an AsyncTask's doInBackground, and its results and view changes are applied in
 * onPostExecute on the main thread. NoteAdapter shares the notes list with the activity, reads and
 * writes the activity's selection fields, and calls back through the companion functions.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.notes

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.brilalor.compassflashlightvault.flashlight.galleryvault.MyApplication
import com.brilalor.compassflashlightvault.flashlight.galleryvault.R
import com.brilalor.compassflashlightvault.flashlight.galleryvault.activities.HomeActivity
import com.brilalor.compassflashlightvault.flashlight.galleryvault.admanager.googleads.GoogleAdManager
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.InfoDialog
import com.brilalor.compassflashlightvault.flashlight.galleryvault.common.MainActivity
import com.brilalor.compassflashlightvault.flashlight.galleryvault.database.NoteDao
import com.brilalor.compassflashlightvault.flashlight.galleryvault.ids.ViewIds
import java.util.Date

/**
 * All screen state lives in the activity's fields, and invalidateOptionsMenu is called after each
 * state change so that the toolbar matches it.
 */
class ListNotesActivity : MainActivity() {
    /**
     * viewMode starts at this value (0), so the list state is the default, and it is compared
     * against modeCreate (1) and modeView (2) in onCreateOptionsMenu.
     */
    var modeList = 0
    /**
     * True only after EDIT is pressed on a stored note; onBackPressed then either offers to save
     * or returns to the read-only view.
     */
    var editing = false
    /**
     * Set by the two text watchers in onCreate, and read only by onBackPressed while editing, to
     * decide whether to show the save dialog.
     */
    var contentChanged = false
    lateinit var adView: AdView
    lateinit var loadedNote : Note
    private var modeCreate = 1
    private var modeView = 2
    private var modeSelect = 3
    /**
     * The adapter holds this exact instance, so the list must be changed in place (clear/addAll)
     * and never reassigned.
     */
    var notes = ArrayList<Note>()
    lateinit var adapter: NoteAdapter
    lateinit var createNoteItem: MenuItem
    lateinit var saveNoteItem: MenuItem
    /**
     * Multi-select state: selectedIds holds note ids, not adapter positions, and selectedCount is
     * kept beside it; the adapter's toggleSelection and the delete and back paths update both
     * together.
     */
    var selectMode = false
    var selectedCount: Int = 0
    val selectedIds = ArrayList<Int>()

    /**
     * Copied from MyApplication.isActive in onCreate and passed to getNote, deleteNote and
     * deleteNotes; loadNotes and the insert path read MyApplication.isActive directly instead.
     */
    var isFake = false
    /**
     * Points at this activity and is used as the context for the delete dialogs.
     */
    lateinit var listNotesActivity : ListNotesActivity
    lateinit var noteDao: NoteDao
    /**
     * Set when a stored note is shown; dereferenced with !! in the save dialog and in the
     * single-note delete, both of which are reached only after showNoteDetails has set it.
     */
    var currentNote: Note? = null
    /**
     * True while a stored note is shown read-only, which makes the save item read "EDIT"; false in
     * create or edit state, where it reads "SAVE".
     */
    var editMode = false
    var viewMode = 0
    /**
     * -1 means the editor holds a new, unsaved note, so SAVE inserts; any other value is the
     * stored id that SAVE updates.
     */
    var selectedNoteId = -1
    private val title = "Note"
    companion object {
        /**
         * These helpers take the activity explicitly so that NoteAdapter and the anonymous
         * listeners can reach its private methods.
         */
        fun startNewNote(activity: ListNotesActivity) {
            activity.prepareNewNote()
        }

        fun openNote(activity: ListNotesActivity, note: Note) {
            activity.currentNote = null
            activity.currentNote = note
            activity.showNoteDetails(note)
        }

        fun showNote(activity : ListNotesActivity, note: Note) {
            activity.showNoteDetails(note)
        }
        fun resetNavIcon(activity: ListNotesActivity){
            activity.updateNavIcon(true)
        }
        fun refreshNotes(activity: ListNotesActivity){
            activity.loadNotes()
        }
    }

    /**
     * Switches to the editor in read-only view state. viewMode = modeView together with editMode =
     * true makes the menu show EDIT and delete and hide create.
     */
    private fun showNoteDetails(note: Note) {
        currentNote = note
        selectedNoteId = note.id
        findViewById<RelativeLayout>(ViewIds.rlListNoteArea).setVisibility(View.GONE)
        findViewById<RelativeLayout>(ViewIds.rlEditNoteLayout).setVisibility(View.VISIBLE)
        this.editMode = true
        this.viewMode = modeView
        invalidateOptionsMenu()
        findViewById<TextView>(ViewIds.tvAddedDate).setVisibility(View.VISIBLE)
        findViewById<TextView>(ViewIds.tvEditedDate).setVisibility(View.VISIBLE)
        // addedDate is stored as a string of epoch milliseconds and parsed back with toLong here.
        findViewById<TextView>(ViewIds.tvAddedDate).setText("Created : " + formatDate(note.addedDate.toLong()))
        // A note that was never updated has modifiedDate "" (see the insert path), so toLong
        // throws and the Modified line is hidden instead.
        try {
            findViewById<TextView>(ViewIds.tvEditedDate).setText("Modified : " + formatDate(note.modifiedDate.toLong()))
        } catch (e: Throwable) {
            findViewById<TextView>(ViewIds.tvEditedDate).setVisibility(View.GONE)
        }
        findViewById<EditText>(ViewIds.edtNoteName).setText(note.name)
        findViewById<EditText>(ViewIds.edtNOte).setText(note.content)
        // Reset after the setText calls above, because the watchers also fire for programmatic
        // text and would otherwise mark an untouched note as changed.
        contentChanged = false
        // Both fields stay disabled until EDIT enables them.
        findViewById<EditText>(ViewIds.edtNoteName).isEnabled = false
        findViewById<EditText>(ViewIds.edtNOte).isEnabled = false
        findViewById<EditText>(ViewIds.edtNOte).setSelection(0)
    }

    /**
     * true shows the back arrow; false shows the cross used while a stored note is being edited.
     */
    private fun updateNavIcon(back: Boolean) {
        setNavigationIconRes(if (back) R.drawable.back_btn else R.drawable.cross)
    }

    /**
     * Opens an empty editor for a new note. selectedNoteId = -1 makes SAVE insert, and viewMode =
     * modeCreate with editMode = false shows SAVE and hides create and delete.
     */
    private fun prepareNewNote() {
        selectedNoteId = -1
        editMode = false
        viewMode = this.modeCreate
        invalidateOptionsMenu()
        findViewById<RelativeLayout>(ViewIds.rlListNoteArea).setVisibility(View.GONE)
        findViewById<RelativeLayout>(ViewIds.rlEditNoteLayout).setVisibility(View.VISIBLE)
        // The date lines are hidden because the note has no stored dates yet.
        findViewById<TextView>(ViewIds.tvAddedDate).setText("")
        findViewById<TextView>(ViewIds.tvAddedDate).setVisibility(View.GONE)
        findViewById<TextView>(ViewIds.tvEditedDate).setText("")
        findViewById<TextView>(ViewIds.tvEditedDate).setVisibility(View.GONE)
        // Clearing the fields does not set contentChanged, since the watchers ignore text whose
        // trimmed length is 0.
        findViewById<EditText>(ViewIds.edtNoteName).setText("")
        findViewById<EditText>(ViewIds.edtNOte).setText("")
        findViewById<EditText>(ViewIds.edtNoteName).isEnabled = true
        findViewById<EditText>(ViewIds.edtNOte).isEnabled = true
    }
    /**
     * The adapter holds this same list instance, so the list is refilled in place rather than
     * replaced, in onPostExecute on the main thread, together with the adapter's notification. A
     * failed query leaves the list empty, and the help panel is shown.
     */
    private fun loadNotes() {
        // Filled in the background so that the shared notes list is touched only on the main
        // thread.
        val loaded = ArrayList<Note>()
        object : AsyncTask<String?, Void?, String>() {
            override fun doInBackground(vararg p0: String?): String {
                try {
                    loaded.addAll(noteDao.getAllNotes(MyApplication.isActive))
                } catch (e: Throwable) {
                }
                return ""
            }

            override fun onPostExecute(o: String?) {
                super.onPostExecute(o)
                notes.clear()
                notes.addAll(loaded)
                // The editor is hidden in both branches, so any call to loadNotes (also through
                // refreshNotes) ends on the list. With no notes, the help panel is shown over the
                // list area.
                if (notes.size > 0) {
                    findViewById<RelativeLayout>(ViewIds.rlHelp).setVisibility(View.GONE)
                    findViewById<RelativeLayout>(ViewIds.rlEditNoteLayout).setVisibility(View.GONE)
                    findViewById<RelativeLayout>(ViewIds.rlListNoteArea).setVisibility(View.VISIBLE)
                } else {
                    findViewById<RelativeLayout>(ViewIds.rlListNoteArea).setVisibility(View.VISIBLE)
                    findViewById<RelativeLayout>(ViewIds.rlHelp).setVisibility(View.VISIBLE)
                    findViewById<RelativeLayout>(ViewIds.rlEditNoteLayout).setVisibility(View.GONE)
                }
                this@ListNotesActivity.adapter.notifyDataSetChanged()
                // Resets the title, which toggleSelection may have changed to a count such as
                // "2/3".
                setToolbarTitle(title)
            }
        }.execute()
    }

    /**
     * Validates the name first and then the content; if either is blank after trimming, the field
     * gets focus and an error, and nothing is saved. Only name, content and modifiedDate are set
     * on the Note passed to updateNote.
     */
    fun saveNote(noteId : Int) {
        if (findViewById<EditText>(ViewIds.edtNoteName).text.toString().trim().length <= 0) {
            findViewById<EditText>(ViewIds.edtNoteName).requestFocus()
            findViewById<EditText>(ViewIds.edtNoteName).setError("Enter note name")
            return
        }
        if (findViewById<EditText>(ViewIds.edtNOte).text.toString().trim().length <= 0) {
            findViewById<EditText>(ViewIds.edtNOte).requestFocus()
            findViewById<EditText>(ViewIds.edtNOte).setError("Enter note ")
            return
        }
        val note = Note()
        note.name = findViewById<EditText>(ViewIds.edtNoteName).text.toString().trim()
        // Epoch milliseconds stored as a string, which showNoteDetails and onBindViewHolder parse
        // back with toLong.
        note.modifiedDate = Date().time.toString()
        note.content = findViewById<EditText>(ViewIds.edtNOte).text.toString().trim()
        // Captured so that the nested task's onPostExecute can pass the activity to refreshNotes.
        val activity: ListNotesActivity = this@ListNotesActivity
        object : AsyncTask<String?, Void?, String>() {
            override fun doInBackground(vararg p0: String?): String {
                noteDao.updateNote(note, noteId)
                return ""
            }

            override fun onPostExecute(o: String?) {
                super.onPostExecute(o)
                // The update runs first, then the note is read back, then the screen returns to
                // the list. Each step starts only when the previous background step has finished.
                // Reload the saved note, then return to the list
                object : AsyncTask<String?, Void?, String>() {
                    override fun doInBackground(vararg p0: String?): String {
                        // Runs only after updateNote has finished, because this task is started
                        // from the previous task's onPostExecute.
                        loadedNote = noteDao.getNote(isFake, noteId)
                        return ""
                    }

                    override fun onPostExecute(o: String?) {
                        super.onPostExecute(o)
                        // If any step throws, the catch repeats the same steps and also resets
                        // selectedNoteId to -1.
                        try {
                            findViewById<RelativeLayout>(ViewIds.rlEditNoteLayout).setVisibility(View.GONE)
                            findViewById<RelativeLayout>(ViewIds.rlListNoteArea).setVisibility(View.VISIBLE)
                            refreshNotes(activity)
                            editMode = false
                            viewMode = modeList
                            invalidateOptionsMenu()
                        } catch (th: Throwable) {
                            findViewById<RelativeLayout>(ViewIds.rlEditNoteLayout).setVisibility(View.GONE)
                            findViewById<RelativeLayout>(ViewIds.rlListNoteArea).setVisibility(View.VISIBLE)
                            refreshNotes(activity)
                            editMode = false
                            viewMode = modeList
                            invalidateOptionsMenu()
                            selectedNoteId = -1
                        }
                    }
                }.execute()
            }
        }.execute()
    }

    /**
     * Back is handled in priority order: an active selection, then an edit in progress, then an
     * open editor, and only then leaving to HomeActivity.
     */
    override fun onBackPressed() {
        // Clears the selection; loadNotes rebinds every row, which removes the highlights, and the
        // title goes back from "n/total" to the plain title.
        if (selectedCount > 0) {
            selectedCount = 0
            selectedIds.clear()
            selectMode = false
            invalidateOptionsMenu()
            loadNotes()
            setToolbarTitle(title)
        } else if (editing) {
            if (contentChanged) {
                val dialog = InfoDialog(this)
                dialog.show()
                dialog.setTitleText("Save Note")
                dialog.setMessageTextPlain("Do you want to save changes?")
                dialog.setOkText("Save")
                dialog.setListener(object : InfoDialog.ButtonListener {
                    override fun onOk() {
                        editing = false
                        // If validation in saveNote fails, it returns early and the editor stays
                        // open with the error shown, although editing is already false.
                        saveNote(currentNote!!.id)
                        resetNavIcon(this@ListNotesActivity)
                        dialog.dismiss()
                    }

                    // Discards the edits and goes straight back to the list without writing
                    // anything.
                    override fun onCancel() {
                        editing = false
                        resetNavIcon(this@ListNotesActivity)
                        findViewById<RelativeLayout>(ViewIds.rlEditNoteLayout).setVisibility(View.GONE)
                        findViewById<RelativeLayout>(ViewIds.rlListNoteArea).setVisibility(View.VISIBLE)
                         refreshNotes(this@ListNotesActivity)
                        editMode = false
                        viewMode = modeList
                        invalidateOptionsMenu()
                        selectedNoteId = -1
                        dialog.dismiss()
                    }
                })
            } else {
                editing = false
                if (currentNote != null) {
                    // Redisplays the stored note, which restores its saved text, disables the
                    // fields and makes the save item read EDIT again.
                    showNoteDetails(currentNote!!)
                }
            }
        } else if (findViewById<RelativeLayout>(ViewIds.rlEditNoteLayout).visibility == View.VISIBLE) {
            findViewById<RelativeLayout>(ViewIds.rlEditNoteLayout).setVisibility(View.GONE)
            findViewById<RelativeLayout>(ViewIds.rlListNoteArea).setVisibility(View.VISIBLE)
            editMode = false
            currentNote = null
            loadNotes()
            viewMode = modeList
            selectedNoteId = -1
            invalidateOptionsMenu()
            contentChanged = false
            selectedIds.clear()
        } else {
            // Nothing is left to close on this screen, so it goes to HomeActivity with
            // FLAG_ACTIVITY_CLEAR_TOP and finishes.
            startIntent(Intent(this@ListNotesActivity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_notes)
        // NoteDao must be initialized before getInstance, and both happen before loadNotes uses
        // noteDao.
        NoteDao.initialize(this)
        noteDao = NoteDao.getInstance()
        isFake = MyApplication.isActive
        listNotesActivity = this

       setToolbar(findViewById<Toolbar>(ViewIds.toolsA))
        setToolbarTitle(title)
        findViewById<RecyclerView>(ViewIds.rvListNotes).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.rvListNotes).setLayoutManager(LinearLayoutManager(this))
        // The adapter receives the same notes instance that loadNotes refills later.
        adapter = NoteAdapter(notes,this@ListNotesActivity)
        findViewById<RecyclerView>(ViewIds.rvListNotes).setAdapter(adapter)
        // Must come after the adapter is assigned, because loadNotes' onPostExecute calls
        // adapter.notifyDataSetChanged on the lateinit field.
        loadNotes()
        // Tapping tvclick opens an empty editor, the same way the create menu item does.
        findViewById<TextView>(ViewIds.tvclick).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startNewNote(this@ListNotesActivity)
            }
        })

        contentChanged = false
        findViewById<EditText>(ViewIds.edtNoteName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}

            // This fires for programmatic setText as well as typing, and it only ever sets the
            // flag. The flag is cleared in onCreate, when a stored note is shown, on back from
            // the editor and after deleting the open note.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                if (charSequence != null && charSequence.toString().trim().length > 0) {
                     contentChanged = true
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // The same watcher for the note body: any non-blank text marks the note as changed.
        findViewById<EditText>(ViewIds.edtNOte).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                if (charSequence != null && charSequence.toString().trim().length > 0) {
                    contentChanged = true
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // The banner is released in onDestroy.
        adView = findViewById(R.id.adViewNote)
        GoogleAdManager.loadBanner(adView)
    }

    /**
     * Runs again on every invalidateOptionsMenu and turns the state fields into item visibility.
     * For example, viewMode = modeView, editMode = true and selectMode = false show the save item
     * as EDIT and show delete while hiding create. In select mode only the first block applies, so
     * create and save are hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.abcd, menu)
        // Kept in fields because onOptionsItemSelected reads saveNoteItem's title and the adapter
        // toggles createNoteItem.
        createNoteItem = menu!!.findItem(R.id.item_hide_add)
        saveNoteItem = menu!!.findItem(R.id.item_save_note)
        createNoteItem.setTitle("Create Note")
        val deleteNote = menu!!.findItem(R.id.item_delete)
        if (selectedCount > 0) {
            createNoteItem.setVisible(false)
            saveNoteItem.setVisible(false)
        } else {
            createNoteItem.setVisible(true)
            saveNoteItem.setVisible(false)
        }
        if (editMode) {
            // The title text set here is exactly what onOptionsItemSelected compares ("EDIT" or
            // "SAVE") to choose between entering edit mode and saving.
            saveNoteItem.setIcon(R.drawable.ic_edit)
            saveNoteItem.setTitle("EDIT")
        } else {
            saveNoteItem.setIcon(R.drawable.ic_save)
            saveNoteItem.setTitle("SAVE")
        }
        if (!selectMode) {
            if (viewMode == modeCreate) {
                saveNoteItem.setVisible(true)
                createNoteItem.setVisible(false)
                deleteNote.setVisible(false)
            } else if (viewMode == modeView) {
                saveNoteItem.setVisible(true)
                createNoteItem.setVisible(false)
                deleteNote.setVisible(true)
            } else if (viewMode == modeList) {
                saveNoteItem.setVisible(false)
                createNoteItem.setVisible(true)
                deleteNote.setVisible(true)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        adView.destroy()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The toolbar's navigation icon follows the same path as the system back button.
            android.R.id.home -> onBackPressed()
            R.id.item_delete -> {
                run {
                    // What delete acts on depends on the visible layout: in the list, the selected
                    // ids are deleted; in the editor, currentNote is deleted.
                    if (findViewById<RelativeLayout>(ViewIds.rlListNoteArea).getVisibility() == View.VISIBLE) {
                        if (selectedCount > 0) {
                            val deleteSelectedDialog = InfoDialog(listNotesActivity)
                            deleteSelectedDialog.show()
                            deleteSelectedDialog.setTitleText("Delete")
                            deleteSelectedDialog.setMessageTextPlain("Do you want to delete note permanently ? (This operation can not be undone) ")
                            deleteSelectedDialog.setOkText("Delete")
                            deleteSelectedDialog.setListener(object : InfoDialog.ButtonListener {
                                override fun onOk() {
                                    object : AsyncTask<String?, Void?, String>() {
                                        override fun doInBackground(vararg p0: String?): String {
                                            // selectedIds is cleared only in onPostExecute, after
                                            // deleteNotes has used it; the dialog is dismissed
                                            // right away while the task is still running.
                                            noteDao.deleteNotes(isFake, selectedIds)
                                            return ""
                                        }

                                        override fun onPostExecute(o: String?) {
                                            super.onPostExecute(o)
                                            currentNote = null
                                            selectedNoteId = -1
                                            selectedCount = 0
                                            selectedIds.clear()
                                            selectMode = false
                                            viewMode = modeList
                                            editMode = false
                                            invalidateOptionsMenu()
                                            refreshNotes(this@ListNotesActivity)
                                        }
                                    }.execute()
                                    deleteSelectedDialog.dismiss()
                                }

                                override fun onCancel() {
                                    deleteSelectedDialog.dismiss()
                                }
                            })
                        } else {
                            // Delete with nothing selected only shows a hint: long press to select
                            // if notes exist, otherwise create one first.
                            showToast(if (notes.size > 0) "Long press to select note." else "Please create note first.")
                        }
                    } else if (findViewById<RelativeLayout>(ViewIds.rlEditNoteLayout).getVisibility() == View.VISIBLE) {
                        val deleteNoteDialog = InfoDialog(listNotesActivity)
                        deleteNoteDialog.show()
                        deleteNoteDialog.setTitleText("Delete")
                        deleteNoteDialog.setMessageTextPlain("Do you want to delete note permanently ? (This operation can not be undone) ")
                        deleteNoteDialog.setOkText("Delete")
                        deleteNoteDialog.setListener(object : InfoDialog.ButtonListener {
                            override fun onOk() {
                                object : AsyncTask<String?, Void?, String>() {
                                    override fun doInBackground(vararg p0: String?): String {
                                        // The delete item appears in the editor only in view
                                        // state, where showNoteDetails has set currentNote.
                                        noteDao.deleteNote(isFake, currentNote!!.id)
                                        return ""
                                    }

                                    override fun onPostExecute(o: String?) {
                                        super.onPostExecute(o)
                                        selectedCount = 0
                                        selectedIds.clear()
                                        selectMode = false
                                        editMode = false
                                        viewMode = modeList
                                        contentChanged = false
                                        invalidateOptionsMenu()
                                        // refreshNotes runs loadNotes, which hides the editor and
                                        // shows the updated list.
                                        refreshNotes(this@ListNotesActivity)
                                    }
                                }.execute()
                                deleteNoteDialog.dismiss()
                            }

                            override fun onCancel() {
                                deleteNoteDialog.dismiss()
                            }
                        })
                    }
                }
            }
            R.id.item_hide_add -> {
                        prepareNewNote()
            }
            // One menu item serves two actions; its current title decides which one runs.
            R.id.item_save_note -> if (saveNoteItem.getTitle()
                    .equals("EDIT")
            ) {
                // Switches the navigation icon to the cross while a stored note is being edited.
                updateNavIcon(false)
                saveNoteItem.setIcon(R.drawable.ic_save)
                saveNoteItem.setTitle("SAVE")
                findViewById<EditText>(ViewIds.edtNoteName).isEnabled = true
                editing = true
                findViewById<EditText>(ViewIds.edtNOte).isEnabled = true
                findViewById<EditText>(ViewIds.edtNOte).isFocusable = true
                findViewById<EditText>(ViewIds.edtNOte).requestFocus()
                findViewById<EditText>(ViewIds.edtNOte).setSelection(findViewById<EditText>(ViewIds.edtNOte).text.toString().length)
                // editMode = false with viewMode = modeCreate makes the item read SAVE and hides
                // delete, while selectedNoteId keeps the note's id, so the save updates that note.
                editMode = false
                viewMode = modeCreate
                invalidateOptionsMenu()
            } else if (saveNoteItem.getTitle().equals("SAVE")) {
                updateNavIcon(true)
                editing = false
                // A stored note is updated through saveNote; a new note (-1) is validated and
                // inserted below.
                if (selectedNoteId != -1) {
                    saveNote(selectedNoteId)
                } else {
                    // Written in doInBackground and read in onPostExecute, which runs only after
                    // the insert has finished.
                    var newId = -1L
                    if (findViewById<EditText>(
                            ViewIds.edtNoteName).getText().toString().trim()
                            .length <= 0
                    ) {
                        findViewById<EditText>(ViewIds.edtNoteName).requestFocus()
                        findViewById<EditText>(ViewIds.edtNoteName).setError("Enter note name")
                    } else {
                        if (findViewById<EditText>(
                                ViewIds.edtNOte).getText().toString().trim()
                                .length > 0
                        ) {
                            val note = Note()
                            note.name = findViewById<EditText>(ViewIds.edtNoteName).getText()
                                    .toString().trim()
                            // modifiedDate is left "" on purpose for new notes: the detail view
                            // then hides the Modified line, and the list row falls back to
                            // addedDate.
                            note.addedDate = Date().time.toString()
                            note.modifiedDate = ""
                            note.content = findViewById<EditText>(ViewIds.edtNOte).getText()
                                    .toString().trim()
                            // Stores 1 when MyApplication.isActive is true and 0 otherwise; this
                            // is the same value loadNotes passes to getAllNotes.
                            note.setFlag(if (MyApplication.isActive) 1 else 0)
                            object : AsyncTask<String?, Void?, String>() {
                                override fun doInBackground(vararg p0: String?): String {
                                    newId = noteDao.insertNote(note)
                                    return ""
                                }

                                override fun onPostExecute(o: String?) {
                                    super.onPostExecute(o)
                                    // If insertNote returns -1, note.id keeps its default and is
                                    // not replaced.
                                    if (newId.toInt() != -1) {
                                        note.id = newId.toInt()
                                    }
                                    // Shows the new note read-only; showNoteDetails also copies
                                    // its id into selectedNoteId, so a later EDIT and SAVE updates
                                    // it instead of inserting again.
                                    showNote(this@ListNotesActivity, note)
                                }
                            }.execute()
                        } else {
                            findViewById<EditText>(ViewIds.edtNOte).requestFocus()
                            findViewById<EditText>(ViewIds.edtNOte).setError("Enter note ")
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Shares the activity's notes list and reads and writes the activity's selection fields
     * directly, so both sides always see the same selection.
     */
    class NoteAdapter(val notes: ArrayList<Note>, val activity: ListNotesActivity) : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {
        
        override fun getItemCount(): Int {
            return notes.size
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): NoteViewHolder {
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied.
            return NoteViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.raw_note, null))
        }

        /**
         * noteId is a note id, not an adapter position. The count is capped at the list size, and the
         * title shows it over the total; for example, 2 selected of 3 notes gives "2/3". When the
         * count drops to 0, select mode ends and the ids are cleared.
         */
        fun toggleSelection(noteId: Int, cardViewHolder: NoteViewHolder,iconView : ImageView) {
            if (activity.selectedIds.contains(noteId)) {
                // Removes the id by value, not by index
                activity.selectedIds.remove(noteId)
                activity.selectedCount = activity.selectedCount - 1
                cardViewHolder.itemView.setBackgroundResource(R.drawable.waterdrop)
                cardViewHolder.overlayLayout.visibility = View.GONE
            } else {
                activity.selectedIds.add(noteId)
                activity.selectedCount = activity.selectedCount +1
                if (activity.selectedCount > notes.size) {
                    activity.selectedCount = notes.size
                }
                cardViewHolder.itemView.setBackgroundResource(R.drawable.fix)
                cardViewHolder.overlayLayout.visibility = View.VISIBLE
            }
            if (activity.selectedCount > 0) {
                activity.setToolbarTitle(activity.selectedCount.toString() + "/" + notes.size)
                activity.createNoteItem.setVisible(false)
             } else {
                activity.setToolbarTitle("Note")
                activity.createNoteItem.setVisible(true)
            }
            if (activity.selectedCount == 0) {
                activity.selectedIds.clear()
                activity.selectMode = false
            }
            // Rebuilds the menu so that create and save stay hidden while a selection exists.
            activity.invalidateOptionsMenu()
        }

        /**
         * The row date shows modifiedDate and falls back to addedDate when modifiedDate is "" and
         * toLong throws.
         */
        override fun onBindViewHolder(noteViewHolder: NoteViewHolder, i: Int) {
            noteViewHolder.nameView.setText(notes.get(i).name)
            try {
                noteViewHolder.addedView.setText(formatDate(notes.get(i).modifiedDate.toLong()))
            } catch (e: Throwable) {
                noteViewHolder.addedView.setText(formatDate(notes.get(i).addedDate.toLong()))
            }
            // Holders are recycled, so the highlight is set from the row's own selection on every
            // bind.
            if (activity.selectedIds.contains(notes.get(i).id)) {
                noteViewHolder.itemView.setBackgroundResource(R.drawable.fix)
                noteViewHolder.overlayLayout.visibility = View.VISIBLE
            } else {
                noteViewHolder.itemView.setBackgroundResource(R.drawable.waterdrop)
                noteViewHolder.overlayLayout.visibility = View.GONE
            }
            // The position is captured at bind time, and both listeners use it to look up the
            // note.
            val position = i
            noteViewHolder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // A long press only starts select mode with this row; once select mode is on,
                    // further long presses do nothing and taps toggle rows.
                    if (!activity.selectMode) {
                        activity.selectMode = true
                        val noteId = notes.get(position).id
                        toggleSelection(noteId, noteViewHolder,noteViewHolder.iconView)
                    }
                    return true
                }
            })
            noteViewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // In select mode a tap toggles the row instead of opening the note.
                    if (activity.selectMode) {
                        val noteId = notes.get(position).id
                        toggleSelection(noteId, noteViewHolder,noteViewHolder.iconView)
                        return
                    }
                    activity?.let { openNote(it, notes.get(position)) }
                }
            })
        }


        /**
         * Looks up the row's views once, so that binding does not repeat findViewById.
         */
        class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView: TextView=itemView.findViewById(R.id.tvNoteName)
            val addedView: TextView = itemView.findViewById(R.id.tvNoteAdded)
            private val cardLayout: RelativeLayout = itemView.findViewById(R.id.card)
            val iconView: ImageView =itemView.findViewById(R.id.iiii)
            val overlayLayout: RelativeLayout = itemView.findViewById(R.id.noteIIII2)
            private val cardView: CardView =itemView.findViewById(R.id.noteIIII)

        }

    }


}
