/*
 * Runs results from the reader's background tasks against the reader's state on the handler's
 * thread. Code 0 sets the current chapter, 1 and 2 set the previous or next chapter and turn to
 * it, 3 shows the search results, 4 reports a source change and 6 applies a seek. Returning true
 * marks each message as handled, so the Handler's own handleMessage is not called.
 */
package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;

import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.config.AppConfig;

final class NovelMessageHandler implements Handler.Callback {
    final ActNovel novel;

    NovelMessageHandler(ActNovel novel) {
        this.novel = novel;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // message.obj must be a Chapter or null, or the cast throws.
                novel.currentChapter = (Chapter) message.obj;
                novel.onChaptersReady();
                break;
            case 1:
                novel.previousChapter = (Chapter) message.obj;
                novel.goPrevChapter();
                break;
            case 2:
                novel.nextChapter = (Chapter) message.obj;
                novel.goNextChapter();
                break;
            case 3:
                novel.showSourceList();
                break;
            case 4:
                novel.onSourceChanged();
                break;
            // Seek result. sequence must take seekTarget before preloadChapters, which reads
            // sequence. Both neighbour chapters are cleared because they belonged to the old position.
            case 6:
                novel.currentChapter = (Chapter) message.obj;
                novel.nextChapter = null;
                novel.previousChapter = null;
                novel.sequence = novel.seekTarget;
                // pageOffset 0 and currentPage 1 start the sought chapter at its opening page,
                // before showNextPage runs.
                novel.pageOffset = 0;
                novel.errorShown = false;
                novel.loadPageContent();
                novel.currentPage = 1;
                novel.showNextPage();
                novel.preloadChapters();

                // Each seek result adds one to the shared AppConfig.readCount before the banner
                // ads are updated.
                AppConfig.readCount++;
                novel.updateBannerAds();
                break;
        }
        return true;
    }
}
