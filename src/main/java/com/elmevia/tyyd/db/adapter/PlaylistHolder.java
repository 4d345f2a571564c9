/*
 * Keeps one playlist row's title view for reuse across binds.
 */
package com.elmevia.tyyd.db.adapter;

import android.widget.TextView;

final class PlaylistHolder {

    final PlaylistAdapter owner;
    TextView name;
    
    PlaylistHolder(PlaylistAdapter owner) {
        this.owner = owner;
    }
}
