/*
 * Binds city entries to an indexable RecyclerView with two kinds of holders: a letter header from
 * item_contact_title and a row from item_contact. Each is filled with the index title or the
 * entry's nick. Which titles and entries reach the bind methods is decided by IndexableAdapter;
 * this class only inflates the two layouts and sets their text.
 */
package com.lt.ltrecruit.ViewAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lt.ltrecruit.R;
import com.lt.ltrecruit.model.UserEntity;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * City list of the city screen, grouped under index letters. A row shows the short city name.
 */
public class ContactAdapter extends IndexableAdapter<UserEntity> {
    private LayoutInflater mInflater;

    public ContactAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        // Header and row holders are separate types, so each bind method casts to the type its
        // matching create method returned.
        View view = mInflater.inflate(R.layout.item_contact_title, parent, false);
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_contact, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((IndexVH) holder).contact_text_index.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, UserEntity entity) {
        ((ContentVH) holder).contact_text_name.setText(entity.getNick());
    }

    private class IndexVH extends RecyclerView.ViewHolder {
        TextView contact_text_index;

        public IndexVH(View itemView) {
            super(itemView);
            // The TextView is looked up once per holder and reused on every bind.
            contact_text_index = (TextView) itemView.findViewById(R.id.contact_text_index);
        }
    }

    private class ContentVH extends RecyclerView.ViewHolder {
        TextView contact_text_name;

        public ContentVH(View itemView) {
            super(itemView);
            contact_text_name = (TextView) itemView.findViewById(R.id.contact_text_name);
        }
    }
}
