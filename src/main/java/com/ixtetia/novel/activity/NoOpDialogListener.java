/*
 * Ignores a dialog button click; the reader reference is kept but never read.
 */
package com.ixtetia.novel.activity;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

    final ActNovel novel;

    NoOpDialogListener(ActNovel novel) {
        this.novel = novel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
