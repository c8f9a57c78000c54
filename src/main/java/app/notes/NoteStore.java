package app.notes;

import app.log.Logger;

import com.dorrefen.bk.model.Note;
import com.dorrefen.common.model.BkDeviceDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The player's notes of one world, kept as a serialized list in a file of the app's files
 * directory; the storage key tells the worlds apart. Each change writes the whole list again.
 */
public class NoteStore {

    private final File file;

    private boolean readFailed;

    public NoteStore(File filesDir, String storageKey) {
        this.file = new File(filesDir, "notes_" + storageKey);
    }

    /**
     * Returns the stored notes; an empty list when there is no file yet or it can't be read.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<Note> readNotes() {
        readFailed = false;
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return new ArrayList<>((List<Note>) in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Logger.error("NoteStore", "Notes could not be read", e);
            readFailed = true;
            return new ArrayList<>();
        }
    }

    public synchronized Note create(String text) {
        final List<Note> notes = readNotes();
        final Note note = new Note(text);
        notes.add(note);
        write(notes);
        return note;
    }

    /**
     * Replaces the stored copy of the note by one with the new text and favourite flag, dated now.
     */
    public synchronized Note update(Note note, String text, boolean favorite) {
        final List<Note> notes = readNotes();
        final int index = notes.indexOf(note);
        note.setText(text);
        note.setFavorite(favorite);
        note.setModificationDate(BkDeviceDate.now());
        if (index >= 0) {
            notes.set(index, note);
        } else {
            notes.add(note);
        }
        write(notes);
        return note;
    }

    public synchronized void delete(Note note) {
        final List<Note> notes = readNotes();
        if (notes.remove(note)) {
            write(notes);
        }
    }

    public synchronized void deleteNotes(Collection<Note> toDelete) {
        final List<Note> notes = readNotes();
        if (notes.removeAll(toDelete)) {
            write(notes);
        }
    }

    private void write(List<Note> notes) {
        // Unreadable stored notes are kept aside instead of being written over.
        if (readFailed && !file.renameTo(new File(file.getPath() + ".unreadable"))) {
            Logger.error("NoteStore", "Notes not saved, the stored notes could not be read", null);
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(notes));
        } catch (IOException e) {
            Logger.error("NoteStore", "Notes could not be saved", e);
        }
    }
}
