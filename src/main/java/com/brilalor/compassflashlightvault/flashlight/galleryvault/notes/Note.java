/*
 * A plain data holder with public mutable fields and no validation. getContent, setContent and
 * setFlag only read or write msg and isFake under other names.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.notes;

/**
 * One row of the "note" table. NoteDao reads and writes the fields directly; the body is the msg
 * column, so content is only another name for msg, and the flag is the is_fake column.
 */
public class Note {
    public int id;
    public String name;
    public String addedDate;
    public String modifiedDate;
    public String msg;
    public int isFake;
    public int status;

    public String getContent() {
        return msg;
    }

    public void setContent(String content) {
        this.msg = content;
    }

    // 1 for a note of the fake vault, 0 for the real one.
    public void setFlag(int flag) {
        this.isFake = flag;
    }
}
