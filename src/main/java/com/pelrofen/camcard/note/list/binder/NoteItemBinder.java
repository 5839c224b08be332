/*
 * Serves as the base for list row binders. Each subclass gives a view type, which
 * NoteViewHolder.create turns into a holder, and bind fills that holder. The shared bind fills the
 * photo grid, the audio rows and the address rows from the note. For any thumbnail or audio file
 * not yet on disk, it asks the loader and wires a callback that refreshes the view when the file
 * arrives. Group and label rows override bind without calling it.
 */
package com.pelrofen.camcard.note.list.binder;

import com.pelrofen.camcard.cardinfo.NoteResLoader;
import com.pelrofen.camcard.note.list.holder.NoteViewHolder;
import com.pelrofen.camcard.note.list.datamodal.AddressItem;
import com.pelrofen.camcard.note.list.datamodal.AudioItem;
import com.pelrofen.camcard.note.list.datamodal.ImageItem;
import com.pelrofen.camcard.note.list.datamodal.NoteItem;
import com.pelrofen.camcard.note.views.NoteLocationItemView;
import com.pelrofen.camcard.note.views.NoteVoiceItemView;

import java.io.File;
import java.util.ArrayList;

public abstract class NoteItemBinder {

    /**
     * Click listeners cast this to NoteListFragment, so it must be one before any tap.
     */
    protected NoteListCallback callback;
    protected NoteItem noteItem;
    protected boolean separatorHidden = false;
    /**
     * Receives each audio view built by bind; NoteVoicePlayListener walks this list to stop every
     * player.
     */
    protected ArrayList<NoteVoiceItemView> voiceViews = new ArrayList<>();
    public ItemChangeListener changeListener;
    private NoteResLoader downloader;

    public abstract int getViewType();

    public NoteItemBinder(NoteItem item, NoteResLoader downloader) {
        noteItem = item;
        this.downloader = downloader;
    }

    // Note type reported in log events: 1 for visit notes, 0 otherwise
    final int getLogType() {
        if (this instanceof NormalNoteItem2) {
            return 0;
        } else if (this instanceof VisitNoteBinder) {
            return 1;
        }
        return 0;
    }

    public void bind(NoteViewHolder holder) {
        ArrayList<String> photos = new ArrayList<>();
        for (ImageItem img: noteItem.getImageItemList()) {
            // The position is the image's index in the list, for example 2 for the third image,
            // and selects the grid cell that is reloaded when the thumbnail arrives; equal entries
            // share the first index.
            int position = noteItem.getImageItemList().indexOf(img);
            photos.add(img.getThumbnailPath());
            // Only missing thumbnails trigger a request, but every path is still added so the grid
            // has a cell to reload.
            if (!(new File(img.getThumbnailPath()).exists())) {
                downloader.requestImage(img.getFilePath(), img.getThumbnailPath(), new ImageDownloadCallback(this, holder, position));
            }
        }
        // Clearing first matters because RecyclerView recycles holders, which may still show
        // another note's photos.
        holder.photosView.clearPhotos();
        holder.photosView.addPhotos(photos);
        holder.photosView.setOnPhotoClickListener(new NotePhotoClickListener(this));
        // Audio and address rows are rebuilt from scratch on every bind for the same reason.
        holder.audioLayout.removeAllViews();
        for (AudioItem audio : noteItem.getAudioItemList()) {
            NoteVoiceItemView audioItem = new NoteVoiceItemView(holder.itemView.getContext());
            audioItem.setListener(new NoteVoicePlayListener(this));
            audioItem.setControlsVisible(false);
            audioItem.setVoice(audio.getFilePath(), audio.getLength());
            if (new File(audio.getFilePath()).exists()) {
                audioItem.setStatus(NoteVoiceItemView.NoteVoiceItemStatus.Normal);
            } else {
                audioItem.setStatus(NoteVoiceItemView.NoteVoiceItemStatus.Downloading);
                downloader.requestDownload(audio.getFilePath(), new VoiceDownloadCallback(this, audioItem));
            }
            voiceViews.add(audioItem);
            holder.audioLayout.addView(audioItem);
        }
        holder.addressLayout.removeAllViews();
        for (AddressItem address : noteItem.getAddressItemList()) {
            NoteLocationItemView addressItem = new NoteLocationItemView(holder.itemView.getContext());
            addressItem.setListener(new LocationClickListener(this));
            addressItem.setControlsVisible(false);
            addressItem.setAddressItem(address);
            holder.addressLayout.addView(addressItem);
        }
    }

    public void setCallback(NoteListCallback l) {
        callback = l;
    }

    public void setSeparatorHidden(boolean hidden) {
        separatorHidden = hidden;
    }

    public interface NoteListCallback {

    }


    public interface ItemChangeListener {
        void onDataChanged();
    }
}
