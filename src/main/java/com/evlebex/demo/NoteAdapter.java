/*
 * Shows a list of Note objects in a RecyclerView, each row displaying the note's text and comment,
 * and reports row taps to a caller-supplied listener by adapter position. setNotes swaps in a
 * whole new list and redraws every row, and getNote lets the listener turn a reported position
 * back into a Note. Each view holder sets up its click handler once, when it is created, using the
 * listener the adapter was built with.
 */
package com.evlebex.demo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlebex.R;
import com.evlebex.videomonitor.database.entities.demo.Note;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {

    private OnItemClickListener listener;
    private List<Note> notes;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    public NoteAdapter(OnItemClickListener listener){
        this.listener = listener;
        this.notes = new ArrayList<>();
    }

    /**
     * Keeps a reference to the given list rather than copying it. It then redraws every row,
     * because no finer change information is known here.
     */
    public void setNotes(@NonNull  List<Note> notes){
        this.notes = notes;
        notifyDataSetChanged();
    }

    public Note getNote(int position){
        return notes.get(position);
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches rows itself, while the parent
     * still supplies the layout parameters.
     */
    public NoteViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thirdparty_greendao_item, parent, false);
        return new NoteViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        bindHolder(holder, position);

    }

    /**
     * The position indexes notes directly, so it must be below getItemCount or get throws.
     */
    public void bindHolder(NoteViewHolder holder, int position) {
        Note n = notes.get(position);
        holder.noteText.setText(n.getText());
        holder.commentText.setText(n.getComment());
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    static class NoteViewHolder extends RecyclerView.ViewHolder {

        public TextView noteText;
        public TextView commentText;

        public NoteViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            noteText = itemView.findViewById(R.id.textViewNoteText);
            commentText = itemView.findViewById(R.id.textViewNoteComment);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener means taps are ignored. getAdapterPosition gives the row's
                    // current place in the adapter, which can be NO_POSITION while the row is
                    // being removed or laid out.
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

    }
}
